/*
 * Each test drives a recording the way the app does and checks the result on disk or in the
 * notification manager. A recording is started and stopped by launching ShortCutLaunch twice and
 * handing each intent it sends to RecordingService through deliverServiceIntent.
 * RecorderHelper.promptShown and RecordingService.stopping are the shared flags read to tell
 * whether a recording is running or still finishing. Audio comes from the loud square-wave
 * microphone set up before each test.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

public class RecordingTest extends RecorderTestCase {

	@Before
	public void feedMicrophone() {
		loudMicrophone();
	}

	/** Starts and stops a recording through the shortcut, checking what it shows and sends. */
	private File recordThroughShortcut(String processingMessage) throws Exception {
		// The first launch sends start=true and finishes at once, so the activity must already be
		// finishing before its intent is delivered.
		ShortCutLaunch start = Robolectric.buildActivity(ShortCutLaunch.class).setup().get();
		assertTrue(start.isFinishing());
		assertTrue(deliverServiceIntent().getBooleanExtra("start", false));
		assertTrue(RecorderHelper.promptShown);
		// Lets the microphone feed some audio so that the file passes the size checks, which need
		// more than 1000 bytes.
		Thread.sleep(300);

		// The second launch, with a recording running, keeps its activity open behind a progress
		// dialog until the service has written the file.
		ShortCutLaunch stop = Robolectric.buildActivity(ShortCutLaunch.class).setup().get();
		assertEquals(processingMessage, shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertFalse(stop.isFinishing());
		assertFalse(deliverServiceIntent().getBooleanExtra("start", true));
		// Stopping is asynchronous, so the test polls for the activity to finish and then for the
		// stopping flag to clear before reading the folder.
		waitFor(stop::isFinishing);
		waitFor(() -> !RecordingService.stopping);
		assertFalse(RecorderHelper.promptShown);
		File[] files = folder.listFiles();
		// Exactly one file is expected, the recording that was just made.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void mp3RecordingStartsWithAnMpegFrame() throws Exception {
		File mp3 = recordThroughShortcut(RuntimeEnvironment.getApplication().getString(R.string.processing_file));
		assertTrue(mp3.getName().endsWith(".mp3"));
		byte[] bytes = Files.readAllBytes(mp3.toPath());
		assertTrue(bytes.length > 1000);
		// Frame sync: eleven set bits.
		assertEquals(0xFF, bytes[0] & 0xFF);
		assertEquals(0xE0, bytes[1] & 0xE0);
	}

	@Test
	public void wavRecordingHasFinalSizesInItsHeader() throws Exception {
		RecorderHelper.settingsEditor.putString("encodingStyle", "WAV").commit();
		File wav = recordThroughShortcut(RuntimeEnvironment.getApplication().getString(R.string.processing_wav));
		assertTrue(wav.getName().endsWith(".wav"));
		ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertTrue(wav.length() > 1000);
		assertEquals("RIFF", new String(header.array(), 0, 4));
		// The RIFF size counts everything after the first 8 bytes, so a 1044-byte file must hold
		// 1036 here and 1000 at offset 40, where the data size excludes the 44-byte header.
		assertEquals(wav.length() - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(header.array(), 8, 8));
		assertEquals("data", new String(header.array(), 36, 4));
		assertEquals(wav.length() - 44, header.getInt(40));
		// The first sample must carry the square wave's amplitude of 20000.
		assertEquals(20000, Math.abs(header.getShort(44)));
	}

	@Test
	public void shortcutOnlyWarnsWhileTheLastRecordingIsStopping() {
		// Pretends the previous recording is still being finished.
		RecordingService.stopping = true;
		ShortCutLaunch shortcut = Robolectric.buildActivity(ShortCutLaunch.class).setup().get();
		assertEquals(shortcut.getString(R.string.next_recording_delay_message),
				shadowOf(latestDialog()).getMessage().toString());
		// While it is stopping, the shortcut only shows the delay message and sends nothing to the
		// service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void notificationShowsWhileRecordingUnlessTurnedOff() throws Exception {
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent start = new Intent(RuntimeEnvironment.getApplication(), RecordingService.class).putExtra("start", true);
		Intent stop = new Intent(RuntimeEnvironment.getApplication(), RecordingService.class).putExtra("start", false);

		// startService only records the intent, and deliverServiceIntent then runs the service on
		// it.
		RuntimeEnvironment.getApplication().startService(start);
		deliverServiceIntent();
		assertEquals(1, shadowOf(notifications).getActiveNotifications().length);
		RuntimeEnvironment.getApplication().startService(stop);
		deliverServiceIntent();
		waitFor(() -> shadowOf(notifications).getActiveNotifications().length == 0);

		// With the preference off, a new recording still starts but posts no notification; the
		// @After step stops it because the service exists and promptShown is set.
		RecorderHelper.prefsEditor.putBoolean("notificationStatus", false).commit();
		RuntimeEnvironment.getApplication().startService(start);
		deliverServiceIntent();
		assertTrue(RecorderHelper.promptShown);
		assertEquals(0, shadowOf(notifications).getActiveNotifications().length);
	}
}
