/*
 * Stand-in (test host, not product code) for the GL host: under Robolectric a GLSurfaceView or
 * TextureView never gets an EGL surface, so nothing would call the map's renderer. This drives the
 * renderer on the main looper instead: queued events and requested frames are posted in call order;
 * a frame runs onSurfaceCreated (first time) and onSurfaceChanged (when the size changed) before
 * onDrawFrame, and waits until the view has a size. Requests made while a frame is pending share it.
 */
package com.norbetor.android.standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class FrameDriver {

    private final View view;
    private final GLSurfaceView.Renderer renderer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean pending, posted, created;
    private int width, height;
    public int frames;

    public FrameDriver(View view, GLSurfaceView.Renderer renderer) {
        this.view = view;
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> schedule());
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }

    public void requestRender() {
        pending = true;
        schedule();
    }

    private void schedule() {
        if (pending && !posted) {
            posted = true;
            handler.post(this::draw);
        }
    }

    private void draw() {
        posted = false;
        if (!pending || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        pending = false;
        if (!created) {
            created = true;
            renderer.onSurfaceCreated(null, null);
        }
        if (width != view.getWidth() || height != view.getHeight()) {
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
        }
        renderer.onDrawFrame(null);
        frames++;
    }
}
