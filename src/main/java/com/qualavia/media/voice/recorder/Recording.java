package com.qualavia.media.voice.recorder;

/**
 * One recording file on the delete screen: its path, its file name and whether its row is ticked.
 */
public class Recording {

	private String path;
	private String name;
	private boolean checked;

	public Recording(String path, String name, boolean checked) {
		this.path = path;
		this.name = name;
		this.checked = checked;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
