/*
 * Stand-in (test host, not product code) for the native engine's node association
 * (JniView.setNodeAssociationResource, getAssociationNodesByNode, getAssociationNodeHandleWithLabel).
 * It reads the stand-in's own plain JSON, the form of nodeassociation.json that the README gives: each
 * element fid names the fids of the elements associated with it, {"x101": ["m101", "m102"]}.
 */
package com.norbetor.android.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

public final class NodeAssociation {

    private final long viewHandle;
    private final EngineView view;
    private final JSONObject links;

    private NodeAssociation(long viewHandle, EngineView view, JSONObject links) {
        this.viewHandle = viewHandle;
        this.view = view;
        this.links = links;
    }

    /** Null without a view holding a map, or when the file cannot be read. */
    public static NodeAssociation read(long viewHandle, String path) {
        EngineView view = Engine.get(viewHandle, EngineView.class);
        JSONObject links = YPTransform.readJson(path);
        return view == null || view.mapFile == null || links == null ? null : new NodeAssociation(viewHandle, view, links);
    }

    /** The element's handle in the view: its marker on the view's element layer of its kind and floor. */
    private long handle(MapFile.Element e) {
        Layer layer = Layer.get(Layer.of(viewHandle, e.kind, e.groupId));
        for (long marker : layer.markers) {
            if (Marker.get(marker).element == e) {
                return marker;
            }
        }
        return 0;
    }

    private static MapFile.Element element(long node) {
        Marker marker = Marker.get(node);
        return marker == null ? null : marker.element;
    }

    /** The handles of the view's other elements whose fids the node's fid names; empty for none. */
    public ArrayList<Long> associated(long node) {
        ArrayList<Long> nodes = new ArrayList<>();
        MapFile.Element n = element(node);
        JSONArray fids = n == null ? null : links.optJSONArray(n.fid);
        for (int i = 0; fids != null && i < fids.length(); i++) {
            for (MapFile.Element e : elements(fids.optString(i))) {
                if (e != n) {
                    nodes.add(handle(e));
                }
            }
        }
        return nodes;
    }

    /** The handle of the first element, not a label, whose fid names the label's fid; 0 for none. */
    public long withLabel(long label) {
        MapFile.Element n = element(label);
        for (Iterator<String> keys = links.keys(); n != null && keys.hasNext(); ) {
            String fid = keys.next();
            JSONArray fids = links.optJSONArray(fid);
            for (int i = 0; fids != null && i < fids.length(); i++) {
                for (MapFile.Element e : fids.optString(i).equals(n.fid) ? elements(fid) : new ArrayList<MapFile.Element>()) {
                    if (!e.kind.equals("labels")) {
                        return handle(e);
                    }
                }
            }
        }
        return 0;
    }

    private ArrayList<MapFile.Element> elements(String fid) {
        ArrayList<MapFile.Element> found = new ArrayList<>();
        for (MapFile.Group group : view.mapFile.groups) {
            for (MapFile.Element e : group.elements) {
                if (e.fid.equals(fid)) {
                    found.add(e);
                }
            }
        }
        return found;
    }
}
