/*
 * Starts a dedicated render thread each time a SurfaceTexture becomes available. Callers and the
 * UI thread reach that thread only through lock-guarded fields: the event queue, the render and
 * resize flags and the surface size, with a notify after each change. The thread waits until one
 * of these changes, snapshots them under the lock, then runs events, resizes and draws outside it.
 * When the surface is destroyed, the thread is stopped and joined, and it releases its EGL state.
 */
package com.norbetor.android.map;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import java.util.ArrayList;

/**
 * FMTextureView使用的绘制视图：在自己的GL线程中用{@link FMGLRenderer}绘制到TextureView，
 * 与GLSurfaceView一样提供queueEvent与requestRender（按需绘制）。
 */
public class FMGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	private final FMGLRenderer renderer;
	/**
	 * Guards eventQueue, the flag and size fields, and GLThread.exit; writers call notifyAll so
	 * that a waiting GL thread wakes up.
	 */
	private final Object lock = new Object();
	private final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
	private boolean renderRequested;
	private boolean sizeChanged;
	private int surfaceWidth;
	private int surfaceHeight;
	private GLThread glThread;

	public FMGLTextureView(Context context, FMMap map) {
		super(context);
		renderer = new FMGLRenderer(context, map);
		setSurfaceTextureListener(this);
	}

	/**
	 * 在GL线程中执行runnable
	 */
	public void queueEvent(Runnable r) {
		// Events queued before any surface exists stay in the list until a GL thread starts and
		// drains them.
		synchronized (lock) {
			eventQueue.add(r);
			lock.notifyAll();
		}
	}

	/**
	 * 请求绘制一帧
	 */
	public void requestRender() {
		synchronized (lock) {
			renderRequested = true;
			lock.notifyAll();
		}
	}

	public FMGLRenderer getRender() {
		return renderer;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Both flags are set so that the first loop pass calls onSurfaceChanged and draws once; no
		// notify is needed because the thread only starts after this block.
		synchronized (lock) {
			surfaceWidth = width;
			surfaceHeight = height;
			sizeChanged = true;
			renderRequested = true;
		}
		// Each surface gets a new thread with its own EGL helper; onSurfaceTextureDestroyed ends
		// it.
		glThread = new GLThread(surface);
		glThread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		synchronized (lock) {
			surfaceWidth = width;
			surfaceHeight = height;
			sizeChanged = true;
			renderRequested = true;
			lock.notifyAll();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// finish joins, so the UI thread blocks until the GL thread has released its EGL surface
		// and context.
		if (glThread != null) {
			glThread.finish();
			glThread = null;
		}
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	private class GLThread extends Thread {
		private final SurfaceTexture surfaceTexture;
		private final FMIEglHelper eglHelper = new FMEglHelper();
		/**
		 * Written under lock by finish and read under lock by run.
		 */
		private boolean exit;

		GLThread(SurfaceTexture surfaceTexture) {
			super("FMGLTextureView");
			this.surfaceTexture = surfaceTexture;
		}

		void finish() {
			synchronized (lock) {
				exit = true;
				lock.notifyAll();
			}
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			// Context, surface and renderer setup all happen on this thread, because the context
			// becomes current on the thread that calls createSurface.
			eglHelper.start(null);
			eglHelper.createSurface(surfaceTexture);
			renderer.onSurfaceCreated(null, null);
			try {
				while (true) {
					ArrayList<Runnable> events;
					boolean draw;
					boolean resize;
					int width, height;
					synchronized (lock) {
						// Waits until there is work or an exit request; a spurious wakeup simply
						// loops back into the wait.
						while (!exit && eventQueue.isEmpty() && !renderRequested && !sizeChanged) {
							lock.wait();
						}
						// Exit takes priority: pending events and a requested frame are dropped.
						if (exit) {
							return;
						}
						// The queue is copied and cleared inside the lock, so events run without
						// holding it and callers can keep queueing in the meantime.
						events = new ArrayList<Runnable>(eventQueue);
						eventQueue.clear();
						draw = renderRequested;
						resize = sizeChanged;
						renderRequested = false;
						sizeChanged = false;
						width = surfaceWidth;
						height = surfaceHeight;
					}
					for (Runnable event : events) {
						event.run();
					}
					// Resize comes before draw, so a frame that follows a size change uses the new
					// size.
					if (resize) {
						renderer.onSurfaceChanged(null, width, height);
					}
					if (draw) {
						renderer.onDrawFrame(null);
						eglHelper.swap();
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} finally {
				// Reached on both return and interrupt; the surface is released before the context
				// and display.
				eglHelper.destroySurface();
				eglHelper.finish();
			}
		}
	}
}
