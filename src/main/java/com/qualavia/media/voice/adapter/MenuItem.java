package com.qualavia.media.voice.adapter;

import android.graphics.drawable.Drawable;

/**
 * One row of the main menu: a label and its icon.
 */
public class MenuItem {

	private String label;
	private Drawable icon;

	public MenuItem(String label, Drawable icon) {
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public Drawable getIcon() {
		return icon;
	}
}
