/*
 * Keeps the game's single looping background track and two sound effects in static fields shared
 * by all screens. init must run before anything plays. Each method checks for null, so calls made
 * before init or after dispose are ignored.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundManager {
	public static void init() {
		bgMusic = Gdx.audio
				.newMusic(Gdx.files.internal("sounds/bg.mp3"));
		bgMusic.setLooping(true);

		clickSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/click.mp3"));
		winSound = Gdx.audio.newSound(Gdx.files
				.internal("sounds/win.mp3"));

	}

	public static void setBgMusicPlaying(boolean isPlaying) {
		if (!isPlaying) {
			if (bgMusic != null) {
				bgMusic.pause();
			}
		} else if (bgMusic != null) {
			bgMusic.play();
		}
	}

	/**
	 * Index 0 plays the click and any other index plays the win sound. Nothing plays while
	 * Attr.isSound is false.
	 */
	public static void playSound(int soundIndex) {
		if (Attr.isSound) {
			if (soundIndex == 0) {
				if (clickSound != null) {
					clickSound.play();
				}
			} else {
				if (winSound != null) {
					winSound.play();
				}
			}
		}
	}

	public static void dispose() {
		if (bgMusic != null) {
			bgMusic.dispose();
			// Nulled so that later play calls and a repeated dispose skip the released objects.
			bgMusic = null;
		}
		if (clickSound != null) {
			clickSound.dispose();
			clickSound = null;
		}
		if (winSound != null) {
			winSound.dispose();
			winSound = null;
		}
	}

	private static Music bgMusic;
	private static Sound clickSound, winSound;
}
