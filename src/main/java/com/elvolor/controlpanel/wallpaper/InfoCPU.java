/*
 * Plots recent CPU load as fifteen columns, with a CPU caption and the latest percentage. Each
 * update reads the aggregate line of /proc/stat, turns the change in busy and idle tick counts
 * since the previous read into a fraction from 0 to 1, and shifts it into the history array
 * cpuUsage. The coloured front bars are then scaled over their gray backing bars. add resets the
 * history and counters and builds the entities, setPosition lays them out, and remove detaches
 * them.
 */
package com.elvolor.controlpanel.wallpaper;

import android.hardware.Sensor;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.io.RandomAccessFile;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoCPU implements IInfoBlock {

	LiveWallpaperService lwp;

	SpriteDither spriteBack;
	Text textCPU;
	Text textPersentage;

	float WIDTH = 5f;
	float HEIGHT = 2.0f;

	float x = 0;
	float y = 0;

	final int LINES_COUNT = 15; 
	Sprite[] spritesBackLine = new Sprite[LINES_COUNT];
	Sprite[] spritesFrontLine = new Sprite[LINES_COUNT];

	/**
	 * Load history, oldest at index 0 and newest at the end; each entry drives the column with the
	 * same index.
	 */
	float[] cpuUsage = new float[LINES_COUNT];
	/**
	 * Index 0 holds the previous reading and index 1 the latest, for busy ticks here and idle
	 * ticks in IDLE_DATA.
	 */
	long[] CPU_DATA = new long[2];
	long[] IDLE_DATA = new long[2];

	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;

		// Zeroing means the first reading after add is measured against zero, so it gives the
		// average since boot rather than a short interval.
		for (int i = 0; i < cpuUsage.length; i++) cpuUsage[i] = 0;
		CPU_DATA[0] = 0;
		CPU_DATA[1] = 0;
		IDLE_DATA[0] = 0;
		IDLE_DATA[1] = 0;

		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		for (int i = 0; i < spritesBackLine.length; i++) {
			spritesBackLine[i] = new Sprite(0, 0, getRealWidth()/25,
					getRealHeight() * 0.85f, lwp.regionElemGray,
					lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesBackLine[i]);
		}
		
		for (int i = 0; i < spritesFrontLine.length; i++) {
			spritesFrontLine[i] = new Sprite(0, 0, getRealWidth()/25,
					getRealHeight() * 0.85f, lwp.regionElem,
					lwp.getVertexBufferObjectManager());
			lwp.mScene.attachChild(spritesFrontLine[i]);
		}

		textCPU = new Text(0, 0, lwp.fontSmall, "CPU",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textCPU);

		textPersentage = new Text(0, 0, lwp.fontSmall, "100%",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textPersentage);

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

		if (textCPU != null) {
			textCPU.detachSelf();
			textCPU = null;
		}
		if (textPersentage != null) {
			textPersentage.detachSelf();
			textPersentage = null;
		}

		for (int i = 0; i < spritesBackLine.length; i++) {
			if (spritesBackLine[i] != null) {
				spritesBackLine[i].detachSelf();
				spritesBackLine[i] = null;
			}
		}
		
		for (int i = 0; i < spritesFrontLine.length; i++) {
			if (spritesFrontLine[i] != null) {
				spritesFrontLine[i].detachSelf();
				spritesFrontLine[i] = null;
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

		if (spriteBack == null || textPersentage == null || textCPU == null)
			return;

		spriteBack.setPosition(x, y);
		textCPU.setPosition(spriteBack.getX() + spriteBack.getWidth() * 0.5f
				- textCPU.getWidth() * 0.7f, spriteBack.getHeight() * 0.1f + y);
		textPersentage.setPosition(spriteBack.getX()
				+ spriteBack.getWidth() * 0.5f - textPersentage.getWidth()
				* 0.7f, y - spriteBack.getHeight() * 0.1f);

		// Columns start 0.42 of the width left of centre and step by 1.2 column widths, each
		// column being 1/25 of the width: that is 0.048 of the width per step, so column 14 lands
		// at centre + 0.252 of the width.
		float xBeg = spriteBack.getX() - spriteBack.getWidth() * 0.42f;
		for (int i = 0; i < spritesBackLine.length; i++) {
			spritesBackLine[i].setPosition(xBeg, y);
			// Front bars start on their backing bars; the next setText moves them to match their
			// scaled height.
			spritesFrontLine[i].setPosition(xBeg, y);		
			xBeg += spritesBackLine[i].getWidth() * 1.2f;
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

		// A fresh sample is taken on every call, including the one made from add.
		readUsage();

		// Shows the newest sample, so 0.25 displays as 25%.
		textPersentage.setText(Integer
				.toString((int) (cpuUsage[cpuUsage.length-1] * 100))
				+ "%");

		float scale;
		for (int i = 0; i < cpuUsage.length; i++) {
			scale = cpuUsage[i];
			// The 0.001 floor keeps each bar a sliver instead of zero height.
			if (scale <= 0.001f)
				scale = 0.001f;

			spritesFrontLine[i].setScaleY(scale);
			// The formula treats positions as centres, so the scaled front bar keeps its low-y
			// edge on the backing bar's low-y edge and grows away from it.
			spritesFrontLine[i].setPosition(spritesBackLine[i].getX(),
					spritesBackLine[i].getY() - spritesBackLine[i].getHeight()
							* 0.5f + spritesFrontLine[i].getHeight()
							* spritesFrontLine[i].getScaleY() * 0.5f);
		}

	}

	private void readUsage() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");

			// First line of /proc/stat holds the aggregate CPU times; toks[5] is taken as idle
			String[] toks = reader.readLine().split(" ");

			// The aggregate line has two spaces after its label, so split(" ") leaves toks[1]
			// empty; busy time is the sum of toks[2..4] and toks[6..8].
			long idle1 = Long.parseLong(toks[5]);
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			reader.close();

			// The previous latest reading moves into slot 0 before the new one is stored.
			CPU_DATA[0] = CPU_DATA[1];
			IDLE_DATA[0] = IDLE_DATA[1];

			CPU_DATA[1] = cpu1;
			IDLE_DATA[1] = idle1;

			// The load is busy ticks over all ticks in the interval: busy going from 1000 to 1100
			// and idle from 3000 to 3300 give divBy 400 and 100 / 400 = 0.25; a zero interval
			// leaves the history as it was.
			float divBy = (CPU_DATA[1] + IDLE_DATA[1] - (CPU_DATA[0] + IDLE_DATA[0]));
			if (divBy == 0)
				return;

			float newValue = (CPU_DATA[1] - CPU_DATA[0]) / divBy;

			if (newValue > 1)
				newValue = 1;

			// Clamped to the range 0.001 to 1, the same floor setText uses for bar scale.
			if (newValue <= 0)
				newValue = 0.001f;
			
			// Drops the oldest sample by shifting left, then appends the newest.
			for (int i = 1; i < cpuUsage.length; i++) {
				cpuUsage[i-1] = cpuUsage[i];
			}
			
			cpuUsage[cpuUsage.length-1] = newValue;

		} catch (Exception ex) {
			return;
		}
	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
