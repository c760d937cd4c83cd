/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.input.touch;

import android.view.MotionEvent;

public class TouchEvent {
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
}
