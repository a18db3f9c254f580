/*
 * Package-private callback exposing one no-argument onComplete hook.
 */
package com.norbetor.android.data;

interface CompletionCallback {

    public void onComplete();

}
