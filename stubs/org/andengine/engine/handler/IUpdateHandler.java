/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	public void onUpdate(float pSecondsElapsed);

	public void reset();
}
