/*
 * Measures frame time from uptime milliseconds; reset restarts the count without touching
 * sTimeDelta.
 */
package com.renrafen.goldfishswiminphonelwp;

import android.os.SystemClock;

public class GlobalTime {
	// Seconds between the last two calls of updateTime().
	public static float sTimeDelta = 0.0f;
	static long sLastTime = SystemClock.uptimeMillis();

	public static void updateTime() {
		long now = SystemClock.uptimeMillis();
		// Calls at 1000 and 1017 ms give 0.017 seconds.
		sTimeDelta = (now - sLastTime) / 1000.0f;
		sLastTime = now;
	}

	public static void reset() {
		sLastTime = SystemClock.uptimeMillis();
	}
}
