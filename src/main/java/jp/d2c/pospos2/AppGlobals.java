/*
 * Holds process-wide static state for the game: the screen size in pixels, the number of chip
 * slots, default scale factors and the current activity. readDisplayMetrics fills the screen size
 * from a Display. Both readDisplayMetrics and log write through Logger only when Android reports
 * the tag loggable at VERBOSE, so ordinary runs emit nothing.
 */
package jp.d2c.pospos2;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import jp.d2c.log.Logger;

public class AppGlobals {
	/**
	 * Zero until readDisplayMetrics has run.
	 */
	public static int screenWidth, screenHeight;
	public static int chipCount = 20;
	public static float scaleX = 0.003125f, scaleY = 0.003125f;
	public static Activity activity = null;

	public static void readDisplayMetrics(Display display) {
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		
		if (Log.isLoggable("Global", Log.VERBOSE)) {
			Logger.logInfo("xdpi", String.valueOf(metrics.xdpi));
			Logger.logInfo("ydpi", String.valueOf(metrics.ydpi));
			Logger.logInfo("widthPixels", String.valueOf(metrics.widthPixels));
		}
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		if (Log.isLoggable("Global", Log.VERBOSE)) {
			Logger.logInfo("heightPixels", String.valueOf(metrics.heightPixels));
			Logger.logInfo("density", String.valueOf(metrics.density));
			Logger.logInfo("scaledDensity", String.valueOf(metrics.scaledDensity));
	
			Logger.logInfo("width", String.valueOf(display.getWidth()));
			Logger.logInfo("height", String.valueOf(display.getHeight()));
			Logger.logInfo("orientation", String.valueOf(display.getOrientation()));
			Logger.logInfo("refreshRate", String.valueOf(display.getRefreshRate()));
			Logger.logInfo("pixelFormat", String.valueOf(display.getPixelFormat()));
		}
	}

	public static void debugLog(String msg) {
		// No-op.
	}

	/**
	 * Unlike debugLog, this forwards to Logger, but only when the given tag is loggable at
	 * VERBOSE.
	 */
	public static void log(String tag, String msg) {
		if (Log.isLoggable(tag, Log.VERBOSE)) {
			Logger.logInfo(tag, msg);
		}
	}
}
