/* Stand-in for AndEngine (not served by any registry we reach): no rendering and no GL. */
package org.andengine.entity.scene;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.background.Background;
import org.andengine.util.adt.color.Color;

public class Scene extends Entity {
	private Background mBackground = new Background(new Color(0, 0, 0));

	public Scene() {
		super(0, 0, 0, 0);
	}

	public void setBackground(Background pBackground) {
		mBackground = pBackground;
	}

	public Background getBackground() {
		return mBackground;
	}
}
