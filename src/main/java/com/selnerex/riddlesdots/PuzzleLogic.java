/*
 * Acts as the libGDX game root. create() catches the back key, sets up a Data object and the
 * sounds, then opens the menu. The show methods swap screens through an overridden setScreen that
 * disposes the old screen later. The save and read calls go through to Data. Platform calls for
 * leaderboard, achievements, score, ads, sharing and the exit dialog go to an IContact when the
 * two-argument constructor supplied one. dispose releases PLCreator and SoundManager resources
 * before Game's own dispose.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public class PuzzleLogic extends Game {
	/**
	 * Leaves iContact null, so every platform method below does nothing.
	 */
	public PuzzleLogic() {
	}

	public PuzzleLogic(IContact iContact) {
		this.iContact = iContact;
	}

	@Override
	public void create() {
		// The Android back button then reaches the screens instead of closing the app.
		Gdx.input.setCatchBackKey(true);
		data = new Data();
		// Must run before setBgMusicPlaying, which plays or pauses the music this creates.
		SoundManager.init();
		SoundManager.setBgMusicPlaying(Attr.isSound);
		showMenuScreen();
	}

	public void showLevelScreen() {
		setScreen(new LevelScreen(PuzzleLogic.this));
	}

	public void showMenuScreen() {
		setScreen(new MenuScreen(PuzzleLogic.this));
	}

	public void showGameScreen(int level) {
		setScreen(new GameScreen(PuzzleLogic.this, level));
	}

	/**
	 * Every show method makes a new screen, so the one it replaces is disposed once the current
	 * frame, which may still draw it, is over.
	 */
	@Override
	public void setScreen(Screen screen) {
		final Screen old = getScreen();
		super.setScreen(screen);
		if (old != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					old.dispose();
				}
			});
		}
	}

	/**
	 * saveData and getData lock on this game so that calls from other threads do not interleave.
	 * flush takes no lock.
	 */
	public synchronized void saveData(String key, int value) {
		data.saveData(key, value);
	}

	public synchronized int getData(String key) {
		return data.getData(key);
	}

	public void flush() {
		data.flush();
	}

	public void showLeaderBoard() {
		if (iContact != null) {
			iContact.showLeaderBoard();
		}
	}

	public void showAchievements() {
		if (iContact != null) {
			iContact.showAchievements();
		}
	}

	public void submitScore(int score) {
		if (iContact != null) {
			iContact.submitScore(score);
		}
	}

	public void unlockAchievement(String achievementId) {
		if (iContact != null) {
			iContact.unlockAchievement(achievementId);
		}
	}

	public void setAdVisible(boolean isBanner, boolean isVisible) {
		if (iContact != null) {
			iContact.setAdVisible(isBanner, isVisible);
		}
	}

	/**
	 * 帮助分享游戏
	 * */
	public void share() {
		if (iContact != null) {
			iContact.share();
		}
	}

	public void showExit(IExitDialog iExitDialog) {
		if (iContact != null) {
			iContact.showExitDialog(iExitDialog);
		}
	}

	public void preloadAd() {
		if (iContact != null) {
			iContact.preloadAd();
		}
	}

	@Override
	public void dispose() {
		PLCreator.dispose();
		SoundManager.dispose();
		super.dispose();
		System.err.println("dispose");
	}

	private Data data;
	private IContact iContact;
}
