/*
 * Gathers the voice recorder's shared helpers: reading, sizing and counting the recordings folder,
 * formatting byte counts, hiding or showing that folder from the media scanner, theming action
 * bars from a saved theme number, building dialogs, toasts and animations, and registering a
 * recording as a system sound. The preferences, their editors and the recording folder are static.
 * Constructing one instance loads them for every static method, so applyActionBarTheme,
 * applyButtonActionBar, applyThemeWithBackground and showThemePicker throw a NullPointerException
 * if no instance was built first. The theme is a number stored as text under savedTheme;
 * showThemePicker writes it and the three theme methods read it. Size text goes from
 * calculateFolderSize or a File space query through formatSizeText into formatFileSize.
 */
package com.qualavia.media.voice.recorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The purpose of this class is to provide helper functions and contain
 * variables that are used by this app
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class RecorderHelper {

	// Same value as the "5" fallback the theme methods pass to getString for savedTheme, though
	// those reads use the literal rather than this field.
	public final int defaultThemeId = 5;
	public final int defaultRingtoneId = 7;

	// Set true just before either exit dialog's neutral button opens the store; being static, it
	// is shared process-wide rather than per helper.
	public static boolean openedStore = false;
	// Default recording folder under the external storage root. The constructor replaces it with
	// the saved recordingPath when that is non-empty, and every folder method here reads it at
	// call time.
	public static String recordingDir = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/SuperVoiceRecorder";
	public static boolean promptShown;

	// Holds the progress dialog that showProgress opened last, so dismissProgress can close it.
	private ProgressDialog progressDialog;

	// Base name for both preference files, the class-name prefix in isServiceRunning and the id in
	// the store page address; it is a fixed string, not read from the context.
	public static String packageName = "com.qualavia.media.voice.recorder";
	// Static and reassigned by each constructor call, so all instances and static methods share
	// the preferences loaded by the newest helper.
	public static SharedPreferences prefs, settingsPrefs;

	// Editors are opened once per constructor and kept; every write in this class ends in commit,
	// which writes synchronously.
	public static SharedPreferences.Editor settingsEditor, prefsEditor;
	public static boolean ratingShown, exitPromptShown;

	// Only the latest animation from startBlinking is kept here; an earlier one keeps running on
	// its own view.
	private Animation fadeAnimation;
	public Context context;

	// Loads prefs, which hold recordingPath, savedTheme and isRateMeDialogStyle, and
	// settingsPrefs, used here for exitPrompt. It opens one editor on each, then resolves
	// recordingDir. A missing key keeps the current static recordingDir, and a stored path is used
	// as is, without checking that it exists.
	@SuppressLint("CommitPrefEdits")
	public RecorderHelper(Context ctx) {
		context = ctx;
		prefs = ctx.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		settingsPrefs = ctx.getSharedPreferences(packageName + "_preferences",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		settingsEditor = settingsPrefs.edit();
		// Falls back to the default recording directory if the saved path is empty
		String value = prefs.getString("recordingPath", recordingDir);
		if (value.equalsIgnoreCase("")) {
			recordingDir = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/SuperVoiceRecorder";
			// The default is written back so later reads find a real path instead of the empty
			// value.
			prefsEditor.putString("recordingPath", recordingDir).commit();
		} else {
			recordingDir = value;
		}
	}

	// Sums the byte lengths of the entries whose names end in wav or mp3, case ignored; other
	// files add nothing. For example, a.wav of 3000 bytes, b.MP3 of 2000 and c.txt give 5000. A
	// directory that does not exist gives 0.
	public long calculateFolderSize(File directory) {
		long length = 0;
		if (directory.exists()) {
			File[] lister = directory.listFiles();
			for (int i = 0; i < lister.length; i++) {
				// A failure on one entry is swallowed, so the remaining entries are still counted.
				try {
					boolean isValid = false;
					String filePath = lister[i].toString();
					String ext = FilenameUtils.getExtension(filePath);
					// Only the extension is checked, not the file's content.
					if (ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("mp3")) {
						isValid = true;
					}

					if (isValid) {
						if (lister[i].isDirectory()) {
							length += calculateFolderSize(lister[i]);
						} else {
							length += lister[i].length();
						}
					}
				} catch (Exception e) {
					// do nothing
				}
			}
			return length;
		} else
			return 0;
	}

	// Counts the plain files directly in recordingDir that end in wav or mp3, case ignored, and
	// returns the count as text. For example, a.wav, b.mp3 and notes.txt give "2".
	public String countRecordings() {
		File recordings = new File(recordingDir);
		File[] fileList = recordings.listFiles();
		int count = 0;

		// A folder not made yet (before the first recording) lists null and holds none.
		for (int i = 0, length = fileList == null ? 0 : fileList.length; i < length; i++) {
			try {
				// isFile keeps folders out of the count, even folders named like audio files.
				if (fileList[i].isFile()) {
					boolean isValid = false;
					String filePath = fileList[i].toString();
					String ext = FilenameUtils.getExtension(filePath);
					// Check that music file is valid
					if (ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("mp3")) {
						isValid = true;
					}

					if (isValid) {
						count++;
					}
				}
			} catch (Exception e) {
				// do nothing
			}
		}
		return "" + count;
	}

	// Closes the last dialog from showProgress. The field is kept, so a later showProgress sees
	// that it is no longer showing and opens a new one.
	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}

	// Picks the largest unit whose divider fits and formats the size in it with at most one
	// decimal. For example, 1536 passes the TB, GB and MB dividers, meets 1024 and gives "1.5 KB";
	// 500 falls to the byte divider and gives "500 B"; 1048576 gives "1 MB".
	public static String formatFileSize(long size) {
		final long[] dividers = { 1099511627776L, 1073741824L, 1048576L, 1024L, 1L };
		final String[] units = { "TB", "GB", "MB", "KB", "B" };

		// Zero and negative sizes are rejected, so callers must check for a positive value first,
		// as formatSizeText does.
		if (size < 1) {
			throw new IllegalArgumentException("Invalid file size: " + size);
		}

		String result = null;
		// Dividers run from largest to smallest, so the first match is the biggest unit with a
		// value of at least 1. The 1-byte divider guarantees a match for any positive size, so
		// result is never left null.
		for (int i = 0; i < dividers.length; i++) {
			final long divider = dividers[i];
			if (size >= divider) {
				result = formatSizeUnit(size, divider, units[i]);
				break;
			}
		}
		return result;
	}

	// A divider of 1 leaves the byte count as is. The pattern groups thousands and keeps one
	// optional decimal, so 1.25 MB reads "1.2 MB" under DecimalFormat's default half-even
	// rounding, and 2.0 GB shows as "2 GB".
	private static String formatSizeUnit(long size, long divider, String unitName) {
		double result = divider > 1 ? (double) size / divider : size;
		return new DecimalFormat("#,##0.#").format(result) + " " + unitName;
	}

	// Formats the file's last-modified time as yyyyMMdd, with US digits and in the device
	// timezone. A missing file reports 0, which gives the epoch's day.
	public String getFileDate(String path) {
		File file = new File(path);
		long uploadTime = file.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd",
				Locale.US);
		Date date = new Date(uploadTime);
		return formatter.format(date);
	}

	// Size of the wav and mp3 files in recordingDir as display text, or "0 KB" when there are
	// none.
	public String getFolderSizeText() {

		File folderPath = new File(recordingDir);
		long totalFolderSize = calculateFolderSize(folderPath);
		return formatSizeText(totalFolderSize);
	}

	// A size of 0 (an empty folder, a full or missing storage) shows as "0 KB", because
	// formatFileSize throws for values below 1.
	private static String formatSizeText(long size) {
		return size > 0 ? formatFileSize(size) : "0 KB";
	}

	// Unallocated bytes on the external storage root, as text. File.getFreeSpace gives 0 when the
	// path names no partition, and that shows as "0 KB".
	public String getFreeSpace() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File root = new File(path);

		return formatSizeText(root.getFreeSpace());

	}

	// Capacity of the external storage root as text, with the same rule that 0 shows as "0 KB".
	public String getTotalSpace() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File root = new File(path);

		return formatSizeText(root.getTotalSpace());

	}

	// Reports whether recordingDir holds a .nomedia file, which tells the media scanner to skip
	// the folder. It creates the folder first when it is missing.
	public boolean hasNoMediaFile() {
		File dir = new File(recordingDir);
		if (!dir.exists()) {
			// mkdir makes only the last folder level, and its result is not checked.
			dir.mkdir();
		}
		File newFile = new File(dir + File.separator + ".nomedia");
		return newFile.exists();
	}

	// Creates .nomedia in recordingDir and asks for a rescan. It returns false when the file
	// already existed, although the folder is then hidden anyway. If the folder could not be made,
	// createNewFile throws IOException to the caller and no rescan is sent.
	public boolean hideFolderFromMedia(Context context) throws IOException {
		File dir = new File(recordingDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		boolean success = false;
		File newFile = new File(dir + File.separator + ".nomedia");
		success = newFile.createNewFile();
		notifyMediaScanner(context);
		return success;
	}

	// Sets up the bar with home-as-up and picks its background from savedTheme, using the same
	// theme-to-drawable pairs as the other two theme methods. Any other value, 7 included, leaves
	// the bar's background as it was. A non-numeric saved value makes parseInt throw
	// NumberFormatException.
	public static void applyActionBarTheme(Activity activity, ActionBar mActionBar) {
		int theme = Integer.parseInt(prefs.getString("savedTheme", "5"));
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);

		if (theme == 0) {
			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.basic_bar_back));
		} else if (1 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.black_blue_bar));
		} else if (2 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.wood));

		} else if (3 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_bar));

		} else if (4 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_wood));

		} else if (5 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_2));

		} else if (6 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green));

		} else if (8 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_blue_bar));
		} else if (9 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue_grey));
		}
	}

	// Loads the bold font from the app's assets on each call and applies it with the NORMAL style
	// flag; the weight comes from the font file, not from the flag.
	public static void applyBoldFont(Context c, TextView v) {
		Typeface font = Typeface.createFromAsset(c.getAssets(),
				"fonts/Sansation_Bold.ttf");
		v.setTypeface(font, Typeface.NORMAL);
	}

	// Works like applyThemeWithBackground but inflates button_action_bar as the custom view. It
	// also paints the given layout's background. For any theme other than 0–6, 8 and 9, it
	// switches to the light bar and texture with a black title.
	public static void applyButtonActionBar(Activity activity, ActionBar mActionBar,
											ViewGroup layout) {
		int theme = Integer.parseInt(prefs.getString("savedTheme", "5"));

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		// Inflated with no parent, so the layout params above decide its size and its vertically
		// centred, right-side placement.
		ViewGroup abLayout = (ViewGroup) activity.getLayoutInflater()
				.inflate(R.layout.button_action_bar, null);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setCustomView(abLayout, layoutParams);
		// Spanned.toString drops any earlier styling, so re-theming rewraps plain text instead of
		// nesting font tags.
		mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ mActionBar.getTitle().toString() + "</font>"));

		if (theme == 0) {
			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.basic_bar_back));
			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.basic_bar_back));
			// View.setBackground exists only from API 16 (Jelly Bean); older versions need
			// setBackgroundDrawable.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.back_black));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_black));
			}
		} else if (1 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.black_blue_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_black));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_black));
			}
		} else if (2 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.wood));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_wood));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_wood));
			}
		} else if (3 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.grey_back));
			}
		} else if (4 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_wood));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_grey));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_grey));
			}
		} else if (5 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_2));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
			}
		} else if (6 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
			}
		} else if (8 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_blue_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_blue));
			}
		} else if (9 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			}
		} else {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(
					R.drawable.light_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_background_texture));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_background_texture));
			}
			// The light bar needs dark text, so this replaces the white title set above.
			mActionBar.setTitle(Html.fromHtml("<font color='#000000'>" + mActionBar.getTitle().toString()
					+ "</font>"));
		}
	}

	// Uses the same theme mapping as applyButtonActionBar, with menu_button_action_bar as the
	// custom view. showThemePicker calls it after every choice, so the screen changes without a
	// restart.
	public static void applyThemeWithBackground(Activity activity,
												ActionBar mActionBar, ViewGroup layout) {
		int theme = Integer.parseInt(prefs.getString("savedTheme", "5"));
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		ViewGroup abLayout = (ViewGroup) activity.getLayoutInflater()
				.inflate(R.layout.menu_button_action_bar, null);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setCustomView(abLayout, layoutParams);
		mActionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"
				+ mActionBar.getTitle().toString() + "</font>"));

		if (theme == 0) {
			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.basic_bar_back));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_black));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_black));
			}
		} else if (1 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.black_blue_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_black));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_black));
			}
		} else if (2 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.wood));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_wood));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_wood));
			}
		} else if (3 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.grey_back));
			}
		} else if (4 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.grey_wood));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_grey));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_grey));
			}
		} else if (5 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_2));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.red_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
			}
		} else if (6 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green_back));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
			}
		} else if (8 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.blue_blue_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_blue));
			}
		} else if (9 == theme) {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.back_blue_grey));
			}
		} else {

			mActionBar.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.light_bar));
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.repeating_background_texture));
			} else {
				layout.setBackground(activity.getResources().getDrawable(R.drawable.repeating_background_texture));
			}
			mActionBar.setTitle(Html.fromHtml("<font color='#000000'>" + mActionBar.getTitle().toString()
					+ "</font>"));
		}
	}

	// Asks ActivityManager for every running service, with Integer.MAX_VALUE as the cap, and stops
	// at the first whose class name matches.
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			// The name is relative to this package. For example, "X" matches only the class
			// "com.qualavia.media.voice.recorder.X".
			if ((packageName + "." + name).equals(service.service
					.getClassName())) {
				return true;
			}
		}
		return false;
	}

	// Requests a rescan of external storage by broadcasting MEDIA_MOUNTED twice: once from the app
	// and once through the am shell command. Any exception from either is ignored, so the caller
	// gets no sign of failure.
	public void notifyMediaScanner(Context context) {
		try {
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
			Runtime.getRuntime().exec(
					"am broadcast -a android.intent.action.MEDIA_MOUNTED -d file://"
							+ Environment.getExternalStorageDirectory());
		} catch (Exception e) {
			// do nothing
		}
	}

	// Plain alert styled by Theme_Dim, with a single OK button that only closes it.
	public static void showAlert(Context context, String title, String message) {
		new AlertDialog.Builder(new ContextThemeWrapper(context,
				R.style.Theme_Dim)).setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setNeutralButton(context.getString(R.string.ok), null).show();
	}

	// Like showAlert, but with an icon chosen by the caller and a window enter/exit animation. The
	// animation is set only when the dialog has a window.
	public static void showAlertWithIcon(Context context, String title,
										 String message, int icon) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_Dim));
		builder.setTitle(title)
				.setMessage(message)
				.setIcon(icon)
				.setPositiveButton(context.getString(R.string.ok),
						null);
		AlertDialog dialog = builder.create();
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}
		dialog.show();
	}

	// Lists the theme names from R.array.savedTheme with the saved theme checked, so a theme
	// number is its position in that array. Picking item n stores n as text, reapplies the theme
	// to the given bar and layout, and closes the dialog. An index above 9 stores nothing but
	// still reapplies the current theme.
	public static void showThemePicker(final Main activity,
									   final ActionBar mActionBar, final ViewGroup layout) {
		int theme = Integer.parseInt(prefs.getString("savedTheme", "5"));
		final String[] themes = activity.getResources().getStringArray(
				R.array.savedTheme);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, R.style.Theme_Dim));
		builder.setTitle(activity.getString(R.string.select_theme));
		builder.setSingleChoiceItems(themes, theme,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0: {
								prefsEditor.putString("savedTheme", "0").commit();
								break;
							}
							case 1: {
								prefsEditor.putString("savedTheme", "1").commit();
								break;
							}
							case 2: {
								prefsEditor.putString("savedTheme", "2").commit();
								break;
							}
							case 3: {
								prefsEditor.putString("savedTheme", "3").commit();
								break;
							}
							case 4: {
								prefsEditor.putString("savedTheme", "4").commit();
								break;
							}
							case 5: {
								prefsEditor.putString("savedTheme", "5").commit();
								break;
							}
							case 6: {
								prefsEditor.putString("savedTheme", "6").commit();
								break;
							}
							case 7: {
								prefsEditor.putString("savedTheme", "7").commit();
								break;
							}
							case 8: {
								prefsEditor.putString("savedTheme", "8").commit();
								break;
							}
							case 9: {
								prefsEditor.putString("savedTheme", "9").commit();
								break;
							}

							default:
								break;
						}

						RecorderHelper.applyThemeWithBackground(activity,
								mActionBar, layout);
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		if (dialog.getWindow() != null) {
			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		}

		dialog.show();
	}

	// The media store keeps its own copy of each file and refuses a path from the app, so the
	// recording's bytes are written into the new item.
	private static void copyToMediaStore(Context context, File source, Uri item) {
		// try-with-resources closes the stream even when the copy fails. An IOException is only
		// logged, so the caller still goes on to set the sound.
		try (OutputStream out = context.getContentResolver().openOutputStream(item)) {
			FileUtils.copyFile(source, out);
		} catch (IOException e) {
			DebugLog.debug("Copying " + source + " to the media store failed: " + e.getMessage());
		}
	}

	// The media store refuses a wildcard type, so each item gets its file's own, e.g. audio/mpeg.
	private static String mimeTypeOf(String filePath) {
		// MimeTypeMap returns null for an extension it does not know. The extension is lowercased
		// first, so "WAV" and "wav" give the same type.
		return MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(FilenameUtils.getExtension(filePath).toLowerCase(Locale.US));
	}

	// Registers filePath as an alarm-only item in the media store, copies its bytes in and makes
	// it the default alarm sound. The title is the full path, the size is read from the file (0 if
	// it is missing), and getContentUriForPath chooses the store collection from the path.
	public static void setAsAlarm(Context context, String filePath) {
		File source = new File(filePath);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, filePath);
		values.put(MediaStore.MediaColumns.SIZE, source.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(filePath));
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(source
				.getAbsolutePath());
		// insert returns the new item's uri, which both the copy and the default-sound setting
		// use.
		final Uri newUri = context.getContentResolver().insert(uri, values);
		copyToMediaStore(context, source, newUri);
		RingtoneManager
				.setActualDefaultRingtoneUri(context,
						RingtoneManager.TYPE_ALARM, newUri);
	}

	// Follows the same steps as setAsAlarm, but the item is flagged as ringtone, notification and
	// alarm, and it becomes the default for all three.
	public static void setAsAllSounds(Context context, String filePath) {
		File source = new File(filePath);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, filePath);
		values.put(MediaStore.MediaColumns.SIZE, source.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(filePath));
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(source
				.getAbsolutePath());
		final Uri newUri = context.getContentResolver().insert(uri, values);
		copyToMediaStore(context, source, newUri);
		// TYPE_ALL would set only the ringtone, so each of the three defaults is set.
		for (int type : new int[] { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
				RingtoneManager.TYPE_ALARM }) {
			RingtoneManager.setActualDefaultRingtoneUri(context, type, newUri);
		}
	}

	// Follows the same steps as setAsAlarm, with only the notification flag set and only the
	// default notification sound changed.
	public static void setAsNotification(Context context, String filePath) {
		File source = new File(filePath);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, filePath);
		values.put(MediaStore.MediaColumns.SIZE, source.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(filePath));
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(source
				.getAbsolutePath());
		final Uri newUri = context.getContentResolver().insert(uri, values);
		copyToMediaStore(context, source, newUri);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION, newUri);
	}

	// Follows the same steps as setAsAlarm, with only the ringtone flag set and only the default
	// ringtone changed.
	public static void setAsRingtone(Context context, String filePath) {
		File source = new File(filePath);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, filePath);
		values.put(MediaStore.MediaColumns.SIZE, source.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(filePath));
		values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Insert it into the database
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(source
				.getAbsolutePath());
		final Uri newUri = context.getContentResolver().insert(uri, values);
		copyToMediaStore(context, source, newUri);
		RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, newUri);
	}

	// Deletes recordingDir's .nomedia so the scanner indexes the folder again, then asks for a
	// rescan in either case. It returns true only when a .nomedia file existed and was deleted.
	// The folder is created if it is missing.
	public boolean showFolderInMedia(Context context) {
		File dir = new File(recordingDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		boolean success = false;
		File newFile = new File(dir + File.separator + ".nomedia");
		if (newFile.exists()) {
			success = newFile.delete();
		}
		this.notifyMediaScanner(context);
		return success;
	}

	// Shows one of two exit dialogs, chosen by isRateMeDialogStyle, which starts true. Yes
	// finishes the activity, and the do-not-show button stores exitPrompt false in settingsPrefs
	// and finishes. In the first style, the neutral button opens this app's store page and turns
	// the flag off, so later exits show the second style. There, the neutral button opens a
	// publisher search in the store instead. Both neutral paths set openedStore and finish.
	public void showExitDialog(final Activity activity) {
		if (prefs.getBoolean("isRateMeDialogStyle", true)) {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							activity.finish();
							break;

						case DialogInterface.BUTTON_NEUTRAL:
							// Cleared before leaving, so the rating prompt is not offered again.
							prefsEditor.putBoolean("isRateMeDialogStyle", false)
									.commit();

							openedStore = true;
							String url = "https://play.google.com/store/apps/details?id="
									+ packageName;
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(url)));
							activity.finish();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							RecorderHelper.settingsEditor
									.putBoolean("exitPrompt", false).commit();
							activity.finish();
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Dim));
			// The strings come from the context given to the constructor, while the dialog theme
			// wraps the activity.
			builder.setTitle(context.getString(R.string.exit_app))
					.setIcon(android.R.drawable.ic_delete)
					.setMessage(context.getString(R.string.exit_message))
					.setPositiveButton(context.getString(R.string.yes), listener)
					.setNeutralButton(context.getString(R.string.rate_me),
							listener)
					.setNegativeButton(context.getString(R.string.do_not_show),
							listener);
			AlertDialog dialog = builder.create();

			if (dialog.getWindow() != null) {
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			}
			dialog.show();

		} else {

			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							activity.finish();
							break;

						case DialogInterface.BUTTON_NEUTRAL:

							RecorderHelper.openedStore = true;
							activity.startActivity(new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("market://search?q=pub:%22Sample Studio%22")));
							activity.finish();
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							RecorderHelper.settingsEditor
									.putBoolean("exitPrompt", false).commit();
							activity.finish();
							break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(activity, R.style.Theme_Dim));
			builder.setTitle(context.getString(R.string.exit_app))
					.setIcon(android.R.drawable.ic_delete)
					.setMessage(context.getString(R.string.exit_message_more_app))
					.setPositiveButton(context.getString(R.string.yes), listener)
					.setNeutralButton(context.getString(R.string.more_apps),
							listener)
					.setNegativeButton(context.getString(R.string.do_not_show),
							listener);
			AlertDialog dialog = builder.create();

			if (dialog.getWindow() != null) {
				dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
			}
			dialog.show();
		}
	}

	// Opens an indeterminate dialog with no title unless the stored one is still showing, so
	// repeated calls show at most one. The text of a dialog that is already visible is not
	// updated.
	public void showProgress(Context context, String str) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(context, null, str, true);
		}
	}

	// Posts the toast to the main looper, so this can be called from any thread. The toast appears
	// after the main thread's current work, not at once.
	public static void showToast(final Context context, final String message) {

		Handler handler = new Handler(Looper.getMainLooper());

		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// Fades the view from invisible to opaque over 1000 ms after a 20 ms start offset, then
	// reverses and loops forever, so one full blink takes about 2 seconds. It runs until the
	// caller clears the view's animation.
	public void startBlinking(View view) {
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setStartOffset(20);
		fadeAnimation.setRepeatMode(Animation.REVERSE);
		fadeAnimation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(fadeAnimation);
	}

	// Rotates the view about its own centre at constant speed, one full turn per second, forever.
	// The animation is returned so the caller can cancel it.
	public Animation spinView(View view) {

		Animation startAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		startAnimation.setStartOffset(0);
		startAnimation.setDuration(1000);
		startAnimation.setInterpolator(new LinearInterpolator());
		startAnimation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(startAnimation);

		return startAnimation;
	}

	// Cuts str at its last dot, so "memo.take2.wav" gives "memo.take2". A dot at position 0, as in
	// ".nomedia", or no dot at all returns str unchanged.
	public String removeExtension(String str) {
		int pos = str.lastIndexOf(".");
		if (pos > 0) {
			return str.substring(0, pos);
		}
		return str;
	}
}
