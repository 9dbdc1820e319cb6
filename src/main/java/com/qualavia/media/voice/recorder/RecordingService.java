/*
 * Runs the recorders. onStartCommand reads the "start" extra and either starts a new PcmRecorder
 * or asks the running one to stop. RecorderHelper.promptShown marks a recording in progress and
 * stopping marks one being finished; both are static and Main reads them. A stop waits for the
 * recorder on a background thread, then clears both flags and, back on the main thread, removes
 * the foreground notification and ends the service.
 */
package com.qualavia.media.voice.recorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Starts a recording (extra "start" true) or stops the running one ("start" false). The recording
 * lands in RecorderHelper.recordingDir, named from the date and time, as MP3 or as WAV by the
 * "encodingStyle" setting.
 */
public class RecordingService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL_ID = "recording";

	/**
	 * True from a stop request until the recorder has finished and closed its file.
	 */
	public static volatile boolean stopping = false;

	/**
	 * Static, so a stop delivered to a new service instance still finds the running recorder; null
	 * when none runs.
	 */
	private static PcmRecorder recorder;

	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as start false, which acts only when a recorder exists.
		boolean start = intent != null && intent.getBooleanExtra("start", false);
		// A start while one runs, or a stop with no recorder, does nothing.
		if (start && !RecorderHelper.promptShown) {
			startRecording();
		} else if (!start && recorder != null) {
			stopRecording();
		}
		return START_NOT_STICKY;
	}

	private void startRecording() {
		File dir = new File(RecorderHelper.recordingDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Any style but WAV records MP3, as ShortCutLaunch reads it.
		boolean wav = RecorderHelper.settingsPrefs.getString("encodingStyle", "MP3").equalsIgnoreCase("WAV");
		// The name carries the local date and time to the second, so two starts within the same
		// second resolve to the same file.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date())
				+ (wav ? ".wav" : ".mp3");
		File file = new File(dir, name);
		recorder = wav ? new WavRecorder(file) : new Mp3Recorder(file);
		recorder.start();
		// Set after the recorder starts, so Main shows the stop label from its next refresh.
		RecorderHelper.promptShown = true;

		// The notification, and with it foreground status, appears only when notificationStatus is
		// on, which is the default.
		if (RecorderHelper.prefs.getBoolean("notificationStatus", true)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			}
			PendingIntent openMain = PendingIntent.getActivity(this, 0, new Intent(this, Main.class),
					PendingIntent.FLAG_IMMUTABLE);
			startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
					.setSmallIcon(android.R.drawable.ic_btn_speak_now)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.recording_text))
					.setContentIntent(openMain)
					.setOngoing(true)
					.build());
		}
	}

	private void stopRecording() {
		// Set before the recorder is told to stop, so Main refuses a new start until the file is
		// closed.
		stopping = true;
		final PcmRecorder finishing = recorder;
		// Cleared at once, so a second stop intent finds no recorder and does nothing.
		recorder = null;
		finishing.stop();
		// The wait runs off the main thread because awaitFinish joins the recorder thread, which
		// may still be writing the end of the file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					finishing.awaitFinish();
				} catch (InterruptedException ignored) {
				}
				RecorderHelper.promptShown = false;
				stopping = false;
				// stopForeground and stopSelf are posted back to the main thread through the
				// handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						stopForeground(true);
						stopSelf();
					}
				});
			}
		}).start();
	}
}
