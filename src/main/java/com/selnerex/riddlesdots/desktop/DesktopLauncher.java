/*
 * Starts the game on the LWJGL3 desktop backend in a fixed 480 by 800 window titled Riddles Dots,
 * using the no-argument PuzzleLogic constructor.
 */
package com.selnerex.riddlesdots.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.selnerex.riddlesdots.PuzzleLogic;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Riddles Dots");
		config.setWindowedMode(480, 800);
		config.setResizable(false);
		// This constructor runs the game loop itself, so main returns only after the window
		// closes.
		new Lwjgl3Application(new PuzzleLogic(), config);
	}
}
