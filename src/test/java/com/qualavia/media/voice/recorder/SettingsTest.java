/*
 * Settings activity, its preference fragment and FolderChooser are driven here as a user would
 * drive them. The recording-folder test follows one round trip: the preference starts
 * FolderChooser for a result, and the result is handed back to Settings. Outcomes are read from
 * RecorderHelper's folder path and preference stores and from .nomedia files. Preference listeners
 * are called directly, and dialogs are answered through the main looper.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

public class SettingsTest extends RecorderTestCase {

	/**
	 * The fragment sits in the activity's content view, and the test reaches its preferences
	 * through it.
	 */
	private Settings.SettingsFragment open(Settings settings) {
		return (Settings.SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void chosenFolderIsSavedShownUsedAndHidden() {
		File chosen = new File(folder, "talks");
		chosen.mkdirs();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference path = open(settings).recordingPathPref;
		// Before any choice, the summary shows the folder that the base class set up.
		assertEquals(folder.getAbsolutePath(), path.getSummary().toString());

		path.getOnPreferenceClickListener().onPreferenceClick(path);
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, request.intent).setup().get();
		ListView folders = chooser.findViewById(R.id.list_view);
		// Position 0 is always the ".." entry for going up, and subfolders follow it.
		assertEquals("..", folders.getAdapter().getItem(0));
		assertEquals("talks", folders.getAdapter().getItem(1));
		folders.performItemClick(null, 1, 1);
		chooser.findViewById(R.id.btn_done).performClick();
		assertTrue(chooser.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		Intent result = shadowOf(chooser).getResultIntent();
		// Robolectric does not pass the result back on its own, so it is handed to Settings here.
		shadowOf(settings).receiveResult(request.intent, shadowOf(chooser).getResultCode(), result);
		assertEquals(chosen.getAbsolutePath(), RecorderHelper.recordingDir);
		assertEquals(chosen.getAbsolutePath(), RecorderHelper.prefs.getString("recordingPath", null));
		assertEquals(chosen.getAbsolutePath(), path.getSummary().toString());
		assertTrue(new File(chosen, ".nomedia").exists());
	}

	@Test
	public void folderGoneMeanwhileListsOnlyUpAndMenuDoneReturnsTheFolder() {
		File gone = new File(folder, "gone");
		gone.mkdirs();
		// The request is built by hand with the two extras FolderChooser reads, so no Settings
		// activity is needed.
		Intent request = new Intent().putExtra("result_class_name", Settings.class.getName())
				.putExtra("default_folder", folder.getAbsolutePath());
		FolderChooser chooser = Robolectric.buildActivity(FolderChooser.class, request).setup().get();
		ListView folders = chooser.findViewById(R.id.list_view);
		assertEquals("gone", folders.getAdapter().getItem(1));
		// Deleted after listing, so the click reaches a folder that no longer exists.
		gone.delete();
		folders.performItemClick(null, 1, 1);
		// Only ".." is left to list.
		assertEquals(1, folders.getAdapter().getCount());
		// Going up from there brings the chooser back to folder, whose path the menu's done item
		// returns under "selected_folder".
		folders.performItemClick(null, 0, 0);

		shadowOf(chooser).clickMenuItem(R.id.done);
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(folder.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("selected_folder"));
	}

	@Test
	public void hideSwitchAddsAndRemovesNoMedia() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference hide = open(settings).findPreference("hideRecording");
		File noMedia = new File(folder, ".nomedia");
		// The listener is called as the framework would call it: true creates .nomedia in the
		// recording folder and false removes it.
		hide.getOnPreferenceChangeListener().onPreferenceChange(hide, true);
		assertTrue(noMedia.exists());
		hide.getOnPreferenceChangeListener().onPreferenceChange(hide, false);
		assertFalse(noMedia.exists());
		assertFalse(RecorderHelper.settingsPrefs.getBoolean("hideRecording", true));
	}

	@Test
	public void turningNotificationOffAsksAndNoKeepsItOn() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		CheckBoxPreference notification = (CheckBoxPreference) open(settings).findPreference("notificationStatus");
		assertTrue(notification.isChecked());
		// As the framework does: the box flips when the listener accepts the change.
		if (notification.getOnPreferenceChangeListener().onPreferenceChange(notification, false)) {
			notification.setChecked(false);
		}
		// Turning notifications off first asks, in a dialog titled with the crash warning.
		assertEquals(settings.getString(R.string.warning_crash), shadowOf(latestDialog()).getTitle().toString());
		// Answering no must put the checkbox back on and leave the stored preference true.
		clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(notification.isChecked());
		assertTrue(RecorderHelper.prefs.getBoolean("notificationStatus", false));
	}
}
