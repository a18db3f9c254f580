/*
 * Adapts GLSurfaceView's renderer callbacks to FMMapRenderer, and all of them run on the GL
 * thread. Surface creation runs initGlView, a size change runs resizeView, and each frame is
 * passed on to onDrawFrame.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * FMGLRenderer是用于FMMap管理和渲染图层的渲染器
 * 
 */
public class FMGLRenderer extends FMMapRenderer implements GLSurfaceView.Renderer {
	
	public FMGLRenderer(Context context, FMMap map) {
		super(context, map);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.initGlView();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		super.resizeView(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}

}
