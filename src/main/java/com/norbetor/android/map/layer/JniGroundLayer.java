/*
 * Single native entry that takes a map handle and group id and returns a long handle.
 */
package com.norbetor.android.map.layer;

class JniGroundLayer {
    public static native long createLayer(long mapHandle, int groupId);
}
