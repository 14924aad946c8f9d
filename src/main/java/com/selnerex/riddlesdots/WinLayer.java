/*
 * Builds a 480x800 overlay for a won level: a half-transparent backdrop, a banner chosen by skin,
 * and three tap targets in a row for main menu, restart and next level. A target darkens when
 * pressed and plays the click. When released over itself it restores its colour and passes its
 * index 0, 1 or 2 to the listener. Textures loaded through PLCreator are kept in a list and freed
 * by dispose. Atlas regions are not freed here.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;

public class WinLayer extends Group implements Disposable {
	public WinLayer(TextureAtlas gameAtlas, String skin) {
		setBounds(0, 0, 480, 800);
		textures = new ArrayList<Texture>();
		init(gameAtlas, skin);
	}

	public void addWinLayerListener(IWinLayerListener winLayerListener) {
		this.winLayerListener = winLayerListener;
	}

	private void init(TextureAtlas gameAtlas, String skin) {
		Image blackImage = new Image(gameAtlas.findRegion("line_black"));
		addActor(blackImage);
		// Spans x from -100 to 500 and y from -100 to 800, so it overhangs the layer's left, right
		// and bottom edges.
		blackImage.setBounds(-100, -100, 600, 900);
		blackImage.setColor(1, 1, 1, 0.5f);

		Texture bgTexture = PLCreator.createTexture("win/" + skin + ".png");
		textures.add(bgTexture);
		Image bgImage = new Image(bgTexture);
		// Centres the banner on x = 240, the middle of the 480-wide layer, with its bottom at y =
		// 300.
		bgImage.setPosition(240 - bgImage.getWidth() / 2f, 300);
		addActor(bgImage);
		String[] texts = { "win/mainmenu.png", "win/restart.png",
				"win/nextlevel.png" };
		// The next-level slot reuses the back arrow, which is mirrored below.
		String[] btNames = { "back0", "replay0", "back0" };

		for (int i = 0; i < 3; i++) {
			Group group = new Group();
			// Slots sit at x 0, 160 and 320, all with bottom y = 320 (0.4 of 800).
			group.setBounds(i * 160, 800 * 0.4f, 160, 200);
			Texture textTexture = PLCreator.createTexture(texts[i]);
			textures.add(textTexture);
			final Image textImage = new Image(textTexture);
			textImage.setPosition(80 - textImage.getWidth() / 2f, 0);
			group.addActor(textImage);

			final Image btImage = new Image(gameAtlas.findRegion(btNames[i]));
			btImage.setPosition(80 - btImage.getWidth() / 2f, 30);
			group.addActor(btImage);
			if (i == 2) {
				// Scene2d flips around the origin, which is 0,0 by default, so the image now spans
				// x-width to x. Shifting right by one width returns it to the same place.
				btImage.setScaleX(-1);
				btImage.setPosition(btImage.getX() + btImage.getWidth(),
						btImage.getY());
			}
			addActor(group);
			final int index = i;
			group.addListener(new ClickListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// Only the first finger counts. Extra fingers are claimed here, and their
					// touchUp returns early, so they neither tint the button nor fire it.
					if (pointer > 0)
						return true;

					textImage.setColor(0.5f, 0.5f, 0.5f, 1);
					btImage.setColor(0.5f, 0.5f, 0.5f, 1);
					SoundManager.playSound(0);
					return super.touchDown(event, x, y, pointer, button);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					if (pointer > 0)
						return;

					textImage.setColor(1, 1, 1, 1);
					btImage.setColor(1, 1, 1, 1);

					// addWinLayerListener must have been called before the first tap. Only a
					// release over the button counts.
					if (isOver(group, x, y))
						winLayerListener.buttonClicked(index);
					super.touchUp(event, x, y, pointer, button);
				}
			});
		}

	}

	@Override
	public void dispose() {
		// Holds the banner and the three label textures, four in all, created in init.
		if (textures != null) {
			for (int i = 0; i < textures.size(); i++) {
				Texture t = textures.get(i);
				if (t != null) {
					t.dispose();
				}
			}
		}
	}

	public interface IWinLayerListener {
		public void buttonClicked(int buttonIndex);
	}

	private IWinLayerListener winLayerListener;
	private ArrayList<Texture> textures;
}
