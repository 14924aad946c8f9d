/*
 * Shows the level-selection screen: a horizontally paged scroll pane of 90 level tiles in three
 * pages of 30, a three-dot page indicator, the summed score of all levels and a back button.
 * show() must run before render(), because it builds the camera, batch, stage, atlas regions and
 * fonts that render() and the tile and button builders use, and createLevels needs the fonts
 * already made. Each frame render() draws the background layer with the sprite batch, then the
 * stage on top, then updateScroll() snaps the pane to a page once it stops moving and moves the
 * highlighted dot. Tile and button clicks change screens through PuzzleLogic.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class LevelScreen implements Screen {
    private PuzzleLogic game;
    private OrthographicCamera camera;
    private SpriteBatch spriteBatch;
    private Stage stage;

    /**
     * dotRegion0 is the plain page dot drawn three times; dotRegion1 is drawn over one of them at
     * dotX to mark the current page.
     */
    private TextureRegion bgRegion, barRegion, titleRegion, dotRegion0, dotRegion1;

    /**
     * levelFont draws tile numbers, scoreFont the per-level scores under finished tiles, and
     * fontScore the total in the top bar.
     */
    private BitmapFont levelFont, scoreFont, fontScore;

    private ScrollPane scroll;
    /**
     * Always one of 230, 250 or 270, the x positions of the three plain dots, chosen by
     * updateScroll from the scroll offset.
     */
    private float dotX;
    /**
     * Set once the pane has been snapped after motion stops; cleared while flinging or panning so
     * the next stop snaps again.
     */
    private boolean isSnapped;

    /**
     * Sum of the saved values "score0" to "score89", computed once in show().
     */
    private int totalScore;

    public LevelScreen(PuzzleLogic game) {
        this.game = game;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        // The background overhangs the 480 by 800 view by 16 units on the left and bottom,
        // covering x -16 to 496 and y -16 to 1008.
        spriteBatch.draw(bgRegion, -16, -16, 512, 1024);
        spriteBatch.draw(barRegion, 0, 703, 480, 97);
        spriteBatch.draw(titleRegion, 175, 733, 130, 43);

        // The three dots sit 20 units apart; dotRegion1 is drawn last so it covers whichever plain
        // dot matches dotX.
        spriteBatch.draw(dotRegion0, 230, 100);
        spriteBatch.draw(dotRegion0, 250, 100);
        spriteBatch.draw(dotRegion0, 270, 100);
        spriteBatch.draw(dotRegion1, dotX, 100);

        // Centred inside a 480-wide box starting at x 0, so the text stays centred across the
        // whole top bar.
        fontScore.draw(spriteBatch, "Total Score " + totalScore, 0, 745, 480, Align.center, true);

        spriteBatch.end();
        // The stage is drawn after the batch ends, so tiles and buttons appear over the background
        // and bar.
        stage.act(delta);
        stage.draw();

        // Runs after drawing, so a snap or dot change made here first shows on the next frame.
        updateScroll();
    }

    private void updateScroll() {
        // Each page is 385 wide, so pages start at 0, 385 and 770 and the halfway marks 192.5,
        // 577.5 and 962.5 split them; for example, a release at x 400 is at most 577.5, so it
        // snaps to 385 and the dot moves to 250.
        float x = scroll.getScrollX();

        // once scrolling stops, snap to the nearest page
        if (scroll.isFlinging()) {
            // While the pane is moving, isSnapped is kept false so the snap happens once after
            // motion ends instead of pulling against the finger every frame.
            isSnapped = false;
        } else if (scroll.isPanning()) {
            isSnapped = false;
        } else {
            if (!isSnapped) {
                if (x <= 192.5f) {
                    scroll.setScrollX(0);
                    dotX = 230;
                } else if (x <= 577.5f) {
                    scroll.setScrollX(385);
                    dotX = 250;
                } else if (x <= 962.5f) {
                    scroll.setScrollX(770);
                    dotX = 270;
                }
                isSnapped = true;
            }
        }

        // Also runs during drags, so the dot follows the pane live using the same halfway marks; x
        // is the value read before any snap this frame.
        if (x <= 192.5f) {
            dotX = 230;
        } else if (x <= 577.5f) {
            dotX = 250;
        } else if (x <= 962.5f) {
            dotX = 270;
        }
    }

    @Override
    public void resize(int width, int height) {
        // The viewport shares the camera with the sprite batch, so updating it stretches the
        // background as well as the stage.
        stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
        // A fixed virtual 480 by 800 area centred at 240, 400, so world coordinates run from 0, 0
        // at the bottom left.
        camera = new OrthographicCamera(480, 800);
        camera.position.set(240, 400, 0);
        spriteBatch = new SpriteBatch();
        StretchViewport sv = new StretchViewport(480, 800, camera);
        stage = new Stage(sv) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Keys.BACK || keyCode == Keys.BACKSPACE) {
                    game.showMenuScreen();
                }

                return super.keyDown(keyCode);
            }
        };

        // Read without a null check, so this relies on MenuScreen.show having loaded the shared
        // atlas into PLCreator first.
        TextureAtlas gameAtlas = PLCreator.gameAtlas;
        bgRegion = gameAtlas.findRegion("line_black");
        barRegion = gameAtlas.findRegion("bar_green");
        titleRegion = gameAtlas.findRegion("level");

        levelFont = PLCreator.createFont("level_font.fnt");
        scoreFont = PLCreator.createFont("score_font.fnt");
        fontScore = PLCreator.createFont("font_score.fnt");

        dotRegion0 = gameAtlas.findRegion("point", 0);
        dotRegion1 = gameAtlas.findRegion("point", 1);

        // Must follow the font creation above, since the tile labels are styled with levelFont and
        // scoreFont.
        createLevels(gameAtlas);
        createButtons(gameAtlas);

        totalScore = 0;
        // 90 is the 3 pages times 30 tiles built in createLevels.
        for (int i=0;i<90;i++){
            totalScore+=game.getData("score"+i);
        }

        // Without this, neither the tile listeners nor the keyDown override would receive events.
        Gdx.input.setInputProcessor(stage);
    }

    private void createLevels(TextureAtlas gameAtlas) {
        // Index 0 is a finished tile, 1 the current playable tile and 2 a locked tile.
        final TextureRegion[] levelRegions = new TextureRegion[]
                {gameAtlas.findRegion("level_score"), gameAtlas.findRegion("level_play"), gameAtlas.findRegion("level_lock")};

        Table table = new Table();
        scroll = new ScrollPane(table);
        // Each of the three pages is a 385-wide group placed side by side, and the pane is also
        // 385 wide, spanning x 55 to 440, so one horizontal scroll step of 385 is one page.
        scroll.setScrollingDisabled(false, false);
        scroll.setBounds(55, 0, 385, 800);

        Label.LabelStyle labelLevelStyle = new Label.LabelStyle(levelFont, null);
        Label.LabelStyle labelScoreStyle = new Label.LabelStyle(scoreFont, null);

        // Saved "level" is the count of unlocked levels; for example, with level 5, tiles 0 to 3
        // are finished and show scores, tile 4 is playable and tiles 5 onward stay locked.
        int level =game.getData("level");
        System.err.println("level = "+level);
        for (int g=0;g<3;g++){
            Group group=new Group();
            // One page: 385 wide for five 75-unit columns, 540 tall for six 90-unit rows.
            group.setSize(385,540);
            for (int i = 0; i < 30; i++) {
                // Every tile starts with the locked image and is only replaced below when
                // unlocked; locked tiles get no label or listener, so touching them does nothing.
                final Image levelImage = new Image(levelRegions[2]);
                // Five columns 75 apart and rows 90 apart from y 450 downward; for example, i 7
                // gives column 2 at x 150 and row 1 at y 360.
                final float x = i % 5 * 75;
                final float y = 450 - i / 5 * 90;
                levelImage.setPosition(x, y);
                group.addActor(levelImage);

                // Global 0-based index across pages, so the first tile of page 2 (g 1) is 30.
                final int levelIndex=g*30+i;
                if(levelIndex<level) {
                    Label levelLabel = new Label("", labelLevelStyle);
                    levelLabel.setAlignment(Align.center);
                    levelLabel.setPosition(35 + x, 45 + y);
                    levelLabel.setText(""+(levelIndex+1));
                    group.addActor(levelLabel);
                    // Labels pass touches through so the tile image underneath receives the press.
                    levelLabel.setTouchable(Touchable.disabled);

                    if(levelIndex+1==level){
                        levelImage.setDrawable(new TextureRegionDrawable(levelRegions[1]));
                    }else{
                        levelImage.setDrawable(new TextureRegionDrawable(levelRegions[0]));
                        if(levelIndex<level-1){
                            Label scoreLabel = new Label("", labelScoreStyle);
                            scoreLabel.setAlignment(Align.center);
                            scoreLabel.setPosition(35 + x, y-2);
                            scoreLabel.setText(""+game.getData("score"+levelIndex));
                            group.addActor(scoreLabel);
                            scoreLabel.setTouchable(Touchable.disabled);
                        }
                    }

                    levelImage.addListener(new ClickListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Only the first finger (pointer 0) tints and plays the sound; extra
                            // fingers return true to take the touch with no effect.
                            if (pointer > 0) {
                                return true;
                            } else {
                                // Grey press tint, undone in touchUp.
                                levelImage.setColor(0.5f, 0.5f, 0.5f, 1);
                                SoundManager.playSound(0);
                                return super.touchDown(event, x, y, pointer, button);
                            }
                        }

                        @Override
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            if (pointer > 0) {

                            } else {
                                // Undoes the press tint, then passes the 1-based level number if
                                // the finger is lifted over the tile, not cancelled by a swipe.
                                levelImage.setColor(1, 1, 1, 1);
                                // show game screen here
                                if (isOver(levelImage, x, y))
                                    game.showGameScreen(levelIndex + 1);
                                super.touchUp(event, x, y, pointer, button);
                            }
                        }
                    });
                }
            }
            // Each page is added as a cell in the same table row, which puts the pages side by
            // side horizontally.
            table.add(group);
        }
        stage.addActor(scroll);
    }

    private void createButtons(TextureAtlas gameAtlas) {
        // Each name gets suffix "0" for the normal frame and "1" for the pressed frame.
        final String[] btNames = new String[]{"back", "achie"};

        for(int i=0;i<1;i++){
            final Image btImage = new Image(gameAtlas.findRegion(btNames[i] + "0"));
            // x steps by 400 per index from 15, so index 0, back, sits at 15, 740 in the top bar.
            btImage.setPosition(i*400 + 15, 740);
            stage.addActor(btImage);
            final int index = i;
            btImage.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {
                        return true;
                    } else {
                        // Swaps to the pressed frame; touchUp swaps back to the "0" frame.
                        btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion(btNames[index] + "1")));
                        SoundManager.playSound(0);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {

                    } else {
                        btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion(btNames[index] + "0")));
                        // isOver is ClickListener's test that the release point still hits the
                        // button, so dragging off before lifting cancels the click.
                        if (isOver(btImage, x, y))
                            buttonClicked(index);
                        super.touchUp(event, x, y, pointer, button);
                    }
                }
            });
        }
    }

    /**
     * Index 0 goes back to the menu; any other index opens achievements.
     */
    private void buttonClicked(int index) {
        if(index==0){
            game.showMenuScreen();
        }else{
            game.showAchievements();
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // The fonts are freed here because show() creates them; the shared atlas is left to
        // PLCreator, which MenuScreen's exit paths dispose.
        spriteBatch.dispose();
        stage.dispose();
        levelFont.dispose();
        scoreFont.dispose();
        fontScore.dispose();
    }
}
