/*
 * A grid cell image that records its row and column plus state flags. It can draw one extra region
 * centred on itself. isDead() also reports white cells and start points as dead.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class Square extends Image {

	public Square(TextureRegion defaultRegion, int i, int j) {
		super(defaultRegion);
		i_square = i;
		j_square = j;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		if (hasBox) {
			batch.draw(boxRegion, bX, bY);
		}
	}

	public void setBoxRegion(TextureRegion region) {
		boxRegion = region;
		int w = 51;
		// Centres the region in a 51-pixel cell using the square's position at this moment, so
		// moving the square later leaves the box behind. A 31-wide region gets offset (51-31)/2 =
		// 10, and integer division rounds odd gaps down.
		bX = getX() + (w - region.getRegionWidth()) / 2;
		bY = getY() + (w - region.getRegionHeight()) / 2;
		hasBox = true;
	}

	public boolean isDead() {
		return isDead || isWhite || isStartpoint;
	}

	public boolean isCircle;

	public boolean isWhite;
	public int i_square, j_square;// 方块的位置
	public boolean isDead;
	public boolean isStartpoint;// 是否为起始点

	private TextureRegion boxRegion;
	private boolean hasBox;
	private float bX, bY;
}
