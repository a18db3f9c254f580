/*
 * Stand-in (test host, not product code): one view of the engine stand-in (what JniView.createView
 * gives a handle for): its viewport, the loaded map, and its camera with a plain linear map<->screen
 * projection. Screen coordinates are pixels; the viewport is kept in density units as the renderer
 * hands it over. The map unit is the metre; the ruler ratio is real metres per screen metre.
 */
package com.norbetor.android.standin;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMPerspectiveCameraInfo;
import com.norbetor.android.map.event.OnFMCameraChangedListener;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;

public final class EngineView {

    /** Metres a density-independent pixel is on the screen: 1/160 inch. */
    private static final double METRES_PER_DP = 0.0254 / 160;

    public final int sceneId;
    public FMMap map;
    public MapFile mapFile;
    public long scene;
    public long themeAdapter;
    public float density = 1;
    public float dpi = 160;
    public float viewportWidth, viewportHeight;
    public int backgroundColor;
    public int focusGroupId;
    public String themePath;
    public Node watermark;

    public double centerX, centerY;
    public float zoomLevel = 18, minZoom = 15, maxZoom = 22;
    public float rotation, tilt = (float) Math.toRadians(30);
    public float minTilt = 0, maxTilt = (float) Math.toRadians(90);

    /** The view whose frame the GL host drew last (what glReadPixels reads). */
    public static volatile EngineView drawn;
    public int renderMode, avoidancePriority;
    public Object backgroundImage;
    public long compass;

    public EngineView(int sceneId) {
        this.sceneId = sceneId;
    }

    /** Opens the map: the camera starts over the map's centre, focused on its first floor. */
    public void load(MapFile mapFile) {
        this.mapFile = mapFile;
        centerX = mapFile.centerX();
        centerY = mapFile.centerY();
        focusGroupId = mapFile.groups.isEmpty() ? 0 : mapFile.groups.get(0).id;
    }

    /** Real metres per screen metre at the current zoom level: each level halves it. */
    public double rulerRatio() {
        return Math.pow(2, 27 - zoomLevel);
    }

    public void setRulerRatio(double ratio) {
        setZoomLevel((float) (27 - Math.log(ratio) / Math.log(2)));
    }

    public void setZoomLevel(float level) {
        zoomLevel = Math.max(minZoom, Math.min(maxZoom, level));
        cameraChanged();
    }

    public void setTilt(float radians) {
        tilt = Math.max(minTilt, Math.min(maxTilt, radians));
        cameraChanged();
    }

    /** Map metres per screen pixel. */
    public double metresPerPixel() {
        return rulerRatio() * METRES_PER_DP / density;
    }

    public FMScreenCoord toScreen(double x, double y) {
        double dx = (x - centerX) / metresPerPixel(), dy = (y - centerY) / metresPerPixel();
        double sx = dx * Math.cos(rotation) - dy * Math.sin(rotation);
        double sy = dx * Math.sin(rotation) + dy * Math.cos(rotation);
        return new FMScreenCoord((float) (viewportWidth * density / 2 + sx), (float) (viewportHeight * density / 2 - sy), 0);
    }

    public FMMapCoord toMap(float px, float py) {
        double sx = px - viewportWidth * density / 2, sy = viewportHeight * density / 2 - py;
        double dx = sx * Math.cos(rotation) + sy * Math.sin(rotation);
        double dy = -sx * Math.sin(rotation) + sy * Math.cos(rotation);
        return new FMMapCoord(centerX + dx * metresPerPixel(), centerY + dy * metresPerPixel(), 0);
    }

    /** Moves the map so that the map point under screen point from comes under screen point to. */
    public void translate(FMScreenCoord from, FMScreenCoord to) {
        FMMapCoord a = toMap(from.x, from.y), b = toMap(to.x, to.y);
        centerX -= b.x - a.x;
        centerY -= b.y - a.y;
        cameraChanged();
    }

    /** Tells the map's camera listener, as the engine does once registerCameraChangedCallback ran. */
    public void cameraChanged() {
        OnFMCameraChangedListener listener = map == null ? null : map.getOnFMCameraChangedListener();
        if (listener != null) {
            FMPerspectiveCameraInfo info = new FMPerspectiveCameraInfo();
            info.setCameraFov(60);
            info.setzNear(1);
            info.setzFar((float) (rulerRatio() * 10));
            listener.onCameraChanged(info);
        }
    }
}
