/*
 * Draws a battery panel: a background, a "Battery" caption, a percentage label and a column of ten
 * bar sprites whose visible count follows the service's batteryLife. add creates and attaches
 * every entity and fills the label, setPosition lays them out around the stored point, update
 * re-reads the level and remove detaches everything. Real sizes are the WIDTH and HEIGHT units
 * times App.ONEUNITY.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoBattery implements IInfoBlock {

	LiveWallpaperService lwp;

	SpriteDither spriteBack;
	Text textBattery;
	Text textPersentage;

	float WIDTH = 1.8f;
	float HEIGHT = 2.5f;

	float x = 0;
	float y = 0;

	/**
	 * One bar per 10 percent of charge; setPosition puts index 0 at the lowest y of the column,
	 * and it is the first bar to show.
	 */
	Sprite[] spritesLines = new Sprite[10];

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		for (int i = 0; i < spritesLines.length; i++) {
			spritesLines[i] = new Sprite(0, 0, getRealWidth() * 0.85f,
					getRealHeight() / 17, lwp.regionElem,
					lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesLines[i]);
		}

		// The lowest bars get their own tint: index 0 leans red, 1 and 2 lean yellow, and the
		// others keep the region's own colour.
		spritesLines[0].setColor(1f, 0.6f, 0.6f);

		spritesLines[1].setColor(1f, 1f, 0.6f);
		spritesLines[2].setColor(1f, 1f, 0.6f);

		textBattery = new Text(0, 0, lwp.fontSmall, "Battery",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textBattery);

		textPersentage = new Text(0, 0, lwp.fontSmall, "100%",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textPersentage);

		// Shows the level at once, although every entity still sits at 0,0 until setPosition runs.
		setText();
	}

	public void add(LiveWallpaperService lwp, Sensor sensor) {
	}

	@Override
	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}

		if (textBattery != null) {
			textBattery.detachSelf();
			textBattery = null;
		}
		if (textPersentage != null) {
			textPersentage.detachSelf();
			textPersentage = null;
		}

		for (int i = 0; i < spritesLines.length; i++) {
			if (spritesLines[i] != null) {
				spritesLines[i].detachSelf();
				spritesLines[i] = null;
			}
		}
	}

	public void setSensor(Sensor sensor) {
	}

	public Sensor getSensor() {
		return null;
	}

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		// Called before add, only the coordinates are stored; add does not reapply them, so
		// setPosition has to be called again after add.
		if (spriteBack == null || textPersentage == null || textBattery == null)
			return;

		spriteBack.setPosition(x, y);
		// The caption is centred horizontally and set just inside the low-y edge of the
		// background, offset by 0.7 of its own height.
		textBattery.setPosition(x, spriteBack.getY() - spriteBack.getHeight()
				* 0.5f + textBattery.getHeight() * 0.7f);
		textPersentage.setPosition(x, y);

		float yBeg = spriteBack.getY() + spriteBack.getHeight() * 0.4f;
		for (int i = spritesLines.length - 1; i >= 0; i--) {
			spritesLines[i].setPosition(x, yBeg);
			yBeg -= spritesLines[0].getHeight() + 3;
		}
	}

	@Override
	public float getX() {
		return x;
	}

	@Override
	public float getY() {
		return y;
	}

	@Override
	public float getWidthInUnity() {
		return WIDTH;
	}

	@Override
	public float getHeightInUnity() {
		return HEIGHT;
	}

	@Override
	public float getRealWidth() {
		return WIDTH * App.ONEUNITY;
	}

	@Override
	public float getRealHeight() {
		return HEIGHT * App.ONEUNITY;
	}

	@Override
	public void update(float[] values) {
		setText();
	}

	private void setText() {
		if (textPersentage == null || lwp == null)
			return;

		String tmp;

		tmp = Integer.toString((int) lwp.batteryLife) + "%";
		textPersentage.setText(tmp);

		// Each bar stands for 10 percent: batteryLife 73 gives maxIndex 7, hiding bars 7 to 9 and
		// showing 0 to 6; 100 gives 10, so nothing is hidden; the cast truncates, so 9.9 shows no
		// bar.
		int maxIndex = (int) (lwp.batteryLife / 10);
		
		for (int i = spritesLines.length - 1; i >= maxIndex; i--) {
			// Stops a negative maxIndex from driving the loop to index -1.
			if (i < 0)
				break;
			if (spritesLines[i].isVisible())
				spritesLines[i].setVisible(false);
		}

		for (int i = 0; i < maxIndex && i < spritesLines.length; i++) {
			if (!spritesLines[i].isVisible())
				spritesLines[i].setVisible(true);
		}

	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
