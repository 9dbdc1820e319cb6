/*
 * Lets the user browse folders through FolderChooserAdapter, with the current path shown above the
 * list, and returns the chosen path to the caller. The caller passes a starting folder and the
 * class name for the result intent as extras, and the starting folder is created if needed.
 * Choosing done, either from the menu item or through onDone, puts the current path in
 * "selected_folder" with RESULT_OK and finishes. The up button finishes without setting a result.
 */
package com.qualavia.media.voice.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualavia.media.voice.adapter.FolderChooserAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class FolderChooser extends AppCompatActivity implements AdapterView.OnItemClickListener {

	private TextView folderPathText;
	private FolderChooserAdapter folderAdapter;
	public LayoutInflater inflater;
	private AdView adView;
	private ActionBar actionBar;
	private RelativeLayout layout;
	/**
	 * Fully qualified class name taken from the "result_class_name" extra and resolved with
	 * Class.forName when the result intent is built.
	 */
	private String resultClassName = null;

	/* **************** layout functions **************** */
	private void applyTheme() {
		RecorderHelper.applyButtonActionBar(this, actionBar, layout);
	}

	private void loadAd() {
		try {

			adView = (AdView) this.findViewById(R.id.adView);

			AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();

			AdListener adListener = new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			};
			adView.setAdListener(adListener);
			adView.loadAd(adRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* **************** local functions **************** */
	public boolean ensureDirectory(String directory) {
		// mkdirs also creates missing parents. The method returns true when the path already
		// exists or was created, and false when creation fails.
		File f = new File(directory);
		boolean ok = true;
		if (!f.exists()) {
			ok = f.mkdirs();
		}
		return ok;
	}

	/* **************** event functions **************** */

	@Override
	protected void attachBaseContext(final Context newBase) {
		// Wraps the base context so that Calligraphy can apply its font settings to inflated
		// views.
		super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		setContentView(R.layout.activity_folder_chooser);

		folderPathText = (TextView) findViewById(R.id.folder_path);
		inflater = LayoutInflater.from(this);
		folderAdapter = new FolderChooserAdapter(this);
		ListView listView = (ListView) findViewById(R.id.list_view);

		listView.setOnItemClickListener(this);
		listView.setAdapter(folderAdapter);
		layout = (RelativeLayout) findViewById(R.id.mainLayout);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		Intent data = getIntent();
		String defaultFolder = getIntent().getStringExtra("default_folder");
		this.resultClassName = data.getStringExtra("result_class_name");

		// Without a usable default_folder, the adapter keeps its own starting path and the path
		// label is left unset.
		if ((defaultFolder != null) && ensureDirectory(defaultFolder)) {
			folderAdapter.setCurrentPath(defaultFolder);
			folderPathText.setText(defaultFolder);
		}

		loadAd();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	public void onDone(View v) {

		String currentFolder = folderAdapter.currentPath;
		// A null, empty or dot-prefixed path sets no result, and an unresolvable class name is
		// swallowed. In both cases the activity finishes with the result it had, which is
		// RESULT_CANCELED unless one was set earlier.
		if ((currentFolder != null) && (currentFolder.length() > 0) && (!currentFolder.startsWith("."))) {
			try {
				Intent result = new Intent(this, Class.forName(this.resultClassName));
				result.putExtra("selected_folder", currentFolder);
				setResult(Activity.RESULT_OK, result);
			} catch (Exception e) {
			}

		}

		DebugLog.debug(folderAdapter.currentPath);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter updates currentPath when an item is selected, and the label mirrors the new
		// value.
		folderAdapter.selectItem(position);
		folderPathText.setText(folderAdapter.currentPath);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case R.id.done:

			String currentFolder = folderAdapter.currentPath;
			// Applies the same checks and builds the same result as onDone.
			if ((currentFolder != null) && (currentFolder.length() > 0) && (!currentFolder.startsWith("."))) {
				try {

					Intent result = new Intent(this, Class.forName(this.resultClassName));
					result.putExtra("selected_folder", currentFolder);

					setResult(Activity.RESULT_OK, result);

				} catch (Exception e) {
				}

			}

			DebugLog.debug(folderAdapter.currentPath);
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		// Returns true for any item, including unhandled ones.
		default:
			ret = true;
		}

		return ret;
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.applyTheme();
		if (adView != null) {
			adView.resume();
		}
	}

}
