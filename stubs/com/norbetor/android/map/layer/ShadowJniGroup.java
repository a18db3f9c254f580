/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniGroup: each floor
 * of the view's map has one group object (standin/GroupNode); floors the map lacks have none (0).
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.GroupNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.layer.JniGroup")
public class ShadowJniGroup {

    @Implementation
    protected static long getFMGroup(long view, int groupId) {
        EngineView v = Engine.get(view, EngineView.class);
        if (v == null || v.mapFile == null || v.mapFile.group(groupId) == null) {
            return 0;
        }
        return v.groups.computeIfAbsent(groupId, id -> new GroupNode(v)).handle;
    }
}
