/*
 * Stand-in (test host, not product code): a layer of the engine stand-in (what the Jni*Layer and
 * JniGroup shadows give handles for): its view, kind, floor, visibility and modes, and the handles of
 * the markers on it in the order they were added. The layers of the map's elements ("models",
 * "facilities", "externalModels", "labels") and the floors ("group") are one per view and floor and
 * hold the elements of that floor from the map file; the other layers are made on each request.
 */
package com.norbetor.android.standin;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Layer extends Node {

    private static final ConcurrentHashMap<String, Long> perFloor = new ConcurrentHashMap<>();

    public final String kind;
    public final int groupId;
    public final List<Long> markers = new CopyOnWriteArrayList<>();
    public int labelField;
    /** A floor group's alpha and height offset, as the floor-switch animation sets them. */
    public float alpha = 1, z;

    public Layer(EngineView view, String kind, int groupId) {
        super(view);
        this.kind = kind;
        this.groupId = groupId;
    }

    public static Layer get(long handle) {
        return Engine.get(handle, Layer.class);
    }

    /** A new layer of the kind on the view; 0 when there is no such view. */
    public static long create(long view, String kind, int groupId) {
        EngineView v = Engine.get(view, EngineView.class);
        return v == null ? 0 : Engine.register(new Layer(v, kind, groupId));
    }

    /**
     * The view's one layer of the kind on the floor, made on the first request with the floor's
     * elements of that kind; 0 when the view has no map or the map no such floor.
     */
    public static long of(long view, String kind, int groupId) {
        EngineView v = Engine.get(view, EngineView.class);
        MapFile.Group group = v == null || v.mapFile == null ? null : v.mapFile.group(groupId);
        if (group == null) {
            return 0;
        }
        return perFloor.computeIfAbsent(view + "/" + v.mapFile.path + "/" + kind + "/" + groupId, key -> {
            Layer layer = new Layer(v, kind, groupId);
            long handle = Engine.register(layer);
            for (MapFile.Element e : group.elements(kind)) {
                layer.add(new Marker(handle, e));
            }
            return handle;
        });
    }

    /** Puts the marker on this layer and gives it its handle. */
    public long add(Marker marker) {
        long handle = Engine.register(marker);
        markers.add(handle);
        return handle;
    }

    public void remove(long marker) {
        if (!markers.remove(marker)) {
            throw new IllegalArgumentException("no marker " + marker + " on layer " + kind);
        }
        Engine.release(marker);
    }

    public void removeAll() {
        for (long marker : markers) {
            remove(marker);
        }
    }
}
