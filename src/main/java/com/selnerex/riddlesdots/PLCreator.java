/*
 * Static helpers that build an atlas, texture or bitmap font from an internal asset path. Each
 * call makes a new object that its caller must dispose, except gameAtlas, which dispose here
 * releases.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

/**
 * Loads internal files, and holds the atlas the screens share.
 */
public class PLCreator {
	/**
	 * Nothing in this class assigns it, and it is null again after dispose.
	 */
	public static TextureAtlas gameAtlas;

	public static TextureAtlas createAtlas(String name) {
		return new TextureAtlas(Gdx.files.internal(name));
	}

	public static Texture createTexture(String name) {
		return new Texture(Gdx.files.internal(name));
	}

	public static BitmapFont createFont(String name) {
		return new BitmapFont(Gdx.files.internal(name));
	}

	/**
	 * The atlas is nulled so a second call does nothing and the next menu loads it again.
	 */
	public static void dispose() {
		if (gameAtlas != null) {
			gameAtlas.dispose();
			gameAtlas = null;
		}
	}
}
