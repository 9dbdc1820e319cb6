package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Starts the app as the host does: the Application, then the launcher activity the manifest
 * names. It prints what the main screen shows (the README's start command runs this).
 */
public class StartTest extends RecorderTestCase {

	@Test
	public void launcherShowsMainWithMenuAndTheme() throws Exception {
		assertEquals(VoiceRecorderApplication.class, RuntimeEnvironment.getApplication().getClass());
		assertEquals("fonts/seguisb.ttf", CalligraphyConfig.get().getFontPath());

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launched = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(Main.class, launched.getClass());
		Main main = (Main) launched;

		ListAdapter menu = ((ListView) main.findViewById(R.id.menu_list)).getAdapter();
		assertEquals(4, menu.getCount());
		// Theme 5, the default: red bar and background.
		assertEquals(R.drawable.red_back, background(main.findViewById(R.id.mainLayout)));
		assertEquals(R.drawable.red_2, barBackground(main));

		System.out.println("Main screen: " + main.getSupportActionBar().getTitle() + " | button: "
				+ ((TextView) main.findViewById(R.id.btn_record)).getText());
		for (int i = 0; i < menu.getCount(); i++) {
			System.out.println("  menu: " + ((com.qualavia.media.voice.adapter.MenuItem) menu.getItem(i)).getLabel());
		}
	}
}
