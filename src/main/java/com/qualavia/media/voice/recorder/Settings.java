/*
 * Hosts a preference screen for the recording folder, for hiding recordings from the media scanner
 * and for the notification status. onCreate builds a RecorderHelper and the nested fragment. When
 * the folder preference is tapped, the fragment starts a folder chooser through the activity with
 * request code 0. onActivityResult then takes the chosen path, updates the preference summary and
 * the static RecorderHelper.recordingDir, and stores the path. Values are read from
 * RecorderHelper's static prefs and settingsPrefs and written through prefsEditor and
 * settingsEditor; the static helper field is shared by the activity and the fragment's listeners.
 */
package com.qualavia.media.voice.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.widget.Toast;

public class Settings extends AppCompatActivity {

	/**
	 * Kept so onActivityResult can reach the folder preference; assigned in onCreate before the
	 * fragment is committed.
	 */
	private SettingsFragment settingsFragment;
		/**
		 * Static so the listeners of the static nested fragment can reach it; replaced on every
		 * onCreate.
		 */
		private static RecorderHelper helper;
		
		@Override
		protected void attachBaseContext(Context newBase) {
			// Wraps the base context so Calligraphy's configured fonts apply to views inflated for
			// this activity.
			super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			// Code 0 is the only request this screen starts (the folder chooser); every other code
			// just falls through to super.
			switch (requestCode) {
			case 0:
				if (data != null) {
					String returnFolderPath = data.getStringExtra("selected_folder");
					// A missing or empty path leaves the current folder, its summary and the
					// stored value untouched.
					if (returnFolderPath != null && returnFolderPath.length() > 0) {
						if (settingsFragment.recordingPathPref != null) {
							settingsFragment.recordingPathPref.setSummary(returnFolderPath);
						}
						// Updates the in-memory folder the rest of the app reads as well as the
						// stored value; commit writes synchronously.
						RecorderHelper.recordingDir = returnFolderPath;
						RecorderHelper.prefsEditor.putString("recordingPath", RecorderHelper.recordingDir)
								.commit();
						
						// The default is true, so a new folder is hidden even if the key was never
						// written. Any failure is ignored and the folder choice still stands.
						if (RecorderHelper.settingsPrefs.getBoolean("hideRecording", true)) {
							// Hide the folder immediately from media scanner.
							try {
								helper.hideFolderFromMedia(this);
							} catch (Exception ignored) {}
						}
					}
				}
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			try {
				helper = new RecorderHelper(this);
				settingsFragment = new SettingsFragment();
				// The fragment replaces the whole content area, so no layout is set for this
				// activity.
				getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();
				final ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					actionBar.setDisplayHomeAsUpEnabled(true);
					actionBar.setHomeButtonEnabled(true);
					RecorderHelper.applyActionBarTheme(Settings.this, actionBar);
				}
			} catch (Exception e) {
				// Any failure during setup is only shown as a toast with the exception message.
				Toast.makeText(Settings.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			}
			// Returns true for every item, so items other than home are consumed with no action.
			return true;
		}

		public static class SettingsFragment extends PreferenceFragment {

			/**
			 * Public so Settings.onActivityResult can set its summary; null until this fragment's
			 * onCreate has run.
			 */
			public Preference recordingPathPref;
			private Settings settingsActivity;

			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				addPreferencesFromResource(R.xml.settings);
				// The cast requires the fragment to be hosted by Settings.
				settingsActivity = (Settings) getActivity();
				recordingPathPref = findPreference("recordingPath");
				// Falls back to the current RecorderHelper.recordingDir when no path has been
				// stored yet.
				String filePath = RecorderHelper.prefs.getString("recordingPath", RecorderHelper.recordingDir);
				recordingPathPref.setSummary(filePath);

				recordingPathPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						// The chooser is opened at the current folder and started from the
						// activity rather than the fragment, so its result reaches
						// Settings.onActivityResult with code 0.
						Intent intent = new Intent(settingsActivity, FolderChooser.class);
						intent.putExtra("result_class_name", Settings.class.getName());
						intent.putExtra("default_folder", RecorderHelper.recordingDir);
						settingsActivity.startActivityForResult(intent, 0);

						return true;
					}
				});

				CheckBoxPreference hideRecordingPref = (CheckBoxPreference) findPreference("hideRecording");

				hideRecordingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if ((Boolean) newValue) {

							try {
								// Hide folder from Media scanner.
								helper.hideFolderFromMedia(settingsActivity);
								// The flag is stored only after hiding succeeded; on failure the
								// catch returns false and nothing is written.
								RecorderHelper.settingsEditor.putBoolean("hideRecording", true).commit();
							} catch (Exception e) {
								Toast.makeText(settingsActivity, getString(R.string.error_occurred) + e.getMessage(),
										Toast.LENGTH_LONG).show();
								// The box stays unchecked, as the folder is still shown.
								return false;
							}
						} else {

							// Show recordings in media scanner.
							helper.showFolderInMedia(settingsActivity);
							RecorderHelper.settingsEditor.putBoolean("hideRecording", false).commit();
						}
						return true;
					}
				});
				// Final so the dialog's button and cancel listeners can re-check the box.
				final CheckBoxPreference notificationPref = (CheckBoxPreference) findPreference("notificationStatus");
				notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if ((Boolean) newValue) {
							// Turning the notification on needs no confirmation and is stored at
							// once.
							RecorderHelper.prefsEditor.putBoolean("notificationStatus", true).commit();
							Toast.makeText(settingsActivity, getString(R.string.notification_enabled),
									Toast.LENGTH_LONG).show();
						} else {
							// Ask the user to confirm before disabling the notification.
							DialogInterface.OnClickListener dialogOkClickListener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										try {
											RecorderHelper.prefsEditor.putBoolean("notificationStatus", false)
													.commit();
											Toast.makeText(settingsActivity,
													getString(R.string.notification_disabled), Toast.LENGTH_LONG)
													.show();

										} catch (Exception ignored) {

										}
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										// "No" re-checks the box and stores true again, undoing
										// the flip that returning true allowed.
										notificationPref.setChecked(true);
										RecorderHelper.prefsEditor.putBoolean("notificationStatus", true).commit();
										break;
									}
								}
							};

							// The Theme_Dim wrapper styles the confirmation dialog.
							new AlertDialog.Builder(new ContextThemeWrapper(settingsActivity, R.style.Theme_Dim))
									.setTitle(getString(R.string.warning_crash))
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.crash_message))
									.setPositiveButton(getString(R.string.yes), dialogOkClickListener)
									.setNegativeButton(getString(R.string.no), dialogOkClickListener)
									// Back or a tap outside keeps the notification on, as "No" does.
									.setOnCancelListener(new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface dialog) {
											// Only re-checks the box; unlike the "No" button,
											// nothing is committed through prefsEditor here.
											notificationPref.setChecked(true);
										}
									}).show();

						}
						// Always true, so the checkbox flips immediately. The negative button
						// and cancelling revert it.
						return true;
					}
				});
			}
		}
}
