/*
 * Shows the total and free space of the data directory as two text lines and a bar. A coloured bar
 * drawn over a full-width grey one is scaled across by free/total. The total is read once in add.
 * setText re-reads the free space through StatFs.restat at most every 10 seconds, however often
 * update is called. Before API 18 the byte counts come from block size times block count; from API
 * 18 on, they come from the byte getters.
 */
package com.elvolor.controlpanel.wallpaper;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.elvolor.controlpanel.App;
import com.elvolor.controlpanel.LiveWallpaperService;

import java.io.File;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.utils.SpriteDither;

public class InfoInternalStorage implements IInfoBlock {
	Text textTotal, textFree;
	SpriteDither spriteBack;

	LiveWallpaperService lwp;
	Sprite spriteFullRange, spriteCurrentRange;
	StatFs stat;
	File path;
	Float totalInternal;
	String strTotal;

	float WIDTH = 8f;
	float HEIGHT = 1.5f;
	float x = 0f, y = 0f;
	/**
	 * A value of 0 makes the next setText run, because now − 0 is at least 10000.
	 */
	long lastUpdate = 0;

	@SuppressLint("NewApi")
	@Override
	public void add(LiveWallpaperService lwp) {
		this.lwp = lwp;
		spriteBack = new SpriteDither(0, 0, getRealWidth(), getRealHeight(),
				lwp.regionBack, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteBack);

		spriteFullRange = new Sprite(0, 0, getRealWidth() * 0.9f, getRealHeight() * 0.25f,
				lwp.regionElemGray, lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteFullRange);

		spriteCurrentRange = new Sprite(0, 0, getRealWidth() * 0.9f,
				getRealHeight() * 0.25f, lwp.regionElem,
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(spriteCurrentRange);

		textTotal = new Text(0, 0, lwp.fontSmall, "Total internal storage 1000.99Gb",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textTotal);
		textFree = new Text(0, 0, lwp.fontSmall, "Free internal storage 1000.99Gb",
				lwp.getVertexBufferObjectManager());
		lwp.mScene.attachChild(textFree);

		path = Environment.getDataDirectory();
		stat = new StatFs(path.getPath());

		long total;
		// The cast to long comes before the multiply so that large counts do not overflow int. For
		// example, 4096 × 3,000,000 = 12,288,000,000, which is past the int range.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			total = stat.getBlockSize() * (long) stat.getBlockCount();
		else
			total = stat.getTotalBytes();
		// Integer division gives whole MiB first, then dividing by 1024f gives GiB with a
		// fraction. For example, 17,179,869,184 bytes becomes 16384 MiB, which becomes 16.0.
		totalInternal = (total / 1048576) / 1024f;
		strTotal = "Total internal storage " + Float2String2Digits(totalInternal)
				+ " Gb";
		setText();
		// setText just stamped lastUpdate, so resetting it lets the first update refresh at once
		// instead of waiting 10 seconds.
		lastUpdate = 0;

	}

	/**
	 * This truncates rather than rounds: 15.678 becomes 1567 and then 15.67. Float.toString can
	 * show fewer digits, for example 16.0.
	 */
	private String Float2String2Digits(float total) {
		long tmp = (long) (total * 100f);
		float tmp2 = (tmp / 100f);
		return Float.toString(tmp2);
	}

	public void remove() {
		if (spriteBack != null) {
			spriteBack.detachSelf();
			spriteBack = null;
		}

		if (spriteFullRange != null) {
			spriteFullRange.detachSelf();
			spriteFullRange = null;
		}

		if (spriteCurrentRange != null) {
			spriteCurrentRange.detachSelf();
			spriteCurrentRange = null;
		}

		if (textTotal != null) {
			textTotal.detachSelf();
			textTotal = null;
		}
		if (textFree != null) {
			textFree.detachSelf();
			textFree = null;
		}
	}

	public void add(LiveWallpaperService lwp, Sensor sensor) {
	}

	@Override
	public void setSensor(Sensor sensor) {
	}

	@Override
	public Sensor getSensor() {
		return null;
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;

		if (spriteBack != null && textTotal != null && textFree != null
				&& spriteCurrentRange != null && spriteFullRange != null) {
			spriteBack.setPosition(x, y);
			spriteCurrentRange.setPosition(x, y);
			spriteFullRange.setPosition(x, y);

			// Each text's left edge sits 5% of its own width in from the tile's left edge. Its
			// centre sits 0.85 of its height in from the tile's top or bottom edge, so the two
			// lines take opposite edges.
			textTotal.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f
					+ textTotal.getWidth() * 0.55f, spriteBack.getY()
					+ spriteBack.getHeight() * 0.5f - textTotal.getHeight()
					* 0.85f);

			textFree.setPosition(spriteBack.getX() - spriteBack.getWidth() * 0.5f
					+ textFree.getWidth() * 0.55f, spriteBack.getY()
					- spriteBack.getHeight() * 0.5f + textFree.getHeight()
					* 0.85f);
		}
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidthInUnity() {
		return WIDTH;
	}

	public float getHeightInUnity() {
		return HEIGHT;
	}

	public float getRealWidth() {
		return WIDTH * App.ONEUNITY;
	}

	public float getRealHeight() {
		return HEIGHT * App.ONEUNITY;
	}

	@Override
	public void update(float[] values) {
		setText();
	}

	@SuppressLint("NewApi")
	private void setText() {
		long now = System.currentTimeMillis();
		if (now - lastUpdate >= 10000) {
			lastUpdate = now;
			if (textTotal != null && textFree != null
					&& spriteCurrentRange != null) {
				// restat reloads the figures of the same StatFs object for the same path.
				stat.restat(path.getPath());
				long free;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
					free = stat.getBlockSize() * (long) stat.getAvailableBlocks();
				else
					free = stat.getAvailableBytes();

				float freeInternal = (free / 1048576) / 1024f;
				String strFree = "Free internal storage "
						+ Float2String2Digits(freeInternal) + " Gb";

				textTotal.setText(strTotal);
				textFree.setText(strFree);

				// A total of 0 would divide by zero, so the bar is left as it is.
				if (totalInternal > 0) {
					float scale = freeInternal / totalInternal;
					spriteCurrentRange.setScaleX(scale);
					// Scaling works about the sprite's centre, so the bar is moved to keep its
					// left edge on the grey bar's left edge. getWidth is the unscaled width, which
					// is why it is multiplied by scale here. For example, a grey bar 180 wide at x
					// 100 has its left edge at 10; with a scale of 0.25 the centre becomes 10 +
					// 22.5 = 32.5.
					spriteCurrentRange.setPosition(spriteFullRange.getX()
							- spriteFullRange.getWidth() * 0.5f
							+ spriteCurrentRange.getWidth() * scale * 0.5f,
							spriteFullRange.getY());
				}
			}
		}
	}

	@Override
	public void touch(int action, float x, float y) {
	}
}
