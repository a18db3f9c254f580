/*
 * Stand-in (test host, not product code) for what the native engine FMKernel does with the SDK's node
 * objects: it reads the markers handed to a layer into the engine stand-in's state
 * (com.norbetor.android.standin.Layer, Marker), writes their handles back, builds the node objects of
 * the map's elements, and draws through the SDK's Java callbacks that only the engine calls
 * (FMRenderImageMarker for image paths, FMRenderTextMarker and FMLabel.draw* for labels).
 */
package com.norbetor.android.map.marker;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.standin.MapFile;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public final class EngineNodes {

    private EngineNodes() {
    }

    /** Calls a method of one of the package-private render callbacks of map.callback. */
    private static Object render(String callback, String method, Class<?> type, Object arg) {
        Object renderer = ReflectionHelpers.callConstructor(ReflectionHelpers.loadClass(
                EngineNodes.class.getClassLoader(), "com.norbetor.android.map.callback." + callback));
        return ReflectionHelpers.callInstanceMethod(renderer, method, from(type, arg));
    }

    /** Draws the image at a tagged path (assets, res, sdcard) or file path; null when there is none. */
    private static Bitmap image(String path) {
        return (Bitmap) render("FMRenderImageMarker", "drawMarker", String.class, path);
    }

    /** Puts a new marker for the node on the layer and writes the handles back into the node. */
    private static Marker attach(long layer, FMNode node, int groupId, FMMapCoord position) {
        Marker marker = new Marker(layer, null);
        node.handle = Layer.get(layer).add(marker);
        node.layerHandle = layer;
        marker.groupId = groupId;
        if (position != null) {
            marker.moveTo(position);
        }
        return marker;
    }

    public static void addImages(long layer, List<FMImageMarker> markers) {
        for (FMImageMarker m : markers) {
            Marker marker = attach(layer, m, m.getGroupId(), m.getPosition());
            marker.size = new int[]{m.getW(), m.getH()};
            marker.alwaysShow = m.getAlwaysShows();
            marker.bitmaps.add(m.getBitmap());
        }
    }

    public static void addTexts(long layer, List<FMTextMarker> markers) {
        for (FMTextMarker m : markers) {
            attach(layer, m, m.getGroupId(), m.getPosition()).text =
                    m.getMulti() ? String.join("\n", m.getMultiText()) : m.getText();
        }
    }

    /** Polygons keep their outline; rectangles their four corners; circles their centre and radius. */
    public static void addPolygons(long layer, List<FMPolygonMarker> markers) {
        for (FMPolygonMarker m : markers) {
            Marker marker = attach(layer, m, m.getGroupId(), null);
            marker.color = m.getPolygonColor();
            if (m.getPolygonType() == 1) {
                marker.shape.add(m.getCircleCenter());
                marker.radius = m.getCircleRadius();
            } else if (m.getPolygonType() == 2) {
                FMMapCoord a = m.getRect()[0], b = m.getRect()[1];
                marker.shape.add(a);
                marker.shape.add(new FMMapCoord(b.x, a.y, a.z));
                marker.shape.add(b);
                marker.shape.add(new FMMapCoord(a.x, b.y, b.z));
            } else {
                marker.shape.addAll(m.getPositionList());
            }
        }
    }

    /**
     * Each drawn segment of a line (the segments on displayed floors) becomes one line of the layer;
     * the line marker gets their handles, and its own, which carries the texture when it has one.
     */
    public static void addLines(long layer, List<? extends FMLineMarker> markers) {
        for (FMLineMarker m : markers) {
            List<Long> handles = new ArrayList<>();
            for (FMSegment segment : m.getDrawSegments()) {
                if (!segment.getPoints().isEmpty()) {
                    Marker line = new Marker(layer, null);
                    line.groupId = segment.getGroupId();
                    line.shape.addAll(segment.getPoints());
                    line.color = m.getLineFillColor();
                    handles.add(Layer.get(layer).add(line));
                }
            }
            Marker line = new Marker(layer, null);
            m.handle = Engine.register(line);
            m.layerHandle = layer;
            line.color = m.getLineFillColor();
            if (m.getLineType() == FMLineMarker.FMLineType.FMLINE_TEXTURE
                    || m.getLineType() == FMLineMarker.FMLineType.FMLINE_TEXTURE_DEFAULT) {
                line.bitmaps.add(image(m.getTexturePath()));
            }
            m.setHandlesInGaodeMarker(handles.stream().mapToLong(Long::longValue).toArray());
        }
    }

    public static void addLocations(long layer, List<FMLocationMarker> markers) {
        for (FMLocationMarker m : markers) {
            Marker marker = attach(layer, m, m.getGroupId(), m.getPosition());
            marker.angle = m.getAngle();
            marker.size = new int[]{m.getW(), m.getH()};
            marker.bitmaps.add(image(m.getActiveImagePath()));
            marker.bitmaps.add(image(m.getStaticImagePath()));
        }
    }

    public static void addDynamics(long layer, List<FMDynamicMarker> markers) {
        for (FMDynamicMarker m : markers) {
            Marker marker = attach(layer, m, m.getGroupId(), m.getPosition());
            marker.angle = m.getAngle();
            marker.scale = m.getScale();
            marker.size = new int[]{m.getW(), m.getH()};
            marker.bitmaps.add(m.getImagePath() == null ? null : image(m.getImagePath()));
        }
    }

    /** The node object of a map element: FMModel, FMFacility, FMExternalModel or FMLabel. */
    public static FMNode element(long handle) {
        Marker marker = Marker.get(handle);
        MapFile.Element e = marker.element;
        FMMapCoord position = new FMMapCoord(e.x, e.y, e.z);
        switch (e.kind) {
            case "models":
                FMModel model = new FMModel(handle, e.fid, e.type);
                model.setName(e.name);
                model.setEname(e.ename);
                model.setCenterMapCoord(position);
                model.setGroupId(e.groupId);
                model.setLayerHandle(marker.layer);
                return model;
            case "facilities":
                FMFacility facility = new FMFacility(handle, (int) e.type, position);
                facility.setName(e.name);
                facility.setEname(e.ename);
                facility.setGroupId(e.groupId);
                facility.setLayerHandle(marker.layer);
                return facility;
            case "externalModels":
                FMExternalModel external = new FMExternalModel(handle, e.fid, e.type);
                external.setName(e.name);
                external.setEname(e.ename);
                external.setCenterMapCoord(position);
                external.setGroupId(e.groupId);
                external.setLayerHandle(marker.layer);
                return external;
            default:
                return label(marker, handle, position);
        }
    }

    /**
     * A label in the layer's language (name or English name), measured and, when its box is not
     * empty, drawn (under Robolectric's legacy graphics text has no height, so no box is drawn).
     */
    private static FMLabel label(Marker marker, long handle, FMMapCoord position) {
        MapFile.Element e = marker.element;
        FMLabel label = new FMLabel(handle, Layer.get(marker.layer).labelField == 1 ? e.ename : e.name);
        label.setPosition(position);
        label.setFid(e.fid);
        label.setGroupId(e.groupId);
        label.setLayerHandle(marker.layer);
        marker.text = label.getText();
        marker.size = (int[]) render("FMRenderTextMarker", "getTextSize", FMNode.class, label);
        marker.bitmaps.clear();
        if (marker.size != null && marker.size[0] > 0 && marker.size[1] > 0) {
            marker.bitmaps.add(label.getLabelStyle().getFrameSize() < 0 ? label.draw() : label.drawTextFrameBitmap());
        }
        return label;
    }
}
