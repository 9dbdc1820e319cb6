/*
 * Shows storage figures for the recording folder: the total space, the folder's size, the free
 * space and the number of recordings. It also offers deleting every WAV and MP3 recording, opening
 * a screen to choose which to delete, and a banner ad. onCreate inflates the layout, creates the
 * RecorderHelper, sets fonts and starts the ad. onResume refreshes the figures and the action bar
 * styling each time the screen returns, so changes made on the delete screen show up. Deleting all
 * asks for confirmation, then a worker thread removes the files and posts a refresh and the
 * progress dismissal back to the UI thread.
 */
package com.qualavia.media.voice.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

/*
 * This class displays memory usage of folder, free space available in internal/external sdcard.
 */
public class ShowMemoryStatusActivity extends AppCompatActivity {

	/**
	 * Null until loadAd finds the view; the lifecycle methods check for null before using it.
	 */
	private AdView adView;
	/**
	 * Supplies the size, free space and count strings and owns the progress dialog; created in
	 * onCreate.
	 */
	private RecorderHelper memoryHelper;
	private ActionBar actionBar;
	private RelativeLayout memoryLayout;

	private void loadAd() {
		try {
			// Look up the AdView as a resource and load a request.
			adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			AdListener adListener = new AdListener() {

				@Override
				public void onAdLoaded() {
					// The ad view is made visible only once an ad has actually loaded.
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}

			};

			adView.setAdListener(adListener);
			adView.loadAd(adRequest);
		} catch (Exception e) {
			// Failures are only logged, so the screen works without an ad.
			e.printStackTrace();
		}
	}

