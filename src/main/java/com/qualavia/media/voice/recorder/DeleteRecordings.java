/*
 * Lists the .wav and .mp3 files in the recording directory, newest first, lets the user tick them
 * one by one or through a select-all checkbox, and deletes the ticked files after a confirmation
 * dialog. Each Recording keeps its own checked flag. Item clicks, the select-all listener and
 * updateDeleteButton keep those flags, the checkbox and the button's count in step, using
 * deleteAllMode and skipCheckChange as shared state. Deletion runs on a worker thread started from
 * the dialog, and changes to the list and adapter are posted back to the UI thread. Ads are
 * requested only when Google Play services report success.
 */
package com.qualavia.media.voice.recorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavia.media.voice.adapter.RecordingsAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class DeleteRecordings extends AppCompatActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private AdView adView;

	private RecordingsAdapter adapter = null;

	private ArrayList<Recording> recordings = null;
	private Button deleteButton;

	private ActionBar actionBar;
	private RelativeLayout layout;
	private TextView selectAllText;
	/**
	 * Set when every recording is ticked. deleteSelected then deletes the checked files and clears
	 * the whole list in one UI update, instead of removing rows one by one.
	 */
	private boolean deleteAllMode = false;
	/**
	 * Set just before the code itself changes selectAllCheckBox, so that onCheckedChanged skips
	 * its tick-all or untick-all loop for that change. onCheckedChanged clears it again
	 * afterwards.
	 */
	private boolean skipCheckChange = false;

	private RecorderHelper helper;
	/**
	 * Reset by OnDelete and read by the last UI runnable of deleteSelected, which shows the
	 * select-to-delete toast when it is still false.
	 */
	private boolean deletedAny = false;
	private CheckBox selectAllCheckBox;

	private void applyTheme() {
		RecorderHelper.applyButtonActionBar(this, actionBar, layout);
		// The theme is stored as a string preference, so it is parsed here, with "1" as the
		// default. Only theme 7 gets black select-all text.
		int theme = Integer.parseInt(RecorderHelper.prefs.getString("savedTheme", "1"));
		switch (theme) {
		case 7:
			selectAllText.setTextColor(Color.BLACK);
			break;
		default:
			selectAllText.setTextColor(Color.WHITE);
			break;
		}
		// The adapter stays null when loadRecordings found no files and returned before creating
		// it.
		if (this.adapter != null)
			this.adapter.notifyDataSetChanged();
	}

	private void applyFont() {
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Bold.ttf");
		TextView title = (TextView) findViewById(R.id.textSelectAll);
		title.setTypeface(myTypeface, Typeface.NORMAL);
		Button button = (Button) findViewById(R.id.btn_delete);
		button.setTypeface(myTypeface, Typeface.NORMAL);
	}

	private void loadAds() {
		try {

			// Without Play services, adView stays null, so the pause, resume and destroy handlers
			// skip it.
			int isGooglePlayServicesAvail = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
			if (isGooglePlayServicesAvail == ConnectionResult.SUCCESS) {
				this.adView = (AdView) this.findViewById(R.id.adView);

				AdRequest adRequest = new AdRequest.Builder()
						.addTestDevice("YOUR_TEST_DEVICE_ID").build();

				AdListener adListener = new AdListener() {
					@Override
					public void onAdLoaded() {
						// Makes the ad view visible only once an ad has actually loaded.
						adView.setVisibility(View.VISIBLE);
						super.onAdLoaded();
					}
				};
				adView.setAdListener(adListener);
				adView.loadAd(adRequest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetTextI18n")
	private void loadRecordings() {
		recordings = new ArrayList<>();

		final ListView listView = (ListView) findViewById(R.id.listView);

		deleteButton = (Button) findViewById(R.id.btn_delete);
		String recordedFile;
		String recordedFilePath;
		File dir = new File(RecorderHelper.recordingDir);
		// mkdir creates only the last path element, and its result is ignored.
		if (!dir.exists()) {
			dir.mkdir();
		}

		ArrayList<String> filelist = new ArrayList<>();
		ArrayList<String> filePaths = new ArrayList<>();
		File[] list = dir.listFiles();
		// directory may be unreadable or missing
		if (list == null) {
			list = new File[0];
		}

		// The Comparator is raw, so compare casts both arguments to File before comparing dates.
		Arrays.sort(list, new Comparator() {
			public int compareByDate(File f1, File f2) {
				long modified1 = f1.lastModified();
				long modified2 = f2.lastModified();
				// Descending by modification time. With modified1=200 and modified2=100 this returns
				// -1, so the newer f1 sorts first.
				return modified1 < modified2 ? 1 : modified1 > modified2 ? -1 : 0;
			}

			public int compare(Object obj, Object obj1) {
				return compareByDate((File) obj, (File) obj1);
			}
		});

		// Keeps only regular files whose extension is wav or mp3 in any case. For example,
		// "memo.MP3" passes, while "memo.m4a" and subdirectories are skipped. filelist and
		// filePaths stay index-aligned.
		for (File file : list) {
			if ((file != null) && (file.isFile())) {
				String ext = org.apache.commons.io.FilenameUtils.getExtension(file.toString());
				if ((ext.equalsIgnoreCase("wav") || (ext.equalsIgnoreCase("mp3")))) {
					filelist.add(file.getName());
					filePaths.add(file.toString());
				}
			}
		}

		// With no matching file, the activity shows a toast and finishes before any adapter is
		// attached.
		if (filelist.size() > 0) {
			int index = 0;
			for (String aFilelist : filelist) {
				recordedFile = aFilelist;
				recordedFilePath = filePaths.get(index);
				File file = new File(recordedFilePath);

				// A file removed since the listing is skipped, but index still advances, so names
				// and paths stay paired.
				if (file.exists())
					recordings.add(new Recording(recordedFilePath, recordedFile, false));

				index++;
			}

		} else {
			RecorderHelper.showToast(DeleteRecordings.this, getString(R.string.nothing_to_delete_text));
			finish();
			return;
		}

		adapter = new RecordingsAdapter(this, recordings);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		deleteButton.setText(getString(R.string.delete_recordings_text) + ": 0");

		// Covers the case where every listed file vanished before the existence check, which
		// leaves an empty adapter.
		if (listView.getCount() <= 0) {
			RecorderHelper.showToast(DeleteRecordings.this, getString(R.string.nothing_to_delete_text));
			finish();
		}
	}

	/**
	 * Called on the worker thread started in OnDelete, so file deletion happens off the UI thread.
	 * List and adapter changes are posted with runOnUiThread.
	 */
	private void deleteSelected() {
		if (deleteAllMode == false) {
			// The posted removals run in the order they were posted, so walking from the end
			// removes higher indices first and keeps lower positions valid. For example, with
			// checked items at 1 and 3, the code removes 3 and then 1.
			for (int index = recordings.size() - 1; index >= 0; index--) {
				// process backwards to avoid shifting problem
				Recording r = recordings.get(index);
				if (r.isChecked()) {
					String path = r.getPath();
					File file = new File(path);
					boolean deleted;
					if (file.exists())
						deleted = file.delete();
					else
						deleted = true;

					// A missing file counts as deleted, so its row is still removed. A failed
					// delete keeps the row and leaves deletedAny unchanged.
					if (deleted) {
						final int position = index;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									recordings.remove(position);
									adapter.notifyDataSetChanged();
									selectAllCheckBox.setChecked(false);
								} catch (Exception e) {
									// ignore
								}
							}
						});
						deletedAny = true;
					}
				}
			}
		} else {
			// delete ALL mode
			for (int index = 0; index < recordings.size(); index++) {
				Recording r = recordings.get(index);
				if (r.isChecked()) {
					String path = r.getPath();
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}

			}

			// update UI adapter
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						recordings.removeAll(recordings);
						adapter.notifyDataSetChanged();
						selectAllCheckBox.setChecked(false);
					} catch (Exception e) {
						// ignore
					}
				}
			});
			deletedAny = true;
		}

		// Posted after the removal runnables, so the button count is recomputed only after the
		// list reflects the deletions.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					updateDeleteButton();

					if (!deletedAny) {
						// nothing was deleted
						RecorderHelper.showToast(DeleteRecordings.this, getString(R.string.select_to_delete_text));
					}
				} catch (Exception e) {
					// ignore
				}
			}
		});
	}

	/**
	 * Stops at the first checked recording. The direction of the scan does not change the result.
	 */
	private boolean hasCheckedRecording() {
		boolean ret = false;
		for (int index = recordings.size() - 1; index >= 0; index--) {
			Recording r = recordings.get(index);
			if (r.isChecked()) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Resets deletedAny, then shows a toast and returns if nothing is ticked. Otherwise it asks
	 * for confirmation before deleting.
	 */
	public void OnDelete(View view) {
		deletedAny = false;

		if (recordings.size() > 0) {

			if (!hasCheckedRecording()) {
				Toast.makeText(this, getString(R.string.select_to_delete_text), Toast.LENGTH_LONG).show();
				return;
			}

			DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case Dialog.BUTTON_POSITIVE:
						try {
							helper.showProgress(DeleteRecordings.this, getString(R.string.please_wait_text));

							// The progress dialog opened above is dismissed on the UI thread once
							// deleteSelected returns.
							Thread t = new Thread(new Runnable() {

								@Override
								public void run() {
									Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

									try {
										deleteSelected();

										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												try {
													helper.dismissProgress();
												} catch (Exception e) {
													// ignore
												}
											}
										});

									} catch (Exception e) {
										// On an exception, dismissProgress is called directly from
										// the worker thread.
										helper.dismissProgress();
									}

								}
							});

							t.start();

						} catch (Exception ignored) {
						}
						break;
					case Dialog.BUTTON_NEGATIVE:
						// Do nothing
						break;
					default:
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim));

			builder.setTitle(getString(R.string.delete_recordings_text)).setMessage(getString(R.string.alert_text))
					.setIcon(android.R.drawable.ic_delete)
					.setPositiveButton(getString(R.string.delete), clickListener)
					.setNegativeButton(getString(R.string.cancel), clickListener);

			final Dialog dialog = builder.create();

			// getWindow may return null, so the animation is set only when a window exists.
			if (dialog.getWindow() != null)
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			dialog.show();

		} else {
			RecorderHelper.showToast(this, getString(R.string.nothing_to_delete_text));
		}
	}

	/**
	 * Counts the checked recordings and brings the select-all checkbox and deleteAllMode in line
	 * with that count. For example, with 3 recordings, the box ticked and one row unticked,
	 * checked=2 differs from all=3, so the box is unticked with skipCheckChange set, which keeps
	 * the other two ticks.
	 */
	public void updateDeleteButton() {
		if (deleteButton != null) {
			int all = recordings.size();
			int checked = 0;
			for (int index = 0; index < recordings.size(); index++) {
				Recording r = recordings.get(index);
				if (r.isChecked()) {
					checked++;
				}
			}

			if (all > 0) {
				if (selectAllCheckBox.isChecked()) {
					if (checked == 0) { // uncheck all states
						deleteAllMode = false;
						// Set before setChecked, because a state change fires onCheckedChanged at
						// once and would otherwise untick every row.
						skipCheckChange = true;
						selectAllCheckBox.setChecked(false);
					} else if ((checked != all) && (!skipCheckChange)) {
						deleteAllMode = false;
						skipCheckChange = true;
						selectAllCheckBox.setChecked(false);
					} else if (checked == all) { // check all states
						deleteAllMode = true;
						skipCheckChange = false;
						selectAllCheckBox.setChecked(true);
					}
				} else { // manual check
					// Ticking the last row by hand also ticks the select-all box, without
					// rerunning its tick-all loop.
					if (checked == all) { // check all states
						deleteAllMode = true;
						skipCheckChange = true;
						selectAllCheckBox.setChecked(true);
					}
				}
			}

			deleteButton.setText(getString(R.string.delete_recordings_text) + ": " + checked);

		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Requests a 32-bit RGBA surface format for the window.
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// When skipCheckChange is set, the change came from updateDeleteButton, so the per-row
		// flags are left as they are.
		if (skipCheckChange == false) {
			if (isChecked) {
				if (recordings != null) {
					for (int index = 0; index < recordings.size(); index++) {
						Recording r = recordings.get(index);
						r.setChecked(true);
					}
					deleteAllMode = true;
					if (this.adapter != null)
						this.adapter.notifyDataSetChanged();
				}
			} else {
				for (int index = 0; index < recordings.size(); index++) {
					Recording r = recordings.get(index);
					r.setChecked(false);
				}
				deleteAllMode = false;
				if (this.adapter != null)
					this.adapter.notifyDataSetChanged();
			}
		}

		updateDeleteButton();
		// Cleared after every call, so only a single programmatic change is skipped.
		skipCheckChange = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.delete_listview);
		helper = new RecorderHelper(this);

		layout = (RelativeLayout) findViewById(R.id.deleteLayout);
		selectAllText = (TextView) findViewById(R.id.textSelectAll);

		actionBar = getSupportActionBar();
		selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
		selectAllCheckBox.setOnCheckedChangeListener(this);

		// loadRecordings may call finish, but applyFont and loadAds still run afterwards.
		loadRecordings();
		applyFont();
		loadAds();
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Toggles the row's own checkbox and copies its new state to the Recording that the
		// adapter returns for this position.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
		if (checkBox != null) {
			checkBox.toggle();
			Recording obj = (Recording) adapter.getItem(position);
			if (obj != null) {
				obj.setChecked(checkBox.isChecked());
				updateDeleteButton();
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		// Returns true for every item, including unhandled ones.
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
		// Reapplied on each resume, so a changed theme preference shows on return.
		this.applyTheme();
		if (adView != null) {
			adView.resume();
		}
	}
}
