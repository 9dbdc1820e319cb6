package com.qualavia.media.voice.adapter;

/**
 * One row of the main menu: a label and its icon, which MenuAdapter shows as a Drawable.
 */
public class MenuItem {

	private String label;
	private Object icon;

	public MenuItem(String label, Object icon) {
		this.label = label;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public Object getIcon() {
		return icon;
	}
}