	// Fill the memory views with info.
	private void refreshMemoryStats() {

		try {
			final TextView totalMemoryView = (TextView) findViewById(R.id.total_memory);
			final TextView usedMemoryView = (TextView) findViewById(R.id.used_memory);
			final TextView freeMemoryView = (TextView) findViewById(R.id.free_memory);
			final TextView nosOfRecordingsView = (TextView) findViewById(R.id.no_of_recordings);

			final TextView totalMemorytextView = (TextView) findViewById(R.id.total_memory_text);
			final TextView usedMemorytextView = (TextView) findViewById(R.id.used_memory_text);
			final TextView freeMemorytextView = (TextView) findViewById(R.id.free_memory_text);
			final TextView nosOfRecordingstextView = (TextView) findViewById(R.id.no_of_recordings_text);

			// The theme is stored as a string; theme 7 gets black text and every other value
			// white. A non-numeric value throws here, and the catch below leaves the figures
			// unset.
			final int theme = Integer.parseInt(RecorderHelper.prefs.getString("savedTheme", "1"));
			if (theme == 7) {
				totalMemoryView.setTextColor(Color.BLACK);
				usedMemoryView.setTextColor(Color.BLACK);
				freeMemoryView.setTextColor(Color.BLACK);
				nosOfRecordingsView.setTextColor(Color.BLACK);
				totalMemorytextView.setTextColor(Color.BLACK);
				usedMemorytextView.setTextColor(Color.BLACK);
				freeMemorytextView.setTextColor(Color.BLACK);
				nosOfRecordingstextView.setTextColor(Color.BLACK);
			} else {
				totalMemoryView.setTextColor(Color.WHITE);
				usedMemoryView.setTextColor(Color.WHITE);
				freeMemoryView.setTextColor(Color.WHITE);
				nosOfRecordingsView.setTextColor(Color.WHITE);
				totalMemorytextView.setTextColor(Color.WHITE);
				usedMemorytextView.setTextColor(Color.WHITE);
				freeMemorytextView.setTextColor(Color.WHITE);
				nosOfRecordingstextView.setTextColor(Color.WHITE);
			}
			// Each figure comes from memoryHelper as text for the current
			// RecorderHelper.recordingDir.
			totalMemoryView.setText(memoryHelper.getTotalSpace());
			usedMemoryView.setText(memoryHelper.getFolderSizeText());
			freeMemoryView.setText(memoryHelper.getFreeSpace());
			nosOfRecordingsView.setText(memoryHelper.countRecordings());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the delete worker thread. It creates the folder if it is missing, then deletes only
	 * the top-level files whose extension is wav or mp3 in any case. For example, "a.MP3" is
	 * removed, while "notes.txt" and subfolders are kept.
	 */
	private void deleteRecordingFiles() {
		// Get all files in recording directory and loop through them and delete them

		File dirFiles = new File(RecorderHelper.recordingDir);
		// check that the directory is there
		if (!dirFiles.exists()) {
			// create the directory if it is missing
			dirFiles.mkdir();
		}
		// get a list of files if not a directory, it will be null
		File[] fileList = dirFiles.listFiles();
		for (File file : fileList) {
			if (file.isFile()) {
				// FilenameUtils.getExtension returns the text after the last dot, or an empty
				// string when there is none, which matches neither extension.
				String ext = org.apache.commons.io.FilenameUtils.getExtension(file.toString());
				if (ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("mp3")) {
					// Warning, this will delete all the files in the recording path
					file.delete();
				}
			}
		}
	}

	/**
	 * Needs the layout set first, since every view is looked up by id; the font is loaded from
	 * assets on each call.
	 */
	public void applyTypefaces() {
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Bold.ttf");
		TextView totalMemorytextView = (TextView) findViewById(R.id.total_memory_text);
		totalMemorytextView.setTypeface(typeface, Typeface.NORMAL);

		TextView usedMemorytextView = (TextView) findViewById(R.id.used_memory_text);
		usedMemorytextView.setTypeface(typeface, Typeface.NORMAL);

		TextView freeMemorytextView = (TextView) findViewById(R.id.free_memory_text);
		freeMemorytextView.setTypeface(typeface, Typeface.NORMAL);

		TextView nosOfRecordingstextView = (TextView) findViewById(R.id.no_of_recordings_text);
		nosOfRecordingstextView.setTypeface(typeface, Typeface.NORMAL);

		TextView totalMemoryView = (TextView) findViewById(R.id.total_memory);
		// The total memory value is the only text set bold.
		totalMemoryView.setTypeface(typeface, Typeface.BOLD);

		TextView usedMemoryView = (TextView) findViewById(R.id.used_memory);
		usedMemoryView.setTypeface(typeface, Typeface.NORMAL);

		TextView freeMemoryView = (TextView) findViewById(R.id.free_memory);
		freeMemoryView.setTypeface(typeface, Typeface.NORMAL);

		TextView nosOfRecordingsView = (TextView) findViewById(R.id.no_of_recordings);
		nosOfRecordingsView.setTypeface(typeface, Typeface.NORMAL);

		// Apply to buttons.
		Button btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setTypeface(typeface, Typeface.NORMAL);

		Button btnDeleteMany = (Button) findViewById(R.id.btn_select_to_delete);
		btnDeleteMany.setTypeface(typeface, Typeface.NORMAL);

		Button btnClose = (Button) findViewById(R.id.btn_close);
		btnClose.setTypeface(typeface, Typeface.NORMAL);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface for the window once it is attached.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			// Must come before applyTypefaces and loadAd, which both find their views in this
			// layout.
			setContentView(R.layout.memory_status);
			memoryLayout = (RelativeLayout) findViewById(R.id.memoryLayout);
			actionBar = getSupportActionBar();

			// memoryHelper must exist before onResume calls refreshMemoryStats.
			memoryHelper = new RecorderHelper(this);
			applyTypefaces();

			loadAd();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before deleting; only the positive button does any work.
	 */
	public void onDelete(View view) {
		DialogInterface.OnClickListener dialogDeleteOrNotClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:

					//Yes button clicked
					try {

						// The progress dialog is shown on the UI thread before the worker starts,
						// and is dismissed after the refresh.
						memoryHelper.showProgress(ShowMemoryStatusActivity.this, getString(R.string.please_wait_text));

						Thread deleteThread = new Thread(new Runnable() {

							@Override
							public void run() {
								android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
								try {
									deleteRecordingFiles();
									// The refresh touches views, so it is posted back to the UI
									// thread once the files are gone.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

											try {
												refreshMemoryStats();
												memoryHelper.dismissProgress();
											} catch (Exception ignored) {

											}

										}
									});

								} catch (Exception e) {							
									memoryHelper.dismissProgress();
									Log.i("SuperVoiceRecorder", getString(R.string.error_text) + e.getMessage());
								}
							}
						});

						deleteThread.start();		
					} catch (Exception e) {
						Log.i("SuperVoiceRecorder", getString(R.string.error_text) + e.getMessage());
					}
					break;
				// Cancel does nothing; the dialog closes itself.
				case DialogInterface.BUTTON_NEGATIVE:
					//No button clicked
					break;
				}
			}
		};

		final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(ShowMemoryStatusActivity.this, R.style.Theme_Dim));
		alert.setTitle(getString(R.string.delete_all))
				.setMessage(getString(R.string.action_undone_message))
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton(getString(R.string.delete), dialogDeleteOrNotClickListener)
				.setNegativeButton(getString(R.string.cancel), dialogDeleteOrNotClickListener);
		// The dialog is created rather than shown directly so its window animation can be set
		// first.
		final Dialog dialog = alert.create();

		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// adView stays null if loadAd failed before finding it.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void onExit(View view) {
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Every item is consumed; only home has an effect.
		return true;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, so the figures reflect deletions made on the DeleteRecordings
		// screen.
		refreshMemoryStats();
		RecorderHelper.applyButtonActionBar(ShowMemoryStatusActivity.this, actionBar, memoryLayout);
		if (adView != null) {
			adView.resume();
		}
	}

	/**
	 * Opens the screen for choosing recordings; the figures update in onResume on return.
	 */
	public void onSelectToDelete(View view) {
		Intent intent = new Intent(ShowMemoryStatusActivity.this, DeleteRecordings.class);
		startActivity(intent);
	}
}
