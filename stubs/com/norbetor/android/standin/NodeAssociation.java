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

    private final EngineView view;
    private final JSONObject links;

    private NodeAssociation(EngineView view, JSONObject links) {
        this.view = view;
        this.links = links;
    }

    /** Null without a view holding a map, or when the file cannot be read. */
    public static NodeAssociation read(EngineView view, String path) {
        JSONObject links = YPTransform.readJson(path);
        return view == null || view.mapFile == null || links == null ? null : new NodeAssociation(view, links);
    }

    /** The handles of the view's other elements whose fids the node's fid names; empty for none. */
    public ArrayList<Long> associated(long node) {
        ArrayList<Long> nodes = new ArrayList<>();
        ElementNode n = Engine.get(node, ElementNode.class);
        JSONArray fids = n == null ? null : links.optJSONArray(n.element.fid);
        for (int i = 0; fids != null && i < fids.length(); i++) {
            for (MapFile.Element e : elements(fids.optString(i))) {
                if (e != n.element) {
                    nodes.add(ElementNode.handle(view, e));
                }
            }
        }
        return nodes;
    }

    /** The handle of the first element, not a label, whose fid names the label's fid; 0 for none. */
    public long withLabel(long label) {
        ElementNode n = Engine.get(label, ElementNode.class);
        for (Iterator<String> keys = links.keys(); n != null && keys.hasNext(); ) {
            String fid = keys.next();
            JSONArray fids = links.optJSONArray(fid);
            for (int i = 0; fids != null && i < fids.length(); i++) {
                for (MapFile.Element e : fids.optString(i).equals(n.element.fid) ? elements(fid) : new ArrayList<MapFile.Element>()) {
                    if (!e.kind.equals("labels")) {
                        return ElementNode.handle(view, e);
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
