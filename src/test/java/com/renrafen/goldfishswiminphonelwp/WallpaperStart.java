/*
 * Runs the wallpaper service under Robolectric for ten simulated seconds and prints, each second,
 * where each object stands after panning, how many particles of each texture are alive, and the
 * horizontal offset. Its static helpers, which WallpaperTest reuses, create the service and an
 * engine, set the engine's preview flag through reflection, and bring a surface up to visible. A
 * finger swipe happens in second 2 and a home-screen scroll in second 4, so their effects show in
 * the lines printed from then on.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sun.misc.Unsafe;

// Starts the wallpaper as Android's wallpaper host would, with Robolectric in Android's place:
// mvn test -Dtest=WallpaperStart
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1080dp-h1920dp")
public class WallpaperStart {
	/**
	 * Replaced by each engine call, so helpers and tests read the most recently created service.
	 */
	static liveWallpaper service;

	// The system's attach: what Engine.isPreview() reads.
	static void attach(WallpaperService.Engine engine, boolean preview) throws Exception {
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance makes the wrapper without running its constructor; only mIsPreview is
		// then set on it.
		Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
	}

	static liveWallpaper.DeepEngine engine(boolean preview) throws Exception {
		service = Robolectric.setupService(liveWallpaper.class);
		liveWallpaper.DeepEngine engine = (liveWallpaper.DeepEngine) service.onCreateEngine();
		attach(engine, preview);
		return engine;
	}

	// Creates the surface, sizes it and shows it, which draws the first frames.
	static liveWallpaper.DeepEngine shown(int width, int height) throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
		return engine;
	}

	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		for (int second = 1; second <= 10; second++) {
			if (second == 2) {
				engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 900));
				// Eighteen moves 50 pixels apart sweep the finger from x 150 to 1000.
				for (int x = 150; x <= 1000; x += 50) engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, x, 900));
				engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 1000, 900));
			}
			if (second == 4) {
				// Five steps scroll xOffset from 0.55 to 0.75, each pixel offset being minus 1080
				// times that offset, e.g. -594 for 0.55 and -810 for 0.75.
				for (int step = 1; step <= 5; step++) engine.onOffsetsChanged(0.5f + step * 0.05f, 0f, 0.25f, 0f, -540 - step * 54, 0);
			}
			// Runs one simulated second of posted main-looper work, which is where the frames come
			// from.
			ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			TreeMap<String, Integer> particles = new TreeMap<String, Integer>();
			// A TreeMap keeps texture names sorted, so lines compare between runs.
			for (Particles particle : engine.renderer.particleSystem.particles) particles.merge(particle.texName, 1, Integer::sum);
			StringBuilder objects = new StringBuilder();
			for (sObject object : engine.renderer.objectManager.objects) objects.append(object.targetName).append(" at x ").append(object.origin.x + engine.renderer.objectManager.offsetX).append(' ');
			System.out.println("second " + second + ": objects " + objects + "; particles " + particles + "; off_x " + liveWallpaper.off_x);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}
}
