/*
 * Tests the memory status screen with Robolectric: the recording count and used size, deletion of
 * every recording while other files are kept, zeros when storage and the folder are missing, and
 * the buttons that open the delete screen and close the screen.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class MemoryStatusTest extends RecorderTestCase {

	@Test
	public void showsRecordingsAndDeletesOnlyThemAll() throws Exception {
		// Only .mp3 and .wav files count, in any case, so two files make 3000 + 2000 = 5000 bytes
		// used; the .txt file is ignored and must survive the delete.
		File mp3 = recording("a.mp3", 3000, 1000);
		File wav = recording("b.WAV", 2000, 2000);
		File other = recording("notes.txt", 100, 3000);
		ShowMemoryStatusActivity activity = Robolectric.buildActivity(ShowMemoryStatusActivity.class).setup().get();

		assertEquals("2", ((TextView) activity.findViewById(R.id.no_of_recordings)).getText().toString());
		assertEquals(RecorderHelper.formatFileSize(5000),
				((TextView) activity.findViewById(R.id.used_memory)).getText().toString());

		activity.findViewById(R.id.btn_delete).performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		TextView count = activity.findViewById(R.id.no_of_recordings);
		// Deletion runs asynchronously, so the test waits until the count reads 0.
		waitFor(() -> count.getText().toString().equals("0"));
		assertFalse(mp3.exists());
		assertFalse(wav.exists());
		assertTrue(other.exists());
	}

	@Test
	public void noStorageAndNoFolderYetShowZeros() {
		// Storage points at a path that doesn't exist and recordingDir at a folder not yet
		// created, so the totals show 0 KB and the count shows 0.
		ShadowEnvironment.setExternalStorageDirectory(new File(folder, "unmounted").toPath());
		RecorderHelper.recordingDir = new File(folder, "not-yet").getAbsolutePath();
		ShowMemoryStatusActivity activity = Robolectric.buildActivity(ShowMemoryStatusActivity.class).setup().get();
		assertEquals("0 KB", ((TextView) activity.findViewById(R.id.total_memory)).getText().toString());
		assertEquals("0 KB", ((TextView) activity.findViewById(R.id.free_memory)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.no_of_recordings)).getText().toString());
	}

	@Test
	public void buttonsOpenDeleteScreenAndClose() {
		ShowMemoryStatusActivity activity = Robolectric.buildActivity(ShowMemoryStatusActivity.class).setup().get();
		// Select to delete starts DeleteRecordings, and close finishes this screen.
		activity.findViewById(R.id.btn_select_to_delete).performClick();
		assertEquals(DeleteRecordings.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
