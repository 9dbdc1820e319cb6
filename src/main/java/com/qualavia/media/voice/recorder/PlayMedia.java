/*
 * Builds the recordings list once in onCreate. It reads the files in RecorderHelper.recordingDir,
 * sorts them newest modified first, keeps only .wav and .mp3 files, and groups their paths into
 * days and recordingsByDay by the day string from getFileDate; ExpandableFileAdapter displays both
 * structures. Tapping a child plays that file in a fresh MediaPlayer after releasing any earlier
 * one, so at most one file plays, and onPause releases it too. A long press on a child offers
 * ringtone, notification, alarm or all sounds, and passes the path to the matching RecorderHelper
 * setter.
 */
package com.qualavia.media.voice.recorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualavia.media.voice.adapter.ExpandableFileAdapter;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the recordings grouped by day, newest first. A tap plays one; a long press sets it as a
 * phone sound.
 */
public class PlayMedia extends AppCompatActivity implements ExpandableListView.OnChildClickListener,
		AdapterView.OnItemLongClickListener {

	private ActionBar actionBar;
	private RelativeLayout layout;
	private ExpandableListView listView;
	private ExpandableFileAdapter adapter;
	/**
	 * The one player in use, null when nothing is loaded; each tap replaces it.
	 */
	private MediaPlayer player;

	/** Days as yyyyMMdd, newest first; each keys its recordings' paths, newest first. */
	private final List<String> days = new ArrayList<>();
	private final HashMap<String, List<String>> recordingsByDay = new HashMap<>();

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.play_media);
		RecorderHelper helper = new RecorderHelper(this);
		actionBar = getSupportActionBar();
		layout = (RelativeLayout) findViewById(R.id.playLayout);

		// listFiles returns null when the folder is missing or can't be listed; the empty array
		// then yields an empty list.
		File[] files = new File(RecorderHelper.recordingDir).listFiles();
		if (files == null) {
			files = new File[0];
		}
		// Sorting before grouping makes both orders newest first, because days and paths are
		// appended in the order they are visited. Example: files modified now, one minute ago and
		// a day ago give groups [today, yesterday], and today's paths run [now, one minute ago].
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f2.lastModified(), f1.lastModified());
			}
		});
		for (File file : files) {
			String ext = FilenameUtils.getExtension(file.getName());
			// The extension test ignores case, so NAME.MP3 counts; directories and other
			// extensions are skipped.
			if (file.isFile() && (ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("mp3"))) {
				String day = helper.getFileDate(file.getPath());
				// The first file seen for a day creates that day's group, so each group's position
				// follows its newest file.
				if (!recordingsByDay.containsKey(day)) {
					days.add(day);
					recordingsByDay.put(day, new ArrayList<String>());
				}
				recordingsByDay.get(day).add(file.getPath());
			}
		}

		listView = (ExpandableListView) findViewById(R.id.recordings_list);
		adapter = new ExpandableFileAdapter(this, days, recordingsByDay);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume so a theme change made elsewhere shows here.
		RecorderHelper.applyButtonActionBar(this, actionBar, layout);
	}

	@Override
	protected void onPause() {
		// Releasing on pause stops playback when the user leaves the screen and frees the player's
		// resources.
		releasePlayer();
		super.onPause();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// The earlier player is released first, so a new tap stops whatever was playing.
		releasePlayer();
		try {
			player = new MediaPlayer();
			player.setDataSource((String) adapter.getChild(groupPosition, childPosition));
			// prepare loads the file synchronously before start; an unreadable file goes to the
			// catch, which shows its message.
			player.prepare();
			player.start();
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.error_occurred) + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long-click position is a flat index over group headers and visible children, so it
		// is unpacked to tell a child row from a header.
		long packed = listView.getExpandableListPosition(position);
		if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// Returning false on a group header leaves the press unhandled, and no dialog opens.
			return false;
		}
		final String path = (String) adapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
				ExpandableListView.getPackedPositionChild(packed));
		// The order of this array must match the switch below: 0 ringtone, 1 notification, 2
		// alarm, anything else all sounds.
		final String[] choices = getResources().getStringArray(R.array.setAsSounds);
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dim))
				.setTitle(FilenameUtils.getBaseName(path))
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							RecorderHelper.setAsRingtone(PlayMedia.this, path);
							break;
						case 1:
							RecorderHelper.setAsNotification(PlayMedia.this, path);
							break;
						case 2:
							RecorderHelper.setAsAlarm(PlayMedia.this, path);
							break;
						default:
							RecorderHelper.setAsAllSounds(PlayMedia.this, path);
							break;
						}
						// The toast names the chosen entry by its label from the same array.
						Toast.makeText(PlayMedia.this, getString(R.string.sound_set, choices[which]),
								Toast.LENGTH_LONG).show();
					}
				}).show();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes the screen; every item is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}
}
