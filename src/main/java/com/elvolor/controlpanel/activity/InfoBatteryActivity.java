/*
 * Draws a battery gauge made of a dithered background, a "Battery" caption, a percentage text and
 * a column of ten bar sprites, all attached to the host's scene by add. setPosition lays these out
 * around the given point. Each update re-reads the host's batteryLife, rewrites the percentage and
 * shows one bar per full ten percent. Sprites exist only between add and remove, so setPosition
 * and update change nothing visible outside that window.
 */
package com.elvolor.controlpanel.activity;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.StartControlActivity;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoBatteryActivity implements IInfoBlockActivity {
	StartControlActivity lwp;
	Text textBattery;	
	Text textPersentage;
	/**
	 * Bars are stacked by setPosition: index 9 gets the starting y, and each lower index sits one
	 * bar height plus 3 further down the y axis.
	 */
	Sprite[] spritesLines = new Sprite[10];
	SpriteDither spriteBack;

	/**
	 * Block size in layout units; getRealWidth and getRealHeight multiply it by App.ONEUNITY.
	 */
	float WIDTH = 1.8f; 
	float HEIGHT = 2.5f; 

	float x = 0;
	float y = 0;

	@Override
	public void add(StartControlActivity startControlActivity) {
		lwp = startControlActivity;
		
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(), lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		for (int i=0; i<spritesLines.length; i++)
		{
			// Each bar is 85% of the block width and 1/17 of its height, where 17 is the ten bars
			// plus 7.
			spritesLines[i] = new Sprite(0, 0, 0.85f*getRealWidth(), getRealHeight() / (spritesLines.length+7), lwp.regionElem, lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesLines[i]);			
		}
		// Only the three lowest-indexed bars get a tint: index 0 reddish, indexes 1 and 2
		// yellowish.
		spritesLines[0].setColor(1.0f, 0.6f, 0.6f);
		spritesLines[1].setColor(1.0f, 1.0f, 0.6f);
		spritesLines[2].setColor(1.0f, 1.0f, 0.6f);

		textBattery = new Text(0, 0, lwp.fontSmall, "Battery", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textBattery);

		textPersentage = new Text(0, 0, lwp.fontSmall, "100%", lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textPersentage);

		// Sets the first percentage and bar visibility so the block is correct before any update.
		setText();
	}

	@Override
	public void remove() {
		if (spriteBack!=null)
		{ spriteBack.detachSelf(); spriteBack = null; }
		if (textBattery!=null)
		{ textBattery.detachSelf(); textBattery = null; }
		if (textPersentage!=null)
		{ textPersentage.detachSelf(); textPersentage = null; }
		for (int i=0; i<spritesLines.length; i++)
		{
			if (spritesLines[i]!=null)
			{ spritesLines[i].detachSelf(); spritesLines[i] = null; }
		}		
	}

	@Override
	public void add(StartControlActivity startControlActivity, Sensor buildSensor) {}

	@Override
	public void setSensor(Sensor sens) {}
	
	@Override
	public Sensor getSensor() { return null; }

	@Override
	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
		// Before add has created the sprites, only x and y are stored.
		if (spriteBack!=null && textPersentage!=null && textBattery!=null)
		{
			spriteBack.setPosition(x, y);
			
			// The caption's y is half the background height below the background's y, plus 0.7 of
			// the caption's own height.
			textBattery.setPosition(x, spriteBack.getY() - 0.5f*spriteBack.getHeight() + 0.7f*textBattery.getHeight());
			
			textPersentage.setPosition(x, y);
			
			int elCount = spritesLines.length;
			
			float yBeg = spriteBack.getY() + 0.4f*spriteBack.getHeight();			

			for (int i=elCount-1; i>=0; i--)
			{
				spritesLines[i].setPosition(x, yBeg);
				yBeg = yBeg - spritesLines[0].getHeight() - 3.0f;
			}
		}
	}

	@Override
	public float getX() { return x; }
	@Override
	public float getY() { return y; }
	@Override
	public float getWidthInUnity() { return WIDTH; }
	@Override
	public float getHeightInUnity() { return HEIGHT; }

	@Override
	public float getRealWidth() { return WIDTH * App.ONEUNITY; }
	@Override
	public float getRealHeight() { return HEIGHT * App.ONEUNITY; }

	@Override
	public void update(float[] values) {
		setText();
	}
	
	private void setText()
	{
		if (textPersentage!=null && lwp!=null)
		{			
			String tmp = Integer.toString((int)lwp.batteryLife) + "%"; 
			textPersentage.setText(tmp);

			// Example: batteryLife 57 gives 5, so bars 0–4 show and 5–9 hide; 100 gives 10 and
			// shows all; anything below 10 shows none.
			int indexToHide = (int)(lwp.batteryLife / 10.0f);

			for (int i=spritesLines.length-1; i>=indexToHide && i>=0; i--)
			{
				// Visibility is written only when it actually changes.
				if (spritesLines[i].isVisible())
					spritesLines[i].setVisible(false);
			}

			for (int i=0; i<indexToHide && i<spritesLines.length; i++)
			{
				if (!spritesLines[i].isVisible())
					spritesLines[i].setVisible(true);
			}
		}
	}

	@Override
	public void touch(int action, float x, float y) {}
}
