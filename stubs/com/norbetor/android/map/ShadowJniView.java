/*
 * Stand-in (test host, not product code) for the native engine FMKernel behind JniView: a Robolectric
 * shadow that answers from the engine stand-in (com.norbetor.android.standin). Natives not shadowed
 * here return 0/null/false.
 */
package com.norbetor.android.map;

import com.norbetor.android.FMMapSDK;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.map.geometry.FMTotalMapCoord;
import com.norbetor.android.map.marker.EngineNodes;
import com.norbetor.android.standin.Engine;
import com.norbetor.android.standin.EngineView;
import com.norbetor.android.standin.Layer;
import com.norbetor.android.standin.MapFile;
import com.norbetor.android.standin.Marker;
import com.norbetor.android.standin.Node;
import com.norbetor.android.standin.NodeAssociation;
import com.norbetor.android.standin.YPTransform;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

@Implements(className = "com.norbetor.android.map.JniView")
public class ShadowJniView {

    static EngineView view(long handle) {
        return Engine.get(handle, EngineView.class);
    }

    @Implementation
    protected static long createView(int sceneId) {
        return Engine.register(new EngineView(sceneId));
    }

    @Implementation
    protected static void clearMap(long view) {
        EngineView v = view(view);
        if (v != null) {
            v.mapFile = null;
        }
    }

    @Implementation
    protected static void setScalePointPixel(long view, float pointPixel) {
        view(view).density = pointPixel;
    }

    @Implementation
    protected static void setViewPort(long view, float x, float y, float width, float height) {
        EngineView v = view(view);
        v.viewportWidth = width;
        v.viewportHeight = height;
    }

    @Implementation
    protected static void setDPI(long view, float dpi) {
        view(view).dpi = dpi;
    }

    /** The licence is checked here: refused keys get no handles. */
    @Implementation
    protected static long[] initView(long view, long handle, long sceneHandle, String mapPath, String fmapPath,
                                     String themePath, int mode) {
        EngineView v = view(view);
        MapFile map = Engine.get(handle, MapFile.class);
        if (!Engine.licenceAccepted() || v == null || map == null) {
            return new long[]{0, 0};
        }
        v.load(map);
        v.scene = Engine.register(new Node(v));
        v.themeAdapter = sceneHandle != 0 ? sceneHandle : Engine.register(new Node(v));
        return new long[]{v.scene, v.themeAdapter};
    }

    @Implementation
    protected static void registerCameraChangedCallback(long view, FMMap map) {
        view(view).map = map;
    }

    @Implementation
    protected static void setBackgroundColor(long view, int color) {
        view(view).backgroundColor = color;
    }

