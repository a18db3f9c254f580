/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniLayer: layer
 * visibility (a layer is a Node that shows or not), the extent layers and the queries over the map's
 * models and external models, answered from the engine stand-in (com.norbetor.android.standin.Layer,
 * Marker) and its map file. Natives not shadowed here return 0/null/false.
 */
package com.norbetor.android.map.layer;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.map.marker.FMExternalModel;
import com.norbetor.android.map.marker.FMModel;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.MapFile;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.standin.Node;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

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

    /** The node objects of all elements on a layer, in map file order. */
    static <T> ArrayList<T> elements(long layer, Class<T> type) {
        ArrayList<T> nodes = new ArrayList<>();
        for (long handle : layer == 0 ? new ArrayList<Long>() : Layer.get(layer).markers) {
            nodes.add(type.cast(EngineNodes.element(handle)));
        }
        return nodes;
    }

    @Implementation
    protected static ArrayList<FMModel> getModels(long view, long db, int groupId) {
        return elements(Layer.of(view, "models", groupId), FMModel.class);
    }

    @Implementation
    protected static long getFMExtentLayer(long view, int groupId) {
        return Layer.of(view, "extent", groupId);
    }

    /** The external model with the fid, on any floor of the view's map; null when there is none. */
    @Implementation
    protected static FMExternalModel getExternalModelWithFid(long view, long db, String fid) {
        for (MapFile.Group group : Engine.get(view, EngineView.class).mapFile.groups) {
            for (FMExternalModel model : elements(Layer.of(view, "externalModels", group.id), FMExternalModel.class)) {
                if (model.getFid().equals(fid)) {
                    return model;
                }
            }
        }
        return null;
    }

    /** The fids of the floor's external models whose centre lies inside the zone. */
    @Implementation
    protected static ArrayList<String> getExternalModelIdsByZone(long db, int groupId, ArrayList<FMMapCoord> zone) {
        ArrayList<String> fids = new ArrayList<>();
        MapFile.Group group = Engine.get(db, MapFile.class).group(groupId);
        for (MapFile.Element e : group == null ? new ArrayList<MapFile.Element>() : group.elements("externalModels")) {
            if (Marker.inside(zone, new FMMapCoord(e.x, e.y, e.z))) {
                fids.add(e.fid);
            }
        }
        return fids;
    }
}
