/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** An engine that runs at most pFramesPerSecond frames a second. */
public class LimitedFPSEngine extends Engine {
	public LimitedFPSEngine(EngineOptions pEngineOptions, int pFramesPerSecond) {
		super(pEngineOptions);
		mFrameMillis = 1000 / pFramesPerSecond;
	}
}
