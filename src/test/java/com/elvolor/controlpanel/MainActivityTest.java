package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestBase {

	@Test
	public void buttonsOpenSettingsAndPanelShowAnAdAndExit() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] words = {"Set wallpaper", "Start", "Settings", "Rate", "Exit"};
		int[] ids = {R.id.buttonSet, R.id.buttonStart, R.id.buttonSetting, R.id.buttonRate, R.id.buttonExit};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(words[i], ((Button) main.findViewById(ids[i])).getText().toString());
		}

		main.findViewById(R.id.buttonSetting).performClick();
		assertEquals(Prefs.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonStart).performClick();
		assertEquals(StartControlActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.buttonRate).performClick();
		assertEquals("Ad (stand-in)", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.buttonExit).performClick();
		assertTrue(main.isFinishing());
	}
}
