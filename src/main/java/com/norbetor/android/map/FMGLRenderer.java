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
	
	public FMGLRenderer(Context ct, FMMap map) {
		super(ct, map);
	}

	@Override
	public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
		super.initGlView();
	}

	@Override
	public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
		super.resizeView(arg1, arg2);
	}

	@Override
	public void onDrawFrame(GL10 arg0) {
		super.onDrawFrame(arg0);
	}

}
