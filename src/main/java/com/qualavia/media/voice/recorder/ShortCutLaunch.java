/*
 * Handles a launcher shortcut that starts or stops recording through RecordingService. If the
 * static RecordingService.stopping flag is set, it shows a toast and a dialog that cannot be
 * cancelled, and whose button only closes the activity. Otherwise, when RecorderHelper.promptShown
 * is set, it sends the service a stop request. While the recorder finishes, a worker thread waits
 * on the WAV or MP3 recorder's static flag behind a progress dialog, then closes the activity on
 * the UI thread. When promptShown is not set, it closes at once and asks the service to start.
 */
package com.qualavia.media.voice.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

public class ShortCutLaunch extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A stop already in progress blocks a new start or stop; the user is told to wait instead.
		if (RecordingService.stopping) {

			RecorderHelper.showToast(this, getString(R.string.next_recording_delay_message));
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every button, and any other value, only closes the activity.
					switch (which) {
					case AlertDialog.BUTTON_POSITIVE:
						//Yes button clicked
						ShortCutLaunch.this.finish();
						break;

					case AlertDialog.BUTTON_NEGATIVE:
						//No button clicked
						ShortCutLaunch.this.finish();
						break;
					default:
						ShortCutLaunch.this.finish();
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ShortCutLaunch.this, R.style.Theme_Dim));
			builder
					.setTitle(getString(R.string.recording_finish_text_warning))
					.setMessage(getString(R.string.next_recording_delay_message))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(R.string.ok), dialogClickListener);

			Dialog d = builder.create();
			// With back and outside taps disabled, the OK button is the only way out of the
			// dialog.
			d.setCancelable(false);
			d.setCanceledOnTouchOutside(false);
			if (d.getWindow() != null) {
				// The window animation is set on the attributes before show so it applies to the
				// opening animation.
				d.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			}
			d.show();
		} else {

			// A set promptShown leads to a stop request (start false); an unset one leads to a
			// start request.
			if (RecorderHelper.promptShown) {

				final RecorderHelper helper = new RecorderHelper(this);
				// encodingStyle defaults to "MP3"; only "WAV", in any case, waits on WavRecorder,
				// and any other value waits on Mp3Recorder.
				if (RecorderHelper.settingsPrefs.getString("encodingStyle", "MP3").equalsIgnoreCase("WAV")) {
					// Show progress until the WAV recorder has finished.

					helper.showProgress(this, getString(R.string.processing_wav));

					Thread waitThread = new Thread(new Runnable() {

						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
							try {
								// Spins without sleeping until WavRecorder.finished becomes true;
								// the thread does nothing else meanwhile.
								while (true) {
									if (WavRecorder.finished) {
										break;
									}
								}
								// Dismissing the dialog and finishing are posted to the UI thread,
								// where dialogs and the activity are handled.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										try {
											helper.dismissProgress();
											finish();
										} catch (Exception ignored) {

										}
									}
								});

							} catch (Exception e) {

								RecorderHelper.showToast(ShortCutLaunch.this,
										getString(R.string.error_occurred) + e.getMessage());
								helper.dismissProgress();
								finish();
							}

						}
					});

					waitThread.start();

				} else {
					helper.showProgress(this, getString(R.string.processing_file));
					Thread waitThread = new Thread(new Runnable() {

						@Override
						public void run() {
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
							try {
								while (true) {
									// Waits until Mp3Recorder.recording turns false, i.e. until
									// the MP3 recorder has stopped.
									if (!Mp3Recorder.recording) {
										break;
									}
								}
								runOnUiThread(new Runnable() {

									@Override
									public void run() {

										try {
											helper.dismissProgress();
											finish();
										} catch (Exception ignored) {

										}
									}
								});

							} catch (Exception e) {

								RecorderHelper.showToast(ShortCutLaunch.this,
										getString(R.string.error_occurred) + e.getMessage());
								helper.dismissProgress();
								finish();
							}

						}
					});

					waitThread.start();
				}
				// The stop request is sent after the wait thread has started; the thread ends when
				// the service's stop makes the recorder flag change.
				Intent serviceIntent = new Intent(ShortCutLaunch.this, RecordingService.class);
				serviceIntent.putExtra("startFromShortcut", true);
				serviceIntent.putExtra("start", false);
				startService(serviceIntent);
			} else {
				// The activity shows nothing on a start request and is finished before the service
				// is asked to start.
				finish();
				Intent serviceIntent = new Intent(ShortCutLaunch.this, RecordingService.class);
				serviceIntent.putExtra("startFromShortcut", true);
				serviceIntent.putExtra("start", true);
				startService(serviceIntent);
			}
		}
	}
}
