/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.entity.util;

import org.andengine.engine.handler.IUpdateHandler;

/** An update handler; the stand-in counts nothing and logs nothing. */
public class FPSLogger implements IUpdateHandler {
	@Override
	public void onUpdate(float pSecondsElapsed) {
	}

	@Override
	public void reset() {
	}
}
