/*
 * Checks the main screen's five buttons: their labels, the activities that Settings and Start
 * open, the toast from Rate, that Exit finishes the activity, and how Set wallpaper picks its
 * intent from what the package manager can resolve.
 */
package com.elvolor.controlpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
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
		// getNextStartedActivity removes the intent it returns, so each check reads the intent
		// from the click just before it.
		assertEquals(Prefs.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.buttonStart).performClick();
		assertEquals(StartControlActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.buttonRate).performClick();
		assertEquals("Ad (stand-in)", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.buttonExit).performClick();
		assertTrue(main.isFinishing());
	}

	void addActivityFor(String action) {
		// Registering a ResolveInfo for the action lets the shadow package manager resolve intents
		// with that action.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "android";
		picker.activityInfo.name = "Picker";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(action), picker);
	}

	@Test
	public void setAsksForThisWallpaperElseForTheChooserElseShowsTheError() {
		// With checkActivities on, an intent that no activity resolves cannot start. With nothing
		// registered, Set shows its error and the screen stays open.
		shadowOf(context).checkActivities(true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonSet).performClick();
		assertEquals("Could not open the live wallpaper settings", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// With only the chooser resolvable, Set falls back to it, shows a hint toast and finishes.
		addActivityFor("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
		main.findViewById(R.id.buttonSet).performClick();
		assertEquals("Choose Control Panel from the list", ShadowToast.getTextOfLatestToast());
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());

		addActivityFor("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
		// A fresh activity is needed because the previous one has finished. Once the direct action
		// resolves, Set prefers it and names LiveWallpaperService as the wallpaper to set.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.buttonSet).performClick();
		Intent set = shadowOf(main).getNextStartedActivity();
		assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", set.getAction());
		assertEquals(new ComponentName(main, LiveWallpaperService.class),
				set.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
		assertTrue(main.isFinishing());
	}
}
