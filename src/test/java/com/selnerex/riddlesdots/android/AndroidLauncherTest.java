/*
 * Robolectric tests of the Android launcher. The activity is built and set up, the game is taken
 * as its application listener, and the game's platform calls are made directly on the test thread.
 * Idling the main looper runs what the launcher queued with runOnUiThread, and runnables it posted
 * for the GL thread are run by hand. The ad and game-service objects' public fields show what
 * reached them.
 */
package com.selnerex.riddlesdots.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.selnerex.riddlesdots.PuzzleLogic;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher under Robolectric: the game is built on it, but its GL thread never starts, so the
 * game's calls are made here as the menu and game screens make them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.GL20.class)
public class AndroidLauncherTest {
	// Robolectric has no EGL to ask for OpenGL ES 2.0.
	@Implements(AndroidGraphics.class)
	public static class GL20 {
		@Implementation
		protected boolean checkGL20() {
			// Returning true lets the launcher's initialize treat the device as able to run OpenGL
			// ES 2.0.
			return true;
		}
	}

	private AndroidLauncher launcher;
	private PuzzleLogic game;

	@Before
	public void start() {
		launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		game = (PuzzleLogic) launcher.getApplicationListener();
	}

	@Test
	public void shareOpensTheChooserWithTheGamesText() {
		game.share();
		// share only queued its work on the UI thread. Idling the main looper runs it, so the
		// chooser has started before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.example.puzzleapp"));
	}

	@Test
	public void exitDialogButtonsReachTheGameAsOneAndTwo() {
		List<Integer> clicked = new ArrayList<Integer>();
		// POSITIVE is Rate and NEGATIVE is Exit, so the answers must arrive as 1 and then 2.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			game.showExit(clicked::add);
			shadowOf(Looper.getMainLooper()).idle();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The answer is posted to the GL thread; run it as that thread would.
			for (Runnable r : launcher.getRunnables()) {
				// Each posted runnable calls clicked::add, the IExitDialog passed to showExit,
				// with the button's index.
				r.run();
			}
			// Cleared, so the next pass does not replay the first answer.
			launcher.getRunnables().clear();
		}
		assertEquals(List.of(1, 2), clicked);
	}

	@Test
	public void gameServicesAndAdsReachTheStandIns() {
		// Sign-in already happened in onCreate.
		assertTrue(launcher.services.signedIn);
		game.submitScore(1234);
		game.unlockAchievement("ACHIEVEMENT_ID_NO6");
		game.preloadAd();
		game.setAdVisible(false, true);
		assertEquals(List.of(1234), launcher.services.scores);
		assertTrue(launcher.services.achievements.contains("ACHIEVEMENT_ID_NO6"));
		// One interstitial: preloadAd loaded it, and setAdVisible(false, true) used it up.
		assertEquals(1, launcher.ads.interstitialsShown);
	}
}
