/*
 * Feeds an expandable list whose groups are strings and whose children are file paths, looked up
 * for each group in a map. Group rows show the group text with an up or down indicator that
 * follows the expansion state. Child rows show only the file's base name. Both row kinds share one
 * holder class, and on every bind each picks black or white text from the saved theme read through
 * RecorderHelper.prefs. The adapter keeps references to the caller's list and map rather than
 * copies.
 */
package com.qualavia.media.voice.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavia.media.voice.recorder.PlayMedia;
import com.qualavia.media.voice.recorder.R;
import com.qualavia.media.voice.recorder.RecorderHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ExpandableFileAdapter extends BaseExpandableListAdapter {

	private PlayMedia activity;
	private LayoutInflater inflater;

	/**
	 * Keyed by group string; every entry in groups needs a list here, or getChild and
	 * getChildrenCount throw a NullPointerException for that group.
	 */
	private HashMap<String, List<String>> children;
	private List<String> groups;

	public ExpandableFileAdapter(PlayMedia activity, List<String> groups,
			HashMap<String, List<String>> children) {
		this.activity = activity;
		this.groups = groups;
		this.children = children;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One holder serves both row kinds: group rows fill indicator and groupLabel, child rows fill
	 * only childLabel, and the fields a row does not use stay null.
	 */
	private static class GroupViewHolder {
		ImageView indicator;
		TextView groupLabel, childLabel;
		int position;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Resolves the group name first, then indexes that group's child list; a position past
		// either list throws IndexOutOfBoundsException.
		return children.get(groups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so children of different groups share ids, which is
		// why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		GroupViewHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new GroupViewHolder();
			holder.childLabel = (TextView) convertView.findViewById(R.id.lblListItem);
			RecorderHelper.applyBoldFont(activity, holder.childLabel);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.position = childPosition;

		String childText = (String) getChild(groupPosition, childPosition);

		// Strips both folder and extension, e.g. "/sdcard/rec/memo.3gp" is shown as "memo".
		String text = org.apache.commons.io.FilenameUtils.getBaseName(new File(childText).getName());
		holder.childLabel.setText(text);

        // Theme 7 gets black text, all others white
        if (Integer.parseInt(RecorderHelper.prefs.getString(
                "savedTheme", "1")) == 7) {
            // The preference is re-read and parsed on every bind; a non-numeric stored value makes
            // parseInt throw NumberFormatException, and "1" is used only when the key is absent.
            holder.childLabel.setTextColor(Color.BLACK);
        } else {
            holder.childLabel.setTextColor(Color.WHITE);
        }

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group, null);
			holder = new GroupViewHolder();
			holder.groupLabel = (TextView) convertView.findViewById(R.id.lblListHeader);
			// Bold style is set on the default typeface first; applyBoldFont runs afterwards, so
			// any typeface it sets is the one left in effect.
			holder.groupLabel.setTypeface(null, Typeface.BOLD);
			RecorderHelper.applyBoldFont(activity, holder.groupLabel);
			holder.indicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		String groupText = (String) getGroup(groupPosition);
		// The indicator is set on every bind because a recycled group view still carries the
		// drawable of the group it showed before.
		if (isExpanded) {
			holder.indicator.setBackgroundResource(R.drawable.up);
		} else {
			holder.indicator.setBackgroundResource(R.drawable.down);
		}
		holder.groupLabel.setText(groupText);

        // Theme 7 gets black text, all others white
        if (Integer.parseInt(RecorderHelper.prefs.getString(
                "savedTheme", "1")) == 7) {
            holder.groupLabel.setTextColor(Color.BLACK);
        } else {
            holder.groupLabel.setTextColor(Color.WHITE);
        }

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Tells the list not to rely on ids across data changes, since the ids here are plain
		// positions.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
