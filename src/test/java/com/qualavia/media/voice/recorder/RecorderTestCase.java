package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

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
