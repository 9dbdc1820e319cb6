/*
 * Tests the recordings screen with Robolectric. The tests cover grouping by day with newest first
 * in both groups and children, a tap that plays a file and releases the previous player, and a
 * long press that sets a recording as each kind of phone sound. playable registers files with the
 * shadow player so prepare succeeds, and flatPosition turns a group and child into the flat index
 * the list handlers take.
 */
package com.qualavia.media.voice.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class PlayMediaTest extends RecorderTestCase {

	private static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * A fixed time keeps the file times repeatable; DAY earlier puts a file in an earlier day's
	 * group than one made at NOW.
	 */
	private static final long NOW = 1_700_000_000_000L;

	private File playable(String name, long lastModified) throws IOException {
		File file = recording(name, 100, lastModified);
		// Registers the file with the shadow player, with a duration of 1000 ms, so prepare
		// succeeds on it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		return file;
	}

	private static int flatPosition(ExpandableListView list, int group, int child) {
		// The group must be expanded before its children have flat positions.
		list.expandGroup(group);
		return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
	}

	@Test
	public void listsRecordingsByDayNewestFirst() throws Exception {
		playable("monday.wav", NOW - DAY);
		playable("tuesday-early.MP3", NOW - 60000);
		playable("tuesday-late.mp3", NOW);
		// Not a recording, so it must appear in neither group.
		recording("notes.txt", 10, NOW);
		PlayMedia activity = Robolectric.buildActivity(PlayMedia.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.recordings_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		RecorderHelper helper = new RecorderHelper(activity);

		// Two days, with today's group first; inside it the later file comes before the earlier
		// one, and the labels drop the extension.
		assertEquals(2, adapter.getGroupCount());
		assertEquals(helper.getFileDate(new File(folder, "tuesday-late.mp3").getPath()), adapter.getGroup(0));
		assertEquals(2, adapter.getChildrenCount(0));
		assertEquals(1, adapter.getChildrenCount(1));
		TextView first = adapter.getChildView(0, 0, false, null, list).findViewById(R.id.lblListItem);
		assertEquals("tuesday-late", first.getText().toString());
		TextView second = adapter.getChildView(0, 1, false, null, list).findViewById(R.id.lblListItem);
		assertEquals("tuesday-early", second.getText().toString());
	}

	@Test
	public void tappingPlaysAndTheNextTapStopsThePrevious() throws Exception {
		File older = playable("older.mp3", NOW - 1000);
		File newer = playable("newer.wav", NOW);
		PlayMedia activity = Robolectric.buildActivity(PlayMedia.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.recordings_list);

		// Child 1 of day 0 is the older file, because children run newest first.
		list.performItemClick(null, flatPosition(list, 0, 1), 1);
		MediaPlayer first = ReflectionHelpers.getField(activity, "player");
		assertEquals(DataSource.toDataSource(older.getAbsolutePath()), shadowOf(first).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());

		list.performItemClick(null, flatPosition(list, 0, 0), 0);
		MediaPlayer second = ReflectionHelpers.getField(activity, "player");
		// Tapping a second row moves the first player to END, meaning it was released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals(DataSource.toDataSource(newer.getAbsolutePath()), shadowOf(second).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(second).getState());
	}

	@Test
	public void longPressSetsTheRecordingAsEachKindOfSound() throws Exception {
		// Created empty, then filled with "ring", so the content behind each set sound can be read
		// back and compared.
		File bell = recording("bell.mp3", 0, NOW);
		Files.write(bell.toPath(), "ring".getBytes());
		PlayMedia activity = Robolectric.buildActivity(PlayMedia.class).setup().get();
		ExpandableListView list = activity.findViewById(R.id.recordings_list);
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		Uri[] before = new Uri[types.length];
		// Choices 0 to 2 set their own type; 3, all sounds, sets all three to one new item.
		for (int choice = 0; choice <= types.length; choice++) {
			// The long press goes straight to the listener, using the flat position of the only
			// child.
			list.getOnItemLongClickListener().onItemLongClick(list, null, flatPosition(list, 0, 0), 0);
			CharSequence label = shadowOf(latestDialog()).getItems()[choice];
			shadowOf(latestDialog()).clickOnItem(choice);
			assertEquals(activity.getString(R.string.sound_set, label), ShadowToast.getTextOfLatestToast());
			for (int t = 0; t < types.length; t++) {
				Uri sound = RingtoneManager.getActualDefaultRingtoneUri(activity, types[t]);
				// The chosen type, or every type for choice 3, must move to a new URI whose
				// content is the file's bytes; every other type keeps its earlier value.
				if (t == choice || choice == types.length) {
					assertNotEquals(before[t], sound);
					assertEquals(RingtoneManager.getActualDefaultRingtoneUri(activity, types[Math.min(choice, t)]), sound);
					try (InputStream in = activity.getContentResolver().openInputStream(sound)) {
						assertEquals("ring", new String(in.readAllBytes()));
					}
				} else {
					assertEquals(before[t], sound);
				}
				// Each round's values are kept so the next choice is compared against them.
				before[t] = sound;
			}
		}
	}
}
