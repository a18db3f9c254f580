/*
 * Immutable holder for an EGL14 context; FMEglHelper.start returns one and also accepts one as the
 * context to share resources with.
 */
package com.norbetor.android.map;

import android.opengl.EGLContext;

/**
 * EGL上下文的包装，供{@link FMIEglHelper#start(FMEglContextWrapper)}共享上下文
 */
public class FMEglContextWrapper {

	private final EGLContext eglContext;

	public FMEglContextWrapper(EGLContext eglContext) {
		this.eglContext = eglContext;
	}

	public EGLContext getEglContext() {
		return eglContext;
	}
}
