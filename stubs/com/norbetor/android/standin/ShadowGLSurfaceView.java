/*
 * Stand-in (test host, not product code) for Android's GLSurfaceView under Robolectric: keeps the
 * renderer and lets FrameDriver run it on the main looper. The real render-mode, pause and resume
 * calls would reach a GL thread that never exists here.
 */
package com.norbetor.android.standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {

    @RealObject
    private GLSurfaceView realObject;
    private FrameDriver driver;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        driver = new FrameDriver(realObject, renderer);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
    }

    @Implementation
    protected void requestRender() {
        driver.requestRender();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        driver.queueEvent(r);
    }

    @Implementation
    protected void onPause() {
    }

    @Implementation
    protected void onResume() {
    }

    public FrameDriver getFrameDriver() {
        return driver;
    }
}
