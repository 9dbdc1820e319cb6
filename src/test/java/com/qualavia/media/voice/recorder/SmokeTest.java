package com.qualavia.media.voice.recorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void mainStarts() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = main.findViewById(R.id.menu_list);
		assertEquals(4, list.getAdapter().getCount());
		System.out.println("BG " + shadowOf(main.findViewById(R.id.mainLayout).getBackground()).getCreatedFromResId() + " want " + R.drawable.red_back);
		System.out.println("FONT " + uk.co.chrisjenx.calligraphy.CalligraphyConfig.get().getFontPath());
	}
}
