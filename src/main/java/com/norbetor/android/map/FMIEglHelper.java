/*
 * Declares, without implementing, how a context is started, a surface created, swapped and
 * destroyed, and work finished.
 */
package com.norbetor.android.map;

public interface FMIEglHelper {

	public FMEglContextWrapper start(FMEglContextWrapper eglContext);

	public boolean createSurface(Object surface);

	public int swap();

	public void destroySurface();

	public void finish();

	public void setPresentationTime(long nsecs);
}
