/*
 * Two render modes, each tied to an int code that getMode returns.
 */
package com.norbetor.android.map;

public enum FMViewRenderMode {
    RENDERMODE_WHEN_DIRTY(0),
    RENDERMODE_CONTINUOUSLY(1);

    private int mode;

    FMViewRenderMode(int i) {
        mode = i;
    }

    public int getMode() {
        return mode;
    }
}
