/*
 * Shows a list of menu entries, each with a label and icon taken from a MenuItem. A row is
 * inflated only when no recycled view is offered, and the bundled bold font is applied to its
 * label at that point. The label, icon and text colour are set again on every bind. The colour
 * comes from the static RecorderHelper.prefs, and the constructor builds a RecorderHelper from the
 * context before any row is drawn.
 */
package com.qualavia.media.voice.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavia.media.voice.recorder.R;
import com.qualavia.media.voice.recorder.RecorderHelper;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<MenuItem> items;
	private Context context;

	public MenuAdapter(Context context, ArrayList<MenuItem> items) {
		this.context = context;
        this.items = items;

		// The new instance is not stored; getView later reads only the static
		// RecorderHelper.prefs.
		new RecorderHelper(context);
	}

	private static class MenuViewHolder {
		ImageView icon;
		TextView label;
        int position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so they shift if items are inserted or removed.
		return position;
	}

	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_list_item, null);
            holder = new MenuViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.itemText);
            holder.icon = (ImageView) convertView.findViewById(R.id.btn);
            // The font is loaded from assets once per inflated row, not once per bind, and
            // recycled rows keep it.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Sansation_Bold.ttf");
            holder.label.setTypeface(tf, Typeface.NORMAL);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }

        // Set the values
        holder.position = position;
        // Label and icon are reset on every bind because a recycled row still shows the previous
        // item's values.
        holder.label.setText(items.get(position).getLabel());
        holder.icon.setImageDrawable(items.get(position).getIcon());

        // Theme 7 gets black text, all others white
        if (Integer.parseInt(RecorderHelper.prefs.getString(
                "savedTheme", "1")) == 7) {
            // Parsed on every bind; a non-numeric stored theme makes parseInt throw
            // NumberFormatException, and "1" applies only when the key is missing.
            holder.label.setTextColor(Color.BLACK);
        } else {
            holder.label.setTextColor(Color.WHITE);
        }

		return convertView;
	}
}
