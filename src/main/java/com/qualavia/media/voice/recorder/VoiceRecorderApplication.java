package com.qualavia.media.voice.recorder;

import android.app.Application;

/*
 * This class extends from default Application class and
 * defines methods to manage global state.
 */
public class VoiceRecorderApplication extends Application {

	// Stores whether application is initialized or not.
	private static boolean initialized = false;

	/**
	 * @return {@code true} if the app has been initialized.
	 */
	public static boolean getInitialized() {
		// Process-wide flag that starts false in every new process.
		return initialized;
	}

	/**
	 * Records that app has been initialized.
	 */
	public static void markInitialized() {
		initialized = true;
	}

	/**
	 * Clears the "has been initialized" mark.
	 */
	public static void clearInitialized() {
		initialized = false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A helper is built once at process start. Failures here and in the font setup are
			// ignored so the app still launches.
			new RecorderHelper(this);
			// Set up the default font.
			uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
					.setDefaultFontPath("fonts/seguisb.ttf")
					.setFontAttrId(R.attr.fontPath)
					.build());
		} catch (Exception ignored) {

		}
	}
}
