/*
 * Connects the GL thread to the native map view: initGlView creates the view and stores its handle
 * on the map, resizeView sets the GL and native viewports, and onDrawFrame consumes the map's
 * pending load, theme and screenshot flags around one render call. Each frame's duration is kept
 * for getFrameTime and also posted to the map's message handler.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Message;

import com.norbetor.android.FMDevice;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMScreenShotUtil;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.opengles.GL10;

public class FMMapRenderer {

    private int viewWidth;
    private int viewHeight;
    /**
     * Last frame's render time in milliseconds, 24 before any frame; atomic so another thread can
     * read it.
     */
    private AtomicLong frameTime = new AtomicLong(24);
    protected FMMap map;
    protected Context context;
    protected String gl_renderer;

    FMMapRenderer(Context context, FMMap map) {

        this.map = map;
        this.context = context;

    }

    void initGlView() {

        gl_renderer = GLES20.glGetString(GLES20.GL_RENDERER);

        // A 0 result means creation failed; the handle is then left unset and only an error is
        // logged.
        long view = JniView.createView(this.map.hashCode());
        if (view == 0) {
            FMLog.le("create GL View", "error!!!");
        } else {
            map.viewHandle.set(view);
            JniView.setBackgroundColor(map.viewHandle.get(), map.getBackgroundColor());
            JniView.setScalePointPixel(view, FMDevice.getDeviceDensity());
        }

    }

    void resizeView(int width, int height) {

        viewWidth = width;
        viewHeight = height;
        GLES20.glEnable(GL10.GL_MULTISAMPLE);
        GLES20.glViewport(0, 0, width, height);

        // The native side receives density-independent sizes: 1080 by 1920 pixels at density 3
        // becomes 360 by 640, while the pixel sizes stay in the fields for screenshots.
        float viewWidth = width / FMDevice.getDeviceDensity();
        float viewHeight = height / FMDevice.getDeviceDensity();
        JniView.setViewPort(map.viewHandle.get(), 0, 0, viewWidth, viewHeight);
        JniView.setDPI(map.viewHandle.get(), FMDevice.getDeviceDensityDpi() / FMDevice.getDeviceDensity());

        if (null != map) {

            map.setWaterMarkerPosition();
            map.updateCompassPosition();
            map.updateMap();
        }
    }

    void onDrawFrame(GL10 gl) {

        // Each flag is cleared after its load, so one request loads once rather than on every
        // frame.
        if (this.map.mapReady.get()) {
            this.map.loadMap();
            this.map.mapReady.set(false);
        }
        if (this.map.themeReady.get()) {
            this.map.loadTheme();
            this.map.themeReady.set(false);
        }
        // Timing starts after the loads, so the reported time covers rendering and any screenshot
        // only.
        long time = System.currentTimeMillis();

        // When render returns false, the frame has no screenshot, no frame-time update and no
        // message.
        if (!JniView.render(this.map.viewHandle.get())) {
            return;
        }

        if (this.map.printOptionEnable) {
            this.map.printOptionEnable = false;
            FMScreenShotUtil.createBitmapFromGLSurface(this.map.screenPath, viewWidth, viewHeight);

        }
        time = System.currentTimeMillis() - time;
        frameTime.set(time);
        Message m = this.map.messageHandler.obtainMessage(FMMap.UPDATE_EVENT);
        m.arg1 = (int) time;
        this.map.messageHandler.sendMessage(m);
    }
    

    public long getFrameTime() {
        return frameTime.get();
    }

}
