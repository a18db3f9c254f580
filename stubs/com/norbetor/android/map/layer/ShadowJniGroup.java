/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniGroup: one floor
 * layer of the engine stand-in (com.norbetor.android.standin.Layer) per view and floor of its map.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.layer.JniGroup")
public class ShadowJniGroup {

    @Implementation
    protected static long getFMGroup(long view, int groupId) {
        return Layer.of(view, "group", groupId);
    }
}
