package com.elvolor.controlpanel;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Environment;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the app as a user reaches it, with Robolectric as the Android host, and prints what each
 * screen shows: {@code mvn -q test -Dtest=Launch}.
 */
public class Launch extends AppTestBase {

	@Test
	public void run() throws Exception {
		// Before any screen starts, so the battery broadcast, memory and storage are there when
		// first read.
		plugInDevice();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getTitle());
		for (int id : new int[] {R.id.buttonSet, R.id.buttonStart, R.id.buttonSetting, R.id.buttonRate, R.id.buttonExit}) {
			System.out.println("[" + ((Button) main.findViewById(id)).getText() + "]");
		}

		startWallpaper();
		runFor(1000);
		System.out.println("== Live wallpaper");
		print(App.infoBlocksOnScreenList);

		startPanel();
		runFor(1000);
		System.out.println("== Control panel");
		print(App.infoBlocksOnScreenListActivity);
	}

	/**
	 * The host's part: Robolectric's device has no battery, and reports no free memory or storage.
	 * It gets a battery at 87 % and 31.2 C, and this machine's memory and disk.
	 */
	void plugInDevice() throws Exception {
		sendBattery(87, 100, 312);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemAvailable:")) {
				// MemAvailable is given in kB.
				memory.availMem = Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024;
			}
		}
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
		File disk = new File("/");
		for (File path : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
			// Cast to int, so disks of up to 2^31 blocks, 8 TiB at 4096 bytes a block, are counted
			// right.
			ShadowStatFs.registerStats(path, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
	}

	/** Prints each block with its centre and the texts on it. */
	void print(List<?> blocks) {
		for (Object block : blocks) {
			float[] box = box(block);
			// Name padded to 28 columns and coordinates to fixed widths, so the columns line up.
			System.out.println(String.format("%-28s at (%4.0f, %5.0f):  %s",
					block.getClass().getSimpleName(), box[0], box[1], shown(block)));
		}
	}
}
