/*
 * Keeps one EGL display, config, context and window surface as mutable state shared by its
 * methods. The calls run in this order: start, then createSurface, then swap once per frame, then
 * destroySurface before finish. eglMakeCurrent binds the context to the calling thread, so swap
 * works on the thread that called createSurface.
 */
package com.norbetor.android.map;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * 基于EGL14的{@link FMIEglHelper}实现，为FMGLTextureView创建OpenGL ES 2.0上下文与窗口表面
 */
class FMEglHelper implements FMIEglHelper {

	/**
	 * The EGL_NO_* sentinels mark released state; destroySurface and finish compare against them,
	 * so calling either a second time does nothing.
	 */
	private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
	private EGLConfig config;
	private EGLContext context = EGL14.EGL_NO_CONTEXT;
	private EGLSurface surface = EGL14.EGL_NO_SURFACE;

	@Override
	public FMEglContextWrapper start(FMEglContextWrapper eglContext) {
		display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		// The major and minor version are written into version[0] and version[1].
		EGL14.eglInitialize(display, version, 0, version, 1);
		// Asks for RGBA 8888 colour, a 16-bit depth buffer and an 8-bit stencil buffer, renderable
		// with OpenGL ES 2; only the first matching config is kept.
		int[] configSpec = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16, EGL14.EGL_STENCIL_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		EGL14.eglChooseConfig(display, configSpec, 0, configs, 0, 1, numConfigs, 0);
		config = configs[0];
		// A null wrapper creates an unshared context; otherwise textures and buffers are shared
		// with the wrapped context.
		EGLContext shared = eglContext == null ? EGL14.EGL_NO_CONTEXT : eglContext.getEglContext();
		// Client version 2 matches the ES2 bit requested in the config.
		int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
		context = EGL14.eglCreateContext(display, config, shared, attribs, 0);
		return new FMEglContextWrapper(context);
	}

	@Override
	public boolean createSurface(Object surface) {
		// Only a SurfaceTexture is accepted; any other object, null included, returns false
		// without any EGL call.
		if (!(surface instanceof SurfaceTexture)) {
			return false;
		}
		this.surface = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
		if (this.surface == null || this.surface == EGL14.EGL_NO_SURFACE) {
			return false;
		}
		// Binding the new surface for both draw and read makes the context current on this thread.
		return EGL14.eglMakeCurrent(display, this.surface, this.surface, context);
	}

	@Override
	public int swap() {
		if (!EGL14.eglSwapBuffers(display, surface)) {
			// On failure it returns the EGL error code; otherwise it returns EGL_SUCCESS.
			return EGL14.eglGetError();
		}
		return EGL14.EGL_SUCCESS;
	}

	@Override
	public void destroySurface() {
		if (surface != EGL14.EGL_NO_SURFACE) {
			// The context is unbound before the surface is destroyed, so the surface is no longer
			// current when it goes.
			EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(display, surface);
			surface = EGL14.EGL_NO_SURFACE;
		}
	}

	@Override
	public void finish() {
		if (context != EGL14.EGL_NO_CONTEXT) {
			// The context is destroyed before the display that owns it is terminated.
			EGL14.eglDestroyContext(display, context);
			context = EGL14.EGL_NO_CONTEXT;
		}
		if (display != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglTerminate(display);
			display = EGL14.EGL_NO_DISPLAY;
		}
	}

	@Override
	public void setPresentationTime(long nsecs) {
		// Sets the presentation timestamp for the next buffer swapped on the current surface.
		EGLExt.eglPresentationTimeANDROID(display, surface, nsecs);
	}
}
