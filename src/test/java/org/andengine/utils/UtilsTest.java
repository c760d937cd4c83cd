/*
 * Checks the static helpers in Utils under Robolectric: random ranges, proportional sizes, the
 * absolute value, and the online check against a shadowed ConnectivityManager. It also checks
 * error logging under the mLoge tag, and that MScene._freeEntities empties a scene while leaving
 * its entities free to be attached again.
 */
package org.andengine.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.TreeSet;

import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void randomRangesIncludeTheStartAndExcludeTheEnd() {
		// TreeSets keep values sorted and unique, so toString lists each drawn value once, in
		// order.
		TreeSet<Integer> ints = new TreeSet<Integer>();
		TreeSet<Integer> reversed = new TreeSet<Integer>();
		TreeSet<Boolean> booleans = new TreeSet<Boolean>();
		float minF = 10, maxF = -10;
		// With 2000 draws, a value in range is very unlikely to be missed, so a missing value
		// points at the bounds.
		for (int i = 0; i < 2000; i++) {
			ints.add(Utils.RandomFromTo(3, 8));
			reversed.add(Utils.RandomFromTo(5, 2));
			float f = Utils.RandomFromToF(0.5f, 1.5f);
			minF = Math.min(minF, f);
			maxF = Math.max(maxF, f);
			booleans.add(Utils.getRandomBoolean());
		}
		// The start, 3, is drawn and the end, 8, never is.
		assertEquals("[3, 4, 5, 6, 7]", ints.toString());
		// A start above the end still gives a range, here the ten values 5 through 14.
		assertEquals("[5, 6, 7, 8, 9, 10, 11, 12, 13, 14]", reversed.toString());
		// The float draws stay in [0.5, 1.5) and come within 0.01 of each end, so they spread over
		// the whole range.
		assertTrue(minF >= 0.5f && minF < 0.51f && maxF < 1.5f && maxF > 1.49f);
		assertEquals(2, booleans.size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void anEmptyRangeIsRefused() {
		// Equal bounds leave nothing to draw from, and they are refused.
		Utils.RandomFromTo(4, 4);
	}

	@Test
	public void sizesScaleToTheSmallerScreenSideAndNeverBelowFive() {
		// proportionalF gives 25 for 200, 100 and 50; with a first argument of 0, it returns the
		// 50 unchanged.
		assertEquals(25, Utils.proportionalF(200, 100, 50), 0);
		assertEquals(50, Utils.proportionalF(0, 100, 50), 0);
		// The smaller side of 1920 by 1080 is 1080, and 100 scaled by 1080 / 540 gives 200.
		assertEquals(200, Utils.getProportionalToSmallSide(1920, 1080, 540, 100), 0);
		// Here 3 scaled by 1080 / 720 is 4.5, which is raised to the floor of 5.
		assertEquals(5, Utils.getProportionalToSmallSide(1080, 1920, 720, 3), 0);
		assertEquals(2.5f, Utils.abs(-2.5f), 0);
		assertEquals(2.5f, Utils.abs(2.5f), 0);
	}

	@Test
	public void onlineOnlyWithAConnectedOrConnectingNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(Utils.isOnline(context));
		// A network marked available but disconnected still counts as offline.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(Utils.isOnline(context));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// A network that is only connecting already counts as online.
		assertTrue(Utils.isOnline(context));
	}

	@Test
	public void errorsAreLoggedWithWhereAndTheMessage() {
		Utils.mLoge(new Exception("disk full"), "save:");
		// A null exception leaves only the prefix and its trailing space.
		Utils.mLoge(null, "load:");
		assertEquals("save: disk full", ShadowLog.getLogsForTag("mLoge").get(0).msg);
		assertEquals("load: ", ShadowLog.getLogsForTag("mLoge").get(1).msg);
	}

	@Test
	public void aSceneFreesAllItsEntitiesTogether() {
		MScene scene = new MScene();
		Sprite a = new Sprite(0, 0, 1, 1, null, null);
		Sprite b = new Sprite(0, 0, 1, 1, null, null);
		scene.attachChild(a);
		scene.attachChild(b);
		// b is detached before the free, so the free sees only a.
		b.detachSelf();
		scene._freeEntities();
		assertEquals(0, scene.getChildCount());
		// a can be attached again, so freeing also cleared its parent; Entity refuses a child that
		// still has one.
		scene.attachChild(a);
		assertEquals(1, scene.getChildCount());
	}
}
