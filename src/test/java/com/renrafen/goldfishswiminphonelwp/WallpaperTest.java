/*
 * Checks the wallpaper end to end under Robolectric, driving engines through WallpaperStart's
 * helpers and observing the renderer, the service's fields, the shared preferences and the log.
 * Preferences are written with put, and each test asserts the effect right after the write
 * returns. Time passes only by idling the main looper, where frames run as posted work, and touch
 * input is built as real MotionEvents with one or two pointers.
 */
package com.renrafen.goldfishswiminphonelwp;

import static com.renrafen.goldfishswiminphonelwp.WallpaperStart.engine;
import static com.renrafen.goldfishswiminphonelwp.WallpaperStart.service;
import static com.renrafen.goldfishswiminphonelwp.WallpaperStart.shown;
import static com.renrafen.goldfishswiminphonelwp.WallpaperStart.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	static void put(String key, Object value) {
		// Booleans go in as booleans and anything else is cast to String, so only these two types
		// may be passed; commit saves before returning.
		SharedPreferences.Editor editor = service.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE).edit();
		if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
		else editor.putString(key, (String) value);
		editor.commit();
	}

	static int count(liveWallpaper.DeepEngine engine, String texName) {
		int count = 0;
		// The tests count glitters as star2 particles.
		for (Particles particle : engine.renderer.particleSystem.particles) if (particle.texName.equals(texName)) count++;
		return count;
	}

	static void frames(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	// Two fingers, ids 0 and 1, spread apart by twice spread around (160, 235).
	static MotionEvent fingers(int action, float spread) {
		PointerProperties[] properties = {new PointerProperties(), new PointerProperties()};
		PointerCoords[] coords = {new PointerCoords(), new PointerCoords()};
		for (int i = 0; i < 2; i++) {
			properties[i].id = i;
			// (i * 2 - 1) is -1 then +1: spread 100 puts the fingers at x 60 and 260.
			coords[i].x = 160 + (i * 2 - 1) * spread;
			coords[i].y = 235;
		}
		long now = SystemClock.uptimeMillis();
		// After the pointers come meta and button state 0, x and y precision 1, then device, edge
		// flags, source and flags, all 0.
		return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void startBuildsTheRendererFromThePreferences() throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		// This class sets no qualifiers, so the service sees Robolectric's default screen width.
		assertEquals(320, service.ScreenWidth);
		assertEquals(50, liveWallpaper.performanceSettings);
		assertEquals("grid", engine.renderer.objectManager.objects.get(0).texName);
		// 32 floats are 4 vertices of 8.
		assertEquals(32, engine.renderer.mmeshManager.meshes.get("planef").capacity());
	}

	@Test
	public void surfaceLoadsTexturesSizesTheSceneAndDrawsAFrame() throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		engine.onSurfaceCreated(null);
		// 1920 wide by 1080 high makes the scene landscape with fw = 1920 / 1080, about 1.78.
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080);
		// TreeSet sorts the names, so the check does not depend on asset listing order.
		assertEquals("[caustics, grid, shark1, shark2, shark3, shark4, star2]", new TreeSet<String>(TextureManager.textures.keySet()).toString());
		assertEquals(1920f / 1080f, engine.renderer.fw, 1e-6f);
		assertTrue(liveWallpaper.IS_LANDSCAPE);
		// Sizing the surface also draws one frame, which spawns the first glitter.
		assertEquals(1, count(engine, "star2"));
	}

	@Test
	public void framesComeEvery17msAndMoveTheParticles() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		Particles glitter = engine.renderer.particleSystem.particles.peek();
		// Glitters start at y -1, the bottom edge of the 2-high screen.
		assertEquals(-1f, glitter.origin.y, 1e-6f);
		frames(16);
		assertEquals(2, count(engine, "star2"));
		// Counts at 16 and 17 ms differ by one, placing the next frame on the 17th millisecond.
		frames(1);
		assertEquals(3, count(engine, "star2"));
		// That frame used dt 0.017 s: y rises from -1 to -0.983 at GLITTER_SPEED 1, and timeAlive
		// falls from 2.5 to 2.483.
		assertEquals(-1f + 0.017f * Particles.GLITTER_SPEED, glitter.origin.y, 1e-6f);
		assertEquals(2.5f - 0.017f, glitter.timeAlive, 1e-6f);
	}

	@Test
	public void everySecondMoveSpawnsThreeGlittersUnderTheFinger() throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
		// The down only starts tracking; the first move adds nothing and the second adds three.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 235));
		assertEquals(0, count(engine, "star2"));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 235));
		assertEquals(3, count(engine, "star2"));
		for (Particles glitter : engine.renderer.particleSystem.particles) {
			// Touching (160, 235) puts glitters at scene point 0, 0.
			assertEquals(0f, glitter.origin.x, 1e-6f);
			assertEquals(0f, glitter.origin.y, 1e-6f);
			assertTrue(glitter.scale.x >= 0.055f && glitter.scale.x <= 0.085f);
		}
	}

	@Test
	public void touchOffIgnoresFingersAndPinchIsClamped() throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		put("pref_touchToggle", false);
		// Two moves, enough to spawn glitters with touch on, add nothing with it off.
		for (int i = 0; i < 2; i++) engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 235));
		assertEquals(0, count(engine, "star2"));
		put("pref_touchToggle", true);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 235));
		// The pointer index 1 shifted into the action marks the second finger going down.
		engine.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1000));
		engine.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 950));
		engine.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 200));
		// Pinching far in leaves mScaleFactor at 0.5, its asserted floor.
		assertEquals(0.5f, (float) ReflectionHelpers.getField(service, "mScaleFactor"), 0);
		engine.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 1000));
		// Spreading back out stops at 1.25, the asserted ceiling.
		assertEquals(1.25f, (float) ReflectionHelpers.getField(service, "mScaleFactor"), 0);
	}

	@Test
	public void liftingTheTrackedFingerHandsTrackingToTheOther() throws Exception {
		liveWallpaper.DeepEngine engine = engine(false);
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 235));
		engine.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
		// Index 0 lifts finger id 0, the tracked one, so tracking moves to id 1.
		engine.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 100));
		assertEquals(1, (int) ReflectionHelpers.getField(service, "mActivePointerId"));
		engine.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 100));
		// Finger 0 comes back and finger 1, now tracked, lifts at index 1, so tracking returns to
		// id 0.
		engine.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100));
		assertEquals(0, (int) ReflectionHelpers.getField(service, "mActivePointerId"));
	}

	@Test
	public void homeScreenScrollPansTheBackground() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		// Step 0.25 gives five screens and 0.75 is the fourth; after one frame the pan is (0.5 -
		// 0.75) * PAN = -0.125.
		engine.onOffsetsChanged(0.75f, 0f, 0.25f, 0f, -810, 0);
		frames(17);
		assertEquals(0.75f, liveWallpaper.off_x, 0);
		assertEquals(-0.25f * ObjectManager.PAN, engine.renderer.objectManager.offsetX, 1e-6f);
	}

	@Test
	public void offsetsArePinnedInPreviewIgnoreYOnLargeScreensAndReplayOnShow() throws Exception {
		// A preview engine leaves off_x at 0 despite xOffset 0.75 and records 0.5 in lastxOffset.
		engine(true).onOffsetsChanged(0.75f, 0.5f, 0.25f, 0.5f, -810, -100);
		assertEquals(0f, liveWallpaper.off_x, 0);
		assertEquals(0.5f, service.lastxOffset, 0);
		liveWallpaper.DeepEngine engine = engine(false);
		// Before the surface is sized, yOffset 0.5 becomes off_y; after sizing to 1080 by 1920 the
		// same yOffset leaves off_y at 0.
		engine.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0.5f, -80, -100);
		assertEquals(0.5f, service.off_y, 0);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		// Pixel offsets follow width times xOffset: 320 * 0.25 = 80 before sizing, 1080 * 0.25 =
		// 270 after.
		engine.onOffsetsChanged(0.25f, 0.5f, 0.25f, 0.5f, -270, -100);
		assertEquals(0f, service.off_y, 0);
		// Clearing off_x shows that becoming visible replays the last offset received, 0.25.
		liveWallpaper.off_x = 0f;
		engine.onVisibilityChanged(true);
		assertEquals(0.25f, liveWallpaper.off_x, 0);
	}

	@Test
	public void hidingPausesAndShowingReloadsTexturesAndResumes() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		frames(17);
		engine.onVisibilityChanged(false);
		// While hidden no frames run, so the count stays at the 3 reached after showing and one 17
		// ms frame.
		frames(100);
		assertEquals(3, count(engine, "star2"));
		ShadowLog.clear();
		engine.onVisibilityChanged(true);
		frames(17);
		// Showing again draws at once and again after 17 ms, giving 5.
		assertEquals(5, count(engine, "star2"));
		// Showing again logs two engine lines, the second for the asset load, and all seven
		// textures are back.
		assertEquals(2, ShadowLog.getLogsForTag("[Ink-Engine]").size());
		assertEquals("Loading Assets", ShadowLog.getLogsForTag("[Ink-Engine]").get(1).msg);
		assertEquals(7, TextureManager.textures.size());
	}

	@Test
	public void preferenceChangesTakeEffectLive() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		Particles glitter = engine.renderer.particleSystem.particles.peek();
		// The new colour reaches a glitter already alive, not only new ones.
		put("pref_starcolor", "1 0 0 1");
		assertEquals(0f, glitter.color.y, 0);
		put("pref_touchRandom", false);
		frames(17);
		// With touchRandom off, the 17 ms frame adds no glitter, where it otherwise reaches 3.
		assertEquals(2, count(engine, "star2"));
	}

	@Test
	public void eachPreferenceValueSetsItsSettingAndOthersAreIgnored() throws Exception {
		engine(false);
		// Each row is key, value, expected setting; each unknown value ("Turbo", "Never", "Huge")
		// follows the value whose setting it must keep, so any change it made would show.
		Object[][] cases = {
			{"pref_performance", "Balanced", 75}, {"pref_performance", "PowerSave", 100}, {"pref_performance", "MaxPerformance", 50},
			{"pref_performance", "Turbo", 50},
			{"pref_physics_rotation", "Slow", 100}, {"pref_physics_rotation", "Fast", 35}, {"pref_physics_rotation", "Medium", 50},
			{"pref_physics_rotation", "Never", 50},
			{"pref_physics_coresize", "Small", 4500}, {"pref_physics_coresize", "Large", 7000}, {"pref_physics_coresize", "Medium", 5500},
			{"pref_physics_coresize", "Huge", 5500},
		};
		for (Object[] c : cases) {
			put((String) c[0], c[1]);
			int setting = c[0].equals("pref_performance") ? liveWallpaper.performanceSettings
				: c[0].equals("pref_physics_rotation") ? liveWallpaper.frequencyGlitter : liveWallpaper.glitterSizeMin;
			assertEquals(c[0] + " " + c[1], c[2], setting);
		}
		put("pref_touchToggle", false);
		put("pref_touchRandom", false);
		assertFalse(liveWallpaper.touchToggle || liveWallpaper.randomToggle);
		put("pref_starcolor", "0.5 0.25 1 0.75");
		// A three-number colour is ignored, leaving the four values set just before.
		put("pref_starcolor", "1 0 0");
		// Floats print as 1.0, hence that form in the expected text.
		assertEquals("0.5 0.25 1.0 0.75", service.pref_starColor.x + " " + service.pref_starColor.y + " " + service.pref_starColor.z + " " + service.pref_starColor.w);
	}

	@Test
	public void particlesMoveByTheirDirectionAndEndWhenTheirTimeIsUp() throws Exception {
		liveWallpaper.DeepRenderer renderer = engine(false).renderer;
		int[] directions = {0, 1, 3, 5, 6};
		float[][] moved = {{0, -Particles.GLITTER_SPEED}, {0, Particles.GLITTER_SPEED}, {Particles.CAUSTICS_SPEED, 0}, {Particles.FISH_SPEED, 0}, {-Particles.FISH_SPEED, 0}};
		for (int direction : directions) renderer.createParticle2(160, 235, 0.05f, direction, 1.5f, true);
		// dt 1 makes each displacement equal its speed; update reads neither fw, fh nor density.
		renderer.particleSystem.update(1f, 1f, 1f, null);
		// The queue iterates in insertion order, matching the rows of moved.
		Iterator<Particles> particles = renderer.particleSystem.particles.iterator();
		for (float[] expected : moved) {
			Particles particle = particles.next();
			assertEquals(expected[0], particle.origin.x, 1e-6f);
			assertEquals(expected[1], particle.origin.y, 1e-6f);
		}
		renderer.particleSystem.update(0.5f, 1f, 1f, null);
		// Another 0.5 s brings every timeAlive to zero or below, so all five are dropped.
		assertTrue(renderer.particleSystem.particles.isEmpty());
	}

	@Test
	public void globalTimeCountsFromItsReset() {
		GlobalTime.updateTime();
		SystemClock.sleep(1000);
		// The second before the reset must not count, only the 200 ms after it.
		GlobalTime.reset();
		SystemClock.sleep(200);
		GlobalTime.updateTime();
		assertEquals(0.2f, GlobalTime.sTimeDelta, 1e-6f);
	}

	@Test
	public void theGridIsRebuiltOnlyWhenFlaggedAndNeverStacks() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		sObject grid = engine.renderer.objectManager.objects.get(0);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1920, 1080);
		// Resizing to landscape keeps the same grid object.
		assertSame(grid, engine.renderer.objectManager.objects.get(0));
		put("pref_performance", "Balanced");
		assertEquals(1, engine.renderer.objectManager.objects.size());
		// A performance change replaces the grid, and the list still holds one object.
		assertNotSame(grid, engine.renderer.objectManager.objects.get(0));
	}

	@Test
	public void destroyEndsFramesAndPreferenceListening() throws Exception {
		liveWallpaper.DeepEngine engine = shown(1080, 1920);
		liveWallpaper.DeepRenderer renderer = engine.renderer;
		engine.onDestroy();
		assertNull(engine.renderer);
		// No draw callback is left pending on the handler after destroy.
		assertFalse(renderer.draw_handler.hasCallbacks(ReflectionHelpers.getField(renderer, "draw_run")));
		service.reloadAssets = false;
		put("pref_performance", "PowerSave");
		// The flag stays cleared after a preference change, showing nothing is listening any more.
		assertFalse(service.reloadAssets);
	}
}
