package com.elvolor.controlpanel;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.Button;

import java.time.Duration;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as a user reaches it, with Robolectric as the Android host, and prints what each
 * screen shows: {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {

	@Test
	public void run() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getTitle());
		for (int id : new int[] {R.id.buttonSet, R.id.buttonStart, R.id.buttonSetting, R.id.buttonRate, R.id.buttonExit}) {
			System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
		}

		LiveWallpaperService wallpaper = Robolectric.setupService(LiveWallpaperService.class);
		WallpaperService.Engine engine = wallpaper.onCreateEngine();
		engine.onCreate(null);
		engine.onSurfaceCreated(null);
		engine.onSurfaceChanged(null, PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== Live wallpaper");
		print(wallpaper.mScene, App.infoBlocksOnScreenList);

		StartControlActivity panel = Robolectric.buildActivity(StartControlActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== Control panel");
		print(panel.mScene, App.infoBlocksOnScreenListActivity);
	}

	/** Prints each block with its centre and the texts that lie on it. */
	static void print(Scene scene, List<?> blocks) {
		for (Object block : blocks) {
			float[] box = box(block);
			StringBuilder line = new StringBuilder(String.format("%-28s at (%4.0f, %5.0f):",
					block.getClass().getSimpleName(), box[0], box[1]));
			for (int i = 0; i < scene.getChildCount(); i++) {
				IEntity child = scene.getChildByIndex(i);
				if (child instanceof Text && Math.abs(((Text) child).getX() - box[0]) < box[2] / 2
						&& Math.abs(((Text) child).getY() - box[1]) < box[3] / 2) {
					line.append("  ").append(((Text) child).getText());
				}
			}
			System.out.println(line);
		}
	}

	static float[] box(Object block) {
		if (block instanceof com.elvolor.controlpanel.wallpaper.IInfoBlock) {
			com.elvolor.controlpanel.wallpaper.IInfoBlock b = (com.elvolor.controlpanel.wallpaper.IInfoBlock) block;
			return new float[] {b.getX(), b.getY(), b.getRealWidth(), b.getRealHeight()};
		}
		com.elvolor.controlpanel.activity.IInfoBlockActivity b = (com.elvolor.controlpanel.activity.IInfoBlockActivity) block;
		return new float[] {b.getX(), b.getY(), b.getRealWidth(), b.getRealHeight()};
	}
}
