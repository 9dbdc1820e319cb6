/*
 * Caches one folder row's icon, label and position.
 */
package com.qualavia.media.voice.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	ImageView icon;
	TextView label;
	int position;
}
