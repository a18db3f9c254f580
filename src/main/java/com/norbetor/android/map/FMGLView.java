/*
 * Sets up a GLSurfaceView for OpenGL ES 2.0 map drawing, with an FMGLRenderer drawing into it. A
 * context factory requests a version 2 context. A config chooser picks a config with 8-bit RGBA,
 * depth of at least 16 and stencil of at least 8. Rendering is on demand, so frames are drawn only
 * after a redraw request.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

import com.norbetor.android.utils.FMLog;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGL ES 2.0视图
 * 
 */
public class FMGLView extends GLSurfaceView {
	private FMGLRenderer renderer;
	private FMMap map;

	public FMGLView(Context context, FMMap map) {
		super(context);
		// The map must be stored before setupView runs, because setupView hands it to the new
		// renderer.
		this.map = map;
		setupView(context, false, 0, 8);
	}

	protected FMGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context, false, 0, 8);
	}

	private static class EglConfigChooser implements EGLConfigChooser {
		public EglConfigChooser(int redSize, int greenSize, int blueSize,
				int alphaSize, int depthSize, int stencilSize) {
			mRedSize = redSize;
			mGreenSize = greenSize;
			mBlueSize = blueSize;
			mAlphaSize = alphaSize;
			mDepthSize = depthSize;
			mStencilSize = stencilSize;
		}

		private static int EGL_OPENGL_ES2_BIT = 4;
		/**
		 * These are the minimum attributes for eglChooseConfig: at least 4 bits per color channel
		 * and ES 2.0 renderable. Exact sizes are then filtered in selectConfig.
		 */
		private static int[] configSpec = new int[] { EGL10.EGL_RED_SIZE, 4,
				EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] num_config = new int[1];
			// The first call passes no array and only learns how many configs match; the second
			// call fills an array of that size.
			egl.eglChooseConfig(display, configSpec, null, 0, num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException(
						"No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, configSpec, configs, numConfigs,
					num_config);

			return selectConfig(egl, display, configs);
		}

		public EGLConfig selectConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			// Returns the first config, in EGL's order, whose depth and stencil are at least the
			// requested sizes and whose red, green, blue and alpha match them exactly. Returns
			// null if none qualifies.
			for (EGLConfig config : configs) {
				int d = getConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = getConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= mDepthSize) && (s >= mStencilSize)) {
					int r = getConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int g = getConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = getConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int a = getConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					if ((r == mRedSize) && (g == mGreenSize)
							&& (b == mBlueSize) && (a == mAlphaSize)) {
						return config;
					}
				}
			}
			return null;
		}

		private int getConfigAttrib(EGL10 egl, EGLDisplay display,
				EGLConfig config, int attribute, int defaultValue) {

			// The value is read into the one-element mValue buffer, which every query shares. The
			// default is returned when EGL reports that the query failed.
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		private int[] mValue = new int[1];
		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
	}

	private static class EglContextFactory implements EGLContextFactory {
		private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display,
				EGLConfig eglConfig) {
			Log.w("GLView", "creating OpenGL ES 2.0 context");
			// Draining pending errors first means the check after creation reports only errors
			// from eglCreateContext.
			checkEglError("Before eglCreateContext", egl);
			// The list asks for client version 2 and ends with EGL_NONE, which EGL requires as the
			// terminator.
			int[] attrib_list = { EGL_CONTEXT_CLIENT_VERSION, 2,
					EGL10.EGL_NONE };
			EGLContext context = egl.eglCreateContext(display, eglConfig,
					EGL10.EGL_NO_CONTEXT, attrib_list);
			checkEglError("After eglCreateContext", egl);
			FMLog.e("GLView", "GL: " + context);
			return context;
		}

		public void destroyContext(EGL10 egl, EGLDisplay display,
				EGLContext context) {
			egl.eglDestroyContext(display, context);
		}
	}

	private static void checkEglError(String prompt, EGL10 egl) {
		int error;
		// eglGetError returns the last error and resets it to EGL_SUCCESS, so the loop logs the
		// pending code and then stops.
		while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
			Log.e("GLView",
					String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}

	private void setupView(Context context, boolean translucent,
			int depthSize, int stencil) {
		if (translucent) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		// The context factory and config chooser must be installed before setRenderer, because
		// GLSurfaceView rejects them once its render thread exists.
		setEGLContextFactory(new EglContextFactory());
		// Both choices require 8 bits per channel, depth 16 and the given stencil, which both
		// constructors pass as 8.
		setEGLConfigChooser(translucent ? new EglConfigChooser(8, 8, 8, 8, // 透明
				16, stencil) : new EglConfigChooser(8, 8, 8, 8, // 不透明
				16, stencil));
		renderer = new FMGLRenderer(context, map);
		FMLog.e("GLView", "FMGLRenderer: " + context);
		setRenderer(renderer);
		// setRenderMode must follow setRenderer, since it acts on the render thread that
		// setRenderer starts. Frames are then drawn only when a redraw is requested.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public FMGLRenderer getRender() {
		return this.renderer;
	}

}
