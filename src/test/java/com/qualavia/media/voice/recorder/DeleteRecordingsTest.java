/*
 * Drives the delete screen with Robolectric. The first test checks newest-first order, the toast
 * for deleting with nothing ticked, the tick count on the delete button, select-all, and a
 * confirmed deletion emptying both the folder and the list. The second checks that a folder
 * without recordings toasts and closes the screen.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class DeleteRecordingsTest extends RecorderTestCase {

	@Test
	public void ticksCountsAndDeletesAllSelected() throws Exception {
		// Files are created out of time order; the list must still show them newest first whatever
		// the extension's case.
		recording("old.wav", 10, 1000);
		recording("new.MP3", 10, 3000);
		recording("mid.mp3", 10, 2000);
		DeleteRecordings activity = Robolectric.buildActivity(DeleteRecordings.class).setup().get();
		ListView list = activity.findViewById(R.id.listView);
		Button delete = activity.findViewById(R.id.btn_delete);

		assertEquals("new.MP3", ((Recording) list.getAdapter().getItem(0)).getName());
		assertEquals("mid.mp3", ((Recording) list.getAdapter().getItem(1)).getName());
		assertEquals("old.wav", ((Recording) list.getAdapter().getItem(2)).getName());

		// Delete with nothing ticked shows a toast and nothing more.
		delete.performClick();
		assertEquals(activity.getString(R.string.select_to_delete_text), ShadowToast.getTextOfLatestToast());

		View row = list.getAdapter().getView(1, null, list);
		// Tapping row 1 ticks its box, and the button text then ends in the count, 1.
		list.performItemClick(row, 1, 1);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
		assertTrue(delete.getText().toString().endsWith(": 1"));

		((CheckBox) activity.findViewById(R.id.selectAllCheckBox)).setChecked(true);
		assertTrue(delete.getText().toString().endsWith(": 3"));
		delete.performClick();
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// Deletion finishes asynchronously, so the test polls until both the folder and the
		// adapter are empty.
		waitFor(() -> folder.listFiles().length == 0);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(delete.getText().toString().endsWith(": 0"));
	}

	@Test
	public void emptyFolderSaysSoAndCloses() throws Exception {
		// The folder holds only a non-recording file, so the screen counts nothing to delete.
		recording("notes.txt", 10, 1000);
		DeleteRecordings activity = Robolectric.buildActivity(DeleteRecordings.class).setup().get();
		// Runs the work posted to the main looper so the toast and finish take place.
		ShadowLooper.idleMainLooper();
		assertEquals(activity.getString(R.string.nothing_to_delete_text), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
