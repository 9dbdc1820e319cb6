/*
 * Backs a checklist for the DeleteRecordings screen, one row per Recording showing its name and a
 * checkbox. Each bind sets the checkbox from the recording's isChecked value, so the tick shown
 * comes from the data, not from the recycled view. Names are shown uppercased and without their
 * extension. Text colour follows the saved theme preference.
 */
package com.qualavia.media.voice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualavia.media.voice.recorder.DeleteRecordings;
import com.qualavia.media.voice.recorder.R;
import com.qualavia.media.voice.recorder.Recording;
import com.qualavia.media.voice.recorder.RecorderHelper;

import java.util.ArrayList;

public class RecordingsAdapter extends BaseAdapter {

	private DeleteRecordings activity;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy; getCount and getView read it directly.
	 */
	private ArrayList<Recording> recordings;

	public RecordingsAdapter(DeleteRecordings activity,
			ArrayList<Recording> recordings) {
		this.activity = activity;
		this.recordings = recordings;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static class RecordingViewHolder {
		int position;
		TextView nameView;
		CheckBox checkBox;
	}

	@Override
	public int getCount() {
		return recordings.size();
	}

	@Override
	public Object getItem(int position) {
		return recordings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecordingViewHolder viewHolder;

		// Any exception while binding is printed and swallowed; the row is still returned,
		// possibly half filled, or null if inflation itself failed.
		try {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recordings_list_item,
						null);

				viewHolder = new RecordingViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				RecorderHelper.applyBoldFont(activity, viewHolder.nameView);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (RecordingViewHolder) convertView.getTag();
			}

			viewHolder.position = position;
			// The base name drops the extension before uppercasing, e.g. "meeting.3gp" is shown as
			// "MEETING".
			String recordingName = org.apache.commons.io.FilenameUtils.getBaseName(recordings.get(position)
					.getName());
			viewHolder.nameView.setText(recordingName.toUpperCase());
			// Set on every bind so a recycled row does not keep another recording's tick.
			viewHolder.checkBox.setChecked(recordings.get(position).isChecked());

            // Theme 7 gets black text, all others white
            if (Integer.parseInt(RecorderHelper.prefs.getString(
                    "savedTheme", "1")) == 7) {
                // A non-numeric stored theme makes parseInt throw here; the catch below prints it,
                // and the row keeps its previous colour.
                viewHolder.nameView.setTextColor(Color.BLACK);
            } else {
                viewHolder.nameView.setTextColor(Color.WHITE);
            }

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
