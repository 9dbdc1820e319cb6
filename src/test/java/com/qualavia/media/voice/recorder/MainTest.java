/*
 * Checks the launcher screen with Robolectric. The tests cover a full record-and-stop cycle with
 * the level meter, each menu row opening its screen, theme 7 changing the background and bar, the
 * "do not show" choice on the exit prompt, and the rate button followed by the "more apps" message
 * on later exits. passTime advances the main looper so Main's refresher runs.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainTest extends RecorderTestCase {

	/**
	 * Advances the main looper by 100 ms, one REFRESH_MS, so Main's refresher runs once.
	 */
	private static void passTime() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void recordButtonStartsShowsTheLevelAndStops() throws Exception {
		loudMicrophone();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Button record = main.findViewById(R.id.btn_record);
		VerticalProgressBar level = main.findViewById(R.id.level_bar);

		record.performClick();
		// deliverServiceIntent hands the started intent to the service; the first tap must ask for
		// a start.
		assertTrue(deliverServiceIntent().getBooleanExtra("start", false));
		// The recorder reads on its own thread, so time keeps advancing until its peak, expected
		// to be 20000 with this input, reaches the meter.
		waitFor(() -> {
			passTime();
			return level.getProgress() == 20000;
		});
		assertEquals(main.getString(R.string.stop), record.getText().toString());

		record.performClick();
		assertFalse(deliverServiceIntent().getBooleanExtra("start", true));
		// Waits for the background stop to finish, then runs one more refresh so the button and
		// the meter, reset to 0, catch up.
		waitFor(() -> !RecordingService.stopping);
		passTime();
		assertEquals(main.getString(R.string.record), record.getText().toString());
		assertEquals(0, level.getProgress());
	}

	@Test
	public void menuRowsOpenTheirScreensAndThemeSevenIsLight() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView menu = main.findViewById(R.id.menu_list);
		Class<?>[] screens = { PlayMedia.class, ShowMemoryStatusActivity.class, Settings.class };
		for (int i = 0; i < screens.length; i++) {
			// Rows 0 to 2 each start their own screen; row 3 opens the theme picker dialog
			// instead.
			menu.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		menu.performItemClick(null, 3, 3);
		// Theme 7 is saved as the string "7" and brings the textured background and the light bar.
		shadowOf(latestDialog()).clickOnItem(7);
		assertEquals("7", RecorderHelper.prefs.getString("savedTheme", null));
		assertEquals(R.drawable.repeating_background_texture, background(main.findViewById(R.id.mainLayout)));
		assertEquals(R.drawable.light_bar, barBackground(main));
	}

	@Test
	public void doNotShowTurnsTheExitPromptOff() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onBackPressed();
		assertEquals(main.getString(R.string.exit_message), shadowOf(latestDialog()).getMessage().toString());
		// The negative button is the "do not show" choice: it stores exitPrompt as false and still
		// finishes the screen.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(RecorderHelper.settingsPrefs.getBoolean("exitPrompt", true));
		assertTrue(main.isFinishing());

		Main next = Robolectric.buildActivity(Main.class).setup().get();
		int shown = ShadowDialog.getShownDialogs().size();
		next.onBackPressed();
		assertTrue(next.isFinishing());
		// An unchanged dialog count shows the prompt was skipped on the next back press.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void rateMeOpensTheStoreAndLaterExitsOfferMoreApps() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.onBackPressed();
		// The neutral button opens the app's store page and finishes the screen; the next exit
		// shows the "more apps" message instead.
		clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.qualavia.media.voice.recorder",
				store.getDataString());
		assertTrue(main.isFinishing());

		Main next = Robolectric.buildActivity(Main.class).setup().get();
		next.onBackPressed();
		assertEquals(next.getString(R.string.exit_message_more_app), shadowOf(latestDialog()).getMessage().toString());
	}
}
