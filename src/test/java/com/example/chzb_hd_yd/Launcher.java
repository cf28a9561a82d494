/*
 * Drives the game under Robolectric from a blank-separated list in the steps property, where each
 * step either taps at x,y or waits a number of milliseconds. After every step it saves a
 * screenshot into the out directory and prints GameCore.sceneId. All steps run in order on one
 * harness, so each screenshot shows the state left by every earlier step.
 */
package com.example.chzb_hd_yd;

import com.core.GameCore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs the game under Robolectric and plays the steps given in
 * -Dsteps, e.g. "wait:3000 tap:400,300 wait:1000". After each step it writes what the screen
 * shows to -Dout (default target/screens) and prints the scene id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void run() throws Exception {
		File out = new File(System.getProperty("out", "target/screens"));
		GameHarness game = new GameHarness();
		int n = 0;
		// With no steps property the run is a single 5000 ms wait, and trimming first keeps
		// leading blanks from producing an empty step.
		for (String step : System.getProperty("steps", "wait:5000").trim().split("\\s+")) {
			String[] kv = step.split(":");
			if (kv[0].equals("tap")) {
				String[] xy = kv[1].split(",");
				game.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			} else {
				// Any verb other than tap is read as a wait, so "pause:500" also waits 500 ms. A
				// step with no colon fails on kv[1].
				game.waitMs(Integer.parseInt(kv[1]));
			}
			// The counter is zero-padded to two digits, and colons and commas become underscores,
			// so a fourth step "tap:400,300" is saved as 03-tap_400_300.png.
			File png = new File(out, String.format("%02d-%s.png", n++, step.replace(':', '_').replace(',', '_')));
			game.save(png);
			System.out.println("step " + step + " -> scene " + GameCore.sceneId + ", " + png);
		}
	}
}
