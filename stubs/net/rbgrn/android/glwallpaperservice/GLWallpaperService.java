/*
 * Stand-in for the GLWallpaperService library, which no package registry serves: only what
 * liveWallpaper calls. It has no GL thread and no EGL; the renderer runs on the caller's thread
 * and is handed null for GL10 and EGLConfig.
 */
package net.rbgrn.android.glwallpaperservice;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLWallpaperService extends WallpaperService {
	public class GLEngine extends Engine {
		public static final int RENDERMODE_WHEN_DIRTY = 0;
		private Renderer mRenderer;
		private boolean mHasSurface = false;
		private boolean mPaused = false;

		public void setRenderer(Renderer renderer) {
			mRenderer = renderer;
		}

		// Frames are drawn only on request, the one mode liveWallpaper uses.
		public void setRenderMode(int renderMode) {
		}

		public void requestRender() {
			if (mHasSurface && !mPaused) mRenderer.onDrawFrame(null);
		}

		public void onResume() {
			mPaused = false;
			requestRender();
		}

		public void onPause() {
			mPaused = true;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			mRenderer.onSurfaceCreated(null, null);
			mHasSurface = true;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			mRenderer.onSurfaceChanged(null, width, height);
			requestRender();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHasSurface = false;
		}
	}

	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}
}
