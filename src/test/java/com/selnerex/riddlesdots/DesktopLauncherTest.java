/*
 * Starts the real desktop launcher and checks the first screen, window size and music, the exit
 * button's release of shared assets, and that saved progress survives a restart.
 */
package com.selnerex.riddlesdots;

import static com.selnerex.riddlesdots.Desktop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.audio.Music;
import com.selnerex.riddlesdots.desktop.DesktopLauncher;

import java.io.File;

import org.junit.Test;

/**
 * The game as a desktop user starts it: DesktopLauncher.main, on a first run.
 */
public class DesktopLauncherTest {
	private static PuzzleLogic launch() throws Exception {
		return start(() -> DesktopLauncher.main(new String[0]));
	}

	@Test
	public void startsOnTheMenuWithMusicAndExitButtonFreesAll() throws Exception {
		PuzzleLogic game = launch();
		assertEquals(480, (int) gl(() -> Gdx.graphics.getWidth()));
		assertEquals(800, (int) gl(() -> Gdx.graphics.getHeight()));
		assertTrue(gl(() -> game.getScreen()) instanceof MenuScreen);
		// share, sound, exit, more and play
		assertEquals(5, stage().getActors().size);
		Music music = field(SoundManager.class, "bgMusic");
		assertTrue(gl(() -> music.isPlaying() && music.isLooping()));

		// Tapping (340, 140) must end the application thread, and join waits up to 10 s for that.
		tap(340, 140);
		app.join(10000);
		assertFalse(app.isAlive());
		// Exit must leave the shared atlas and the SoundManager's music and win sound nulled.
		assertNull(PLCreator.gameAtlas);
		assertNull(field(SoundManager.class, "bgMusic"));
		assertNull(field(SoundManager.class, "winSound"));
	}

	@Test
	public void progressIsKeptAfterBackKeyExitAndRestart() throws Exception {
		// Deletes the desktop preferences file, so the launch starts as a first run and the checks
		// below see the defaults, 1 and 0.
		new File(System.getProperty("user.home"), ".prefs/riddlesdots").delete();
		PuzzleLogic game = launch();
		assertEquals(1, game.getData("level"));
		for (int i = 0; i < 90; i++) {
			assertEquals(0, game.getData("score" + i));
		}
		act(() -> {
			game.saveData("level", 7);
			game.saveData("score3", 321);
			// flush is needed because saveData alone changes only memory, and the second launch
			// reads the file.
			game.flush();
		});
		// On the menu, BACKSPACE ends the application, as the join below confirms.
		key(Keys.BACKSPACE);
		app.join(10000);
		assertFalse(app.isAlive());

		PuzzleLogic again = launch();
		assertEquals(7, again.getData("level"));
		assertEquals(321, again.getData("score3"));
		// Exits the second launch too, so its thread does not outlive the test.
		tap(340, 140);
		app.join(10000);
	}
}
