package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Each test records into a fresh folder, with no recording running. The host's part, running
 * RecordingService on the intents the app sends, is done by deliverServiceIntent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RecorderTestCase {

	protected File folder;
	private ServiceController<RecordingService> service;

	@Before
	public void useFreshFolder() {
		folder = new File(Environment.getExternalStorageDirectory(), "recordings");
		folder.mkdirs();
		RecorderHelper.recordingDir = folder.getAbsolutePath();
		RecorderHelper.promptShown = false;
		RecordingService.stopping = false;
	}

	@After
	public void stopRecording() throws InterruptedException {
		if (service != null && RecorderHelper.promptShown) {
			service.withIntent(new Intent().putExtra("start", false)).startCommand(0, 0);
			waitFor(() -> !RecordingService.stopping);
		}
	}

	protected File recording(String name, int size, long lastModified) throws IOException {
		File file = new File(folder, name);
		Files.write(file.toPath(), new byte[size]);
		file.setLastModified(lastModified);
		return file;
	}

	/**
	 * Runs RecordingService on the next intent the app sent it, one service instance throughout,
	 * as the host would, and returns that intent.
	 */
	protected Intent deliverServiceIntent() {
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull("no intent was sent to RecordingService", sent);
		if (service == null) {
			service = Robolectric.buildService(RecordingService.class, sent).create();
		}
		service.withIntent(sent).startCommand(0, 0);
		return sent;
	}

	/**
	 * Polls until the condition holds, running what the main thread has due between tries.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Feeds the microphone a loud square wave, about as fast as a real one delivers it.
	 */
	protected static void loudMicrophone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 100 < 50 ? 20000 : -20000);
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException ignored) {
				}
				return size;
			}
		});
	}

	/**
	 * The drawable resource that the theme put on the support action bar.
	 */
	protected static int barBackground(Activity activity) {
		Object container = activity.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
		return shadowOf(ReflectionHelpers.<Drawable>getField(container, "mBackground")).getCreatedFromResId();
	}

	protected static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a button of the latest dialog; the dialog hands the click on through the main thread.
	 */
	protected static void clickDialogButton(int which) {
		latestDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
