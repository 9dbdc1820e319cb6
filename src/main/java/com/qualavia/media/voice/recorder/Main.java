/*
 * Runs the launcher screen: a record button that sends start or stop requests to RecordingService,
 * a status text and a level meter, and a four-row menu that opens the other screens or the theme
 * picker. This screen keeps no recording state of its own. Each refresh reads
 * RecorderHelper.promptShown, which the service sets, and PcmRecorder.peak, which the recorder
 * thread writes, so the screen catches up with a start or stop within one REFRESH_MS tick. The
 * refresher is posted in onResume and removed in onPause, so it runs only while the screen is in
 * front.
 */
package com.qualavia.media.voice.recorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualavia.media.voice.adapter.MenuAdapter;
import com.qualavia.media.voice.adapter.MenuItem;

import java.util.ArrayList;

/**
 * The launcher screen: the record button with its status and level meter, and the menu of the
 * other screens.
 */
public class Main extends AppCompatActivity implements AdapterView.OnItemClickListener {

	/** How often the button, the status and the level meter follow the recording. */
	private static final int REFRESH_MS = 100;

	private RecorderHelper helper;
	private ActionBar actionBar;
	private RelativeLayout layout;
	private Button recordButton;
	private TextView statusText;
	private VerticalProgressBar levelBar;
	/**
	 * Holds the recording state the status text was last switched to; comparing against it starts
	 * the blink animation once per recording instead of restarting it every 100 ms.
	 */
	private boolean blinking = false;

	private final Handler handler = new Handler();
	/**
	 * Reposts itself after each run, giving one refresh per REFRESH_MS until onPause removes it.
	 */
	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refreshRecordingState();
			handler.postDelayed(this, REFRESH_MS);
		}
	};

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped before onCreate inflates any layout, so the font wrapper
		// reaches every view this screen creates.
		super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		helper = new RecorderHelper(this);
		actionBar = getSupportActionBar();
		layout = (RelativeLayout) findViewById(R.id.mainLayout);
		recordButton = (Button) findViewById(R.id.btn_record);
		statusText = (TextView) findViewById(R.id.status_text);
		levelBar = (VerticalProgressBar) findViewById(R.id.level_bar);

		// Row order is the contract with onItemClick, which dispatches by position: 0 recordings,
		// 1 memory status, 2 settings, 3 theme.
		ArrayList<MenuItem> items = new ArrayList<>();
		items.add(new MenuItem(getString(R.string.recordings),
				getResources().getDrawable(android.R.drawable.ic_media_play)));
		items.add(new MenuItem(getString(R.string.memory_status),
				getResources().getDrawable(android.R.drawable.ic_menu_info_details)));
		items.add(new MenuItem(getString(R.string.settings),
				getResources().getDrawable(android.R.drawable.ic_menu_preferences)));
		items.add(new MenuItem(getString(R.string.theme),
				getResources().getDrawable(android.R.drawable.ic_menu_gallery)));
		ListView menuList = (ListView) findViewById(R.id.menu_list);
		menuList.setAdapter(new MenuAdapter(this, items));
		menuList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied on every resume, so a theme picked on another screen shows here on return.
		RecorderHelper.applyThemeWithBackground(this, actionBar, layout);
		// The first refresh runs at once, and the following ones run every REFRESH_MS.
		handler.post(refresher);
	}

	@Override
	protected void onPause() {
		// Without this removal the loop would keep updating the views of a paused screen.
		handler.removeCallbacks(refresher);
		super.onPause();
	}

	/**
	 * Starts a recording, or stops the running one; while the last one is still being saved it
	 * only says so.
	 */
	public void onRecord(View view) {
		// While the previous file is still being finished, a new request is refused with a message
		// and no intent is sent.
		if (RecordingService.stopping) {
			Toast.makeText(this, getString(R.string.next_recording_delay_message), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(this, RecordingService.class);
		// Asks for a start when no recording is shown as running and for a stop otherwise; the
		// service checks the same flag again before acting.
		intent.putExtra("start", !RecorderHelper.promptShown);
		startService(intent);
	}

	private void refreshRecordingState() {
		boolean recording = RecorderHelper.promptShown;
		recordButton.setText(recording ? R.string.stop : R.string.record);
		// Peak is the largest absolute sample of the last buffer read, and 0 when no recorder
		// runs.
		levelBar.setProgress(PcmRecorder.peak);
		if (recording != blinking) {
			blinking = recording;
			if (recording) {
				statusText.setVisibility(View.VISIBLE);
				helper.startBlinking(statusText);
			} else {
				// The animation is cleared before the text is hidden, so it does not keep running
				// on an invisible view.
				statusText.clearAnimation();
				statusText.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			startActivity(new Intent(this, PlayMedia.class));
			break;
		case 1:
			startActivity(new Intent(this, ShowMemoryStatusActivity.class));
			break;
		case 2:
			startActivity(new Intent(this, Settings.class));
			break;
		// Position 3, the theme row, lands here, as would any position past the menu's end.
		default:
			RecorderHelper.showThemePicker(this, actionBar, layout);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// "exitPrompt" lives in the default preferences, where the exit dialog's "do not show" and
		// the settings screen write it.
		if (RecorderHelper.settingsPrefs.getBoolean("exitPrompt", true)) {
			// The default is true, so the dialog shows until the user turns it off.
			helper.showExitDialog(this);
		} else {
			finish();
		}
	}
}
