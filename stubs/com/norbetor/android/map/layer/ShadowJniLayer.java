/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLayer: a layer of the
 * engine stand-in is a Node that shows or not. Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.standin.ElementNode;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.HeatMap;
import com.norbetor.android.standin.MapFile;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(className = "com.norbetor.android.map.layer.JniLayer")
public class ShadowJniLayer {

    @Implementation
    protected static void setVisible(long layer, int visible) {
        Node node = Engine.get(layer, Node.class);
        if (node != null) {
            node.visible = visible != 0;
        }
    }

    @Implementation
    protected static int getVisible(long layer) {
        Node node = Engine.get(layer, Node.class);
        return node != null && node.visible ? 1 : 0;
    }

    // A floor's extent layer (the heat map's border) and an external model by fid (node association).

    /** The floor's extent layer; 0 for a floor the view's map lacks or one without elements. */
    @Implementation
    protected static long getFMExtentLayer(long view, int groupId) {
        EngineView v = Engine.get(view, EngineView.class);
        MapFile.Group group = v == null || v.mapFile == null ? null : v.mapFile.group(groupId);
        return group == null || group.elements.isEmpty() ? 0 : Engine.register(new HeatMap.Extent(v, group));
    }

    /** The external model of the view's map with the fid, on any floor; null when there is none. */
    @Implementation
    protected static FMExternalModel getExternalModelWithFid(long view, long db, String fid) {
        EngineView v = Engine.get(view, EngineView.class);
        if (v == null || v.mapFile == null) {
            return null;
        }
        for (MapFile.Group group : v.mapFile.groups) {
            for (MapFile.Element e : group.elements("externalModels")) {
                if (e.fid.equals(fid)) {
                    return ReflectionHelpers.callConstructor(FMExternalModel.class,
                            from(long.class, ElementNode.handle(v, e)), from(String.class, e.fid), from(long.class, e.type));
                }
            }
        }
        return null;
    }
}
