/*
 * Wraps one libGDX Preferences store with integer reads and writes. Writes change only memory
 * until flush saves them.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Progress kept in the libGDX preferences "riddlesdots": "level" counts the unlocked levels, 1 on
 * a first run, and "score<N>" is the best score of level N+1, 0 until it is cleared.
 */
public class Data {
	public Data() {
		prefs = Gdx.app.getPreferences("riddlesdots");
	}

	public void saveData(String key, int value) {
		prefs.putInteger(key, value);
	}

	public int getData(String key) {
		return prefs.getInteger(key, key.equals("level") ? 1 : 0);
	}

	/**
	 * Without this call, values put since the last flush are not written out.
	 */
	public void flush() {
		prefs.flush();
	}

	private Preferences prefs;
}
