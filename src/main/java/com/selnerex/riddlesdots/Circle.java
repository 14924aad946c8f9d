/*
 * Draws one texture region at a movable position, scaled about its centre, and grows any scale
 * below 1 back up on each render call.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The ball at the head of the path. A scale below 1, set when a circle is taken, eases back to 1
 * in a fifth of a second.
 */
public class Circle {
	public Circle(TextureRegion region, float x, float y, int i, int j) {
		this.region = region;
		setPosition(x, y);
	}

	public void render(SpriteBatch spriteBatch, float delta) {
		// The scale rises one unit per second of frame time and is capped at 1, so a scale of 0.8
		// reaches 1 after 0.2 s of frames.
		scale = Math.min(1, scale + delta);
		float w = region.getRegionWidth(), h = region.getRegionHeight();
		// Putting the origin at half the width and height makes the scale shrink and grow about
		// the region's centre, not its lower-left corner.
		spriteBatch.draw(region, x, y, w / 2, h / 2, w, h, scale, scale, 0);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float scale = 1;

	private TextureRegion region;
	private float x, y;
}
