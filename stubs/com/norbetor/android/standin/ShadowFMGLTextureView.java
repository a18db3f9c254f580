/*
 * Stand-in (test host, not product code) for the GL host of FMGLTextureView under Robolectric: no
 * SurfaceTexture ever becomes available, so its GL thread would never start; FrameDriver runs the
 * view's renderer on the main looper instead.
 */
package com.norbetor.android.standin;

import com.norbetor.android.map.FMGLTextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

@Implements(FMGLTextureView.class)
public class ShadowFMGLTextureView extends ShadowView {

    @RealObject
    private FMGLTextureView realObject;
    private FrameDriver driver;

    public FrameDriver getFrameDriver() {
        if (driver == null) {
            driver = new FrameDriver(realObject, realObject.getRender());
        }
        return driver;
    }

    @Implementation
    protected void requestRender() {
        getFrameDriver().requestRender();
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        getFrameDriver().queueEvent(r);
    }
}