    /** A node with the size of the picture at the asset path (density units = picture pixels). */
    static Node picture(EngineView v, String assetPath) {
        try (InputStream in = FMMapSDK.getFMResourceManager().open(assetPath)) {
            byte[] header = new byte[24];
            if (in.read(header) < 24) {
                return null;
            }
            Node node = new Node(v);
            node.size = new int[]{readInt(header, 16), readInt(header, 20)};
            return node;
        } catch (Exception e) {
            return null;
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    @Implementation
    protected static long createCompass(long view, String staticImagePath, String activeImagePath) {
        Node compass = picture(view(view), staticImagePath);
        return compass == null ? 0 : (view(view).compass = Engine.register(compass));
    }

    @Implementation
    protected static int[] getCompassSize(long view, long compass) {
        Node node = Engine.get(compass, Node.class);
        return node == null ? new int[0] : node.size;
    }

    @Implementation
    protected static void setCompassPosition(long compass, float x, float y) {
        Node node = Engine.get(compass, Node.class);
        node.x = x;
        node.y = y;
    }

    @Implementation
    protected static boolean addWaterMarker(long view, String marker) {
        EngineView v = view(view);
        v.watermark = picture(v, marker);
        return v.watermark != null;
    }

    @Implementation
    protected static int[] getWaterMartSize(long view) {
        EngineView v = view(view);
        return v.watermark == null ? new int[0] : v.watermark.size;
    }

    @Implementation
    protected static void setWaterMartPosition(long view, float startX, float startY) {
        EngineView v = view(view);
        v.watermark.x = startX;
        v.watermark.y = startY;
    }

    /** A theme loads when the view has a map and a theme adapter and the theme file exists. */
    @Implementation
    protected static boolean loadTheme(long view, long scene, String themePath) {
        EngineView v = view(view);
        if (v == null || v.mapFile == null || scene == 0 || !new File(themePath).isFile()) {
            return false;
        }
        v.themePath = themePath;
        return true;
    }

    @Implementation
    protected static void setVisible(long handle, int isVisible) {
        Node node = Engine.get(handle, Node.class);
        if (node != null) {
            node.visible = isVisible != 0;
        }
    }

    @Implementation
    protected static void setMultiDisplay(long view, int[] groupIDs, int focus) {
        EngineView v = view(view);
        v.focusGroupId = groupIDs[focus];
    }

    @Implementation
    protected static void setMultiDisplayWithSpace(long view, int[] groupIDs, float space, int focus) {
        setMultiDisplay(view, groupIDs, focus);
    }

    @Implementation
    protected static void setMultiDisplayWithAlpha(long view, int[] groupIDs, float[] alphas, int focus) {
        setMultiDisplay(view, groupIDs, focus);
    }

    @Implementation
    protected static void setMultiDisplayWithAlphaWithSpace(long view, int[] ids, float space, float[] alphas, int focus) {
        setMultiDisplay(view, ids, focus);
    }

    @Implementation
    protected static int getFocusGroupID(long view) {
        EngineView v = view(view);
        return v == null ? 0 : v.focusGroupId;
    }

    @Implementation
    protected static void updateCameraInfo(long view) {
        view(view).cameraChanged();
    }

    @Implementation
    protected static boolean render(long view) {
        EngineView.drawn = view(view);
        return view(view) != null;
    }

    @Implementation
    protected static void translate(long view, FMScreenCoord start, FMScreenCoord toPt) {
        view(view).translate(start, toPt);
    }

    /** The map content moves by the given map-coordinate change, so the camera moves against it. */
    @Implementation
    protected static void translateWithChangedMapCoord(long view, FMMapCoord change) {
        EngineView v = view(view);
        v.centerX -= change.x;
        v.centerY -= change.y;
        v.cameraChanged();
    }

    @Implementation
    protected static void translateTo(long view, FMMapCoord dstPoint) {
        EngineView v = view(view);
        v.centerX = dstPoint.x;
        v.centerY = dstPoint.y;
        v.cameraChanged();
    }

    @Implementation
    protected static FMMapCoord getMapCenter(long view) {
        EngineView v = view(view);
        return new FMMapCoord(v.centerX, v.centerY, 0);
    }

    @Implementation
    protected static void zoom(long view, float scale) {
        EngineView v = view(view);
        v.setZoomLevel((float) (v.zoomLevel + Math.log(scale) / Math.log(2)));
    }

    @Implementation
    protected static void setZoomLevelRange(long view, float min, float max) {
        EngineView v = view(view);
        v.minZoom = min;
        v.maxZoom = max;
        v.setZoomLevel(v.zoomLevel);
    }

    @Implementation
    protected static float[] getZoomLevelRange(long view, float[] range) {
        EngineView v = view(view);
        range[0] = v.minZoom;
        range[1] = v.maxZoom;
        return range;
    }

    @Implementation
    protected static void setZoomLevel(long view, float level) {
        view(view).setZoomLevel(level);
    }

    @Implementation
    protected static float getZoomLevel(long view) {
        EngineView v = view(view);
        return v == null ? 0 : v.zoomLevel;
    }

    @Implementation
    protected static void setRulerRatioRange(long view, float min, float max) {
        setZoomLevelRange(view, (float) (27 - Math.log(max) / Math.log(2)), (float) (27 - Math.log(min) / Math.log(2)));
    }

    @Implementation
    protected static float[] getRulerRatioRange(long view, float[] range) {
        EngineView v = view(view);
        range[0] = (float) Math.pow(2, 27 - v.maxZoom);
        range[1] = (float) Math.pow(2, 27 - v.minZoom);
        return range;
    }

    @Implementation
    protected static void setRulerRatio(long view, float ratio) {
        view(view).setRulerRatio(ratio);
    }

    @Implementation
    protected static float getRulerRatio(long view) {
        EngineView v = view(view);
        return v == null ? 0 : (float) v.rulerRatio();
    }

    @Implementation
    protected static void rotate(long view, float angle) {
        EngineView v = view(view);
        v.rotation += angle;
        v.cameraChanged();
    }

    @Implementation
    protected static void incline(long view, float angle) {
        EngineView v = view(view);
        v.setTilt(v.tilt + angle);
    }

    /** Angles are kept in radians and read back in degrees. */
    @Implementation
    protected static float getTiltAngle(long view) {
        return (float) Math.toDegrees(view(view).tilt);
    }

    @Implementation
    protected static float getRotateAngle(long view) {
        return (float) Math.toDegrees(view(view).rotation);
    }

    @Implementation
    protected static void setRotateAngle(long view, float angle) {
        EngineView v = view(view);
        v.rotation = angle;
        v.cameraChanged();
    }

    @Implementation
    protected static void setInclineAngle(long view, float angle) {
        view(view).setTilt(angle);
    }

    @Implementation
    protected static FMMapCoord toFMMapCoord(long view, int groupId, FMScreenCoord screenCoord) {
        return view(view).toMap(screenCoord.x, screenCoord.y);
    }

    @Implementation
    protected static FMScreenCoord toFMScreenCoord(long view, int groupId, int zType, FMMapCoord mapCoord) {
        return view(view).toScreen(mapCoord.x, mapCoord.y);
    }

    @Implementation
    protected static FMScreenCoord toFMScreenCoordByZValue(long view, int groupId, double zValue, FMMapCoord mapCoord) {
        return view(view).toScreen(mapCoord.x, mapCoord.y);
    }

    @Implementation
    protected static void release(long sceneHandle, long view) {
        Engine.release(sceneHandle);
        Engine.release(view);
    }

    /** The view behind a handle: a view handle, or the handle of something it draws (its scene). */
    static EngineView owner(long handle) {
        Node node = Engine.get(handle, Node.class);
        return node != null ? node.view : view(handle);
    }

    /** Picks stop this far (density units) from an element's position. */
    static final float PICK_RADIUS = 24;

    @Implementation
    protected static FMPickMapCoordResult pickMapCoor(long view, float x, float y) {
        EngineView v = view(view);
        return v == null || v.mapFile == null ? null : new FMPickMapCoordResult(v.focusGroupId, v.toMap(x, y));
    }

    /**
     * What is under the screen point: the compass when shown there, else the shown model of the focus
     * floor nearest the point (within PICK_RADIUS), as the engine builds it, else null. The second
     * handle is the map's data, which the view's model layers already hold.
     */
    @Implementation
    protected static Object pick(long view, long db, float x, float y) {
        EngineView v = view(view);
        if (v == null || v.mapFile == null) {
            return null;
        }
        Node compass = Engine.get(v.compass, Node.class);
        if (compass != null && compass.visible && Math.abs(x / v.density - compass.x) <= compass.size[0] / 2f
                && Math.abs(y / v.density - compass.y) <= compass.size[1] / 2f) {
            return new FMCompass(v.compass);
        }
        long nearest = 0;
        double best = PICK_RADIUS * v.density;
        for (long handle : Layer.get(Layer.of(view, "models", v.focusGroupId)).markers) {
            Marker m = Marker.get(handle);
            FMScreenCoord s = v.toScreen(m.x, m.y);
            double d = Math.hypot(s.x - x, s.y - y);
            if (m.visible && d <= best) {
                best = d;
                nearest = handle;
            }
        }
        return nearest == 0 ? null : EngineNodes.element(nearest);
    }

    /** 2D (type 0) or 3D (type 1); the angle (radians) is the camera's tilt. */
    @Implementation
    protected static void setProjection(long view, int type, float angle) {
        EngineView v = view(view);
        if (v == null) {
            return;
        }
        v.tilt = angle;
        v.cameraChanged();
    }

    /** The tilt range comes in degrees, as the SDK's public angles (FMMap passes them on as given). */
    @Implementation
    protected static void setTiltRange(long view, float min, float max) {
        EngineView v = view(view);
        v.minTilt = (float) Math.toRadians(min);
        v.maxTilt = (float) Math.toRadians(max);
        v.setTilt(v.tilt);
    }

    /** FMMap hands the scene handle here; the mode belongs to the scene's view. */
    @Implementation
    protected static void setRenderMode(long scene, int renderMode) {
        owner(scene).renderMode = renderMode;
    }

    @Implementation
    protected static void addBackgroundImage(long view, Object bitmap) {
        EngineView v = view(view);
        if (v != null) {
            v.backgroundImage = bitmap;
        }
    }

    @Implementation
    protected static void removeBackgroundImage(long view) {
        addBackgroundImage(view, null);
    }

    /**
     * The box of the points on screen: its centre in density units and the zoom factor that makes it
     * fill the viewport.
     */
    @Implementation
    protected static float[] setAdaptiveView(long view, ArrayList<FMMapCoord> coords) {
        EngineView v = view(view);
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (FMMapCoord c : coords) {
            FMScreenCoord s = v.toScreen(c.x, c.y);
            minX = Math.min(minX, s.x);
            minY = Math.min(minY, s.y);
            maxX = Math.max(maxX, s.x);
            maxY = Math.max(maxY, s.y);
        }
        float scale = Math.min(v.viewportWidth * v.density / Math.max(maxX - minX, 1),
                v.viewportHeight * v.density / Math.max(maxY - minY, 1));
        return new float[]{(minX + maxX) / 2 / v.density, (minY + maxY) / 2 / v.density, scale};
    }

    /**
     * Rotates and tilts the camera (radians, as FMMap hands them) and fits the points' box into the
     * viewport; answers the new centre and zoom level. The point size is not used.
     */
    @Implementation
    protected static double[] setFitView(long view, ArrayList<FMGeoCoord> coords, double rotate, float tilt, int pointSize) {
        EngineView v = view(view);
        ArrayList<FMMapCoord> points = new ArrayList<>();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (FMGeoCoord c : coords) {
            points.add(c.getCoord());
            minX = Math.min(minX, c.getCoord().x);
            minY = Math.min(minY, c.getCoord().y);
            maxX = Math.max(maxX, c.getCoord().x);
            maxY = Math.max(maxY, c.getCoord().y);
        }
        v.rotation = (float) rotate;
        v.setTilt(tilt);
        v.centerX = (minX + maxX) / 2;
        v.centerY = (minY + maxY) / 2;
        v.setZoomLevel((float) (v.zoomLevel + Math.log(setAdaptiveView(view, points)[2]) / Math.log(2)));
        return new double[]{v.centerX, v.centerY, v.zoomLevel};
    }

    // Offset coordinate transform and node association (standin/YPTransform, standin/NodeAssociation).

    @Implementation
    protected static long loadYPLocationInfoData(String path) {
        YPTransform transform = YPTransform.read(path);
        return transform == null ? 0 : Engine.register(transform);
    }

    @Implementation
    protected static FMTotalMapCoord transformYP(long handle, long id, double x, double y) {
        YPTransform transform = Engine.get(handle, YPTransform.class);
        return transform == null ? null : transform.transform(id, x, y);
    }

    @Implementation
    protected static long setNodeAssociationResource(long view, String resourcePath) {
        NodeAssociation association = NodeAssociation.read(view, resourcePath);
        return association == null ? 0 : Engine.register(association);
    }

    @Implementation
    protected static ArrayList<Long> getAssociationNodesByNode(long association, long node) {
        NodeAssociation a = Engine.get(association, NodeAssociation.class);
        return a == null ? new ArrayList<>() : a.associated(node);
    }

    @Implementation
    protected static long getAssociationNodeHandleWithLabel(long association, long label) {
        NodeAssociation a = Engine.get(association, NodeAssociation.class);
        return a == null ? 0 : a.withLabel(label);
    }
}
