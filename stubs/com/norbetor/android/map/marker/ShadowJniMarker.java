/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniMarker: keeps the
 * flags of the engine stand-in's element nodes (com.norbetor.android.standin.Node). Natives not
 * shadowed here return 0/null/false.
 */
package com.norbetor.android.map.marker;

import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.norbetor.android.map.marker.JniMarker")
public class ShadowJniMarker {

    @Implementation
    protected static void setHighlight(long handle, int highlight) {
        Node node = Engine.get(handle, Node.class);
        if (node != null) {
            node.highlight = highlight;
        }
    }

    @Implementation
    protected static int getHighlight(long handle) {
        Node node = Engine.get(handle, Node.class);
        return node == null ? 0 : node.highlight;
    }

    @Implementation
    protected static void setMasked(long handle, int masked) {
        Node node = Engine.get(handle, Node.class);
        if (node != null) {
            node.masked = masked;
        }
    }

    @Implementation
    protected static int getMasked(long handle) {
        Node node = Engine.get(handle, Node.class);
        return node == null ? 0 : node.masked;
    }
}
