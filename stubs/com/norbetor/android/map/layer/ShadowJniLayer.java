/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLayer: a layer of the
 * engine stand-in is a Node that shows or not. Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.layer.JniLayer")
public class ShadowJniLayer {

    @Implementation
    protected static void setVisible(long layer, int visible) {
        Node node = Engine.get(layer, Node.class);
        if (node != null) {
            node.visible = visible != 0;
        }
    }
}
