/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.engine.options;

public enum ScreenOrientation {
	PORTRAIT_FIXED
}
