/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.engine.options.resolutionpolicy;

/** The render surface fills the whole view. */
public class FillResolutionPolicy {
}
