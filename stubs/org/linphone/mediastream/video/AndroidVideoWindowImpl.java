/*
 * Stand-in for linphone's org.linphone.mediastream.video.AndroidVideoWindowImpl (linphone 3.x is not
 * served): watches the remote video and the preview surface and tells its listener when each is
 * ready or gone.
 */
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AndroidVideoWindowImpl {

	public interface VideoWindowListener {
		void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

		void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

		void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
	}

	private final SurfaceView renderingView;
	private final SurfaceView previewView;
	private VideoWindowListener listener;
	private SurfaceHolder.Callback renderingCallback;
	private SurfaceHolder.Callback previewCallback;

	public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface) {
		renderingView = renderingSurface;
		previewView = previewSurface;
	}

	public void setListener(VideoWindowListener l) {
		listener = l;
	}

	public void init() {
		renderingCallback = new Watcher(true);
		previewCallback = new Watcher(false);
		renderingView.getHolder().addCallback(renderingCallback);
		previewView.getHolder().addCallback(previewCallback);
	}

	public void release() {
		renderingView.getHolder().removeCallback(renderingCallback);
		previewView.getHolder().removeCallback(previewCallback);
	}

	private class Watcher implements SurfaceHolder.Callback {
		private final boolean rendering;

		Watcher(boolean rendering) {
			this.rendering = rendering;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			if (listener == null) return;
			if (rendering) listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, renderingView);
			else listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, previewView);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (listener == null) return;
			if (rendering) listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
			else listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
		}
	}
}
