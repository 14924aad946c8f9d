/*
 * Builds the main menu: title art drawn with a sprite batch, plus stage buttons for play, more,
 * share, a sound toggle and exit. show() sets up the camera and stage, loads the shared atlas into
 * PLCreator.gameAtlas when it is not yet loaded, and creates two button sets whose clicks arrive
 * in buttonClicked as a single number. buttonClicked sends each number on to PuzzleLogic, a web
 * page or an exit. Exiting on desktop disposes PLCreator and SoundManager and then quits; on other
 * platforms it goes through game.showExit, whose dialog reports its choice back through
 * IExitDialog.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen implements Screen {
    private PuzzleLogic game;
    private OrthographicCamera camera;
    private SpriteBatch spriteBatch;
    private Stage stage;

    /**
     * The title and subtitle art, drawn by render() under the stage buttons.
     */
    private TextureRegion bgRegion, titleRegion, simpleRegion;

    public MenuScreen(PuzzleLogic game) {
        this.game = game;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();
        // Same overhanging background as the level screen, from -16 to 496 by -16 to 1008.
        spriteBatch.draw(bgRegion, -16, -16, 512, 1024);
        spriteBatch.draw(titleRegion, 30, 600, 414, 52);
        spriteBatch.draw(simpleRegion, 141, 540, 197, 31);
        spriteBatch.end();
        // The stage is drawn after the batch ends, so the buttons sit above the title art.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // The viewport shares the camera with the batch, so both stretch together to the window.
        stage.getViewport().update(width, height);
    }

    @Override
    public void show() {
        camera = new OrthographicCamera(480, 800);
        camera.position.set(240, 400, 0);
        spriteBatch = new SpriteBatch();
        StretchViewport sv = new StretchViewport(480, 800, camera);
        // Back or backspace takes the same exit path as the exit button in buttonClicked.
        stage = new Stage(sv) {
            @Override
            public boolean keyDown(int keyCode) {
                if (keyCode == Keys.BACK || keyCode == Keys.BACKSPACE) {
                    // Shared resources are disposed before Gdx.app.exit() so the atlas and sounds
                    // are freed on the way out.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                        // we have desktop, no need to use alert dialog
                        PLCreator.dispose();
                        SoundManager.dispose();
                        Gdx.app.exit();
                    }else {
                        // showing alert dialog
                        game.showExit(new IExitDialog() {
                            @Override
                            public void buttonClicked(int index) {
                                switch (index) {
                                    case 1:
                                        Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.puzzleapp");
                                        break;
                                    case 2:
                                        PLCreator.dispose();
                                        SoundManager.dispose();
                                        Gdx.app.exit();
                                        break;
                                }
                            }
                        });
                    }
                }
                return super.keyDown(keyCode);
            }
        };

        TextureAtlas gameAtlas = PLCreator.gameAtlas;
        // The menu is where the shared atlas gets loaded on first show; LevelScreen reads
        // PLCreator.gameAtlas without this check.
        if (gameAtlas == null) {
            PLCreator.gameAtlas = PLCreator.createAtlas("gameatlas.atlas");
            gameAtlas = PLCreator.gameAtlas;
        }
        bgRegion = gameAtlas.findRegion("line_black");
        titleRegion = gameAtlas.findRegion("title");
        simpleRegion = gameAtlas.findRegion("simplegame");

        // Both sets send their clicks to buttonClicked: 1 to 3 from createBottomButtons, 4 and 5
        // from createPlayAndMoreButtons.
        createBottomButtons(gameAtlas);
        createPlayAndMoreButtons(gameAtlas);

        Gdx.input.setInputProcessor(stage);
    }

    private void createBottomButtons(TextureAtlas gameAtlas) {
        // The loop starts at 1, so each button's index matches its case in buttonClicked: 1 share,
        // 2 sound, 3 exit.
        final String[] btNames = new String[]{"leaderboard", "share", "sound_on", "exit"};

        for (int i = 1; i < 4; i++) {
            final Image btImage = new Image(gameAtlas.findRegion(btNames[i]));
            // i times 100 places the three buttons at x 100, 200 and 300 along y 100.
            btImage.setPosition(i * 100, 100);
            stage.addActor(btImage);
            final int index = i;
            btImage.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {
                        return true;
                    } else {
                        // Grey press tint for the first finger only, restored in touchUp.
                        btImage.setColor(0.5f, 0.5f, 0.5f, 1);
                        SoundManager.playSound(0);
                        return super.touchDown(event, x, y, pointer, button);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {

                    } else {
                        btImage.setColor(1, 1, 1, 1);

                        // The sound toggle is handled here because buttonClicked has no case 2; it
                        // flips Attr.isSound, swaps the icon to match and starts or stops the
                        // background music.
                        if (index == 2 && isOver(btImage, x, y)) {
                            Attr.isSound = !Attr.isSound;
                            if(Attr.isSound)
                                btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("sound_on")));
                            else
                                btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("sound_off")));
                            SoundManager.setBgMusicPlaying(Attr.isSound);
                        }

                        // Only a release still over the button counts, so sliding off cancels the
                        // click.
                        if (isOver(btImage, x, y))
                            buttonClicked(index);
                        super.touchUp(event, x, y, pointer, button);
                    }
                }
            });

            // Sets the first icon from the current Attr.isSound, so a reopened menu shows the
            // existing setting rather than always sound_on.
            if(index==2){
                if(Attr.isSound)
                    btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("sound_on")));
                else
                    btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("sound_off")));
            }
        }
    }

    /**
     * Acts on 1 share, 3 exit, 4 more and 5 play; any other number, including 2, does nothing
     * here.
     */
    private void buttonClicked(int btIndex) {
        switch (btIndex) {
            case 1:
                game.share();
                break;
            case 3:
                // Same split as the back-key handler: quit at once on desktop, otherwise ask
                // through the platform dialog.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                    // exit if we have desktop
                    PLCreator.dispose();
                    SoundManager.dispose();
                    Gdx.app.exit();
                } else {
                    // show exit app dialog
                    game.showExit(new IExitDialog() {
                        @Override
                        public void buttonClicked(int index) {
                            switch (index) {
                                case 1:
                                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.puzzleapp");
                                    break;
                                case 2:
                                    PLCreator.dispose();
                                    SoundManager.dispose();
                                    Gdx.app.exit();
                                    break;
                            }
                        }
                    });
                }
                break;
            // Cases 4 and 5 come from createPlayAndMoreButtons as index + 4.
            case 4:
                // Gdx.net.openURI hands the address to the system browser.
                Gdx.net.openURI("https://play.google.com/store/apps/developer?id=Example Developer");
                break;
            case 5:
                // Opens the level-selection screen.
                game.showLevelScreen();
                break;
        }
    }

    private void createPlayAndMoreButtons(TextureAtlas gameAtlas) {
        final String[] btNames = new String[]{"more", "play_on"};
        // Paired by index with btNames: more at 333, 750 near the top right, play at 156, 300.
        final float[] btX = new float[]{333, 156};
        final float[] btY = new float[]{750, 300};

        for (int i = 0; i < 2; i++) {
            final Image btImage = new Image(gameAtlas.findRegion(btNames[i]));
            btImage.setPosition(btX[i], btY[i]);
            stage.addActor(btImage);
            final int index = i;
            btImage.addListener(new ClickListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {
                        return true;
                    } else {
                        SoundManager.playSound(0);
                        // More shows press feedback with a grey tint, play by swapping to its
                        // play_off frame; touchUp reverses each.
                        if (index == 0)
                            btImage.setColor(0.5f, 0.5f, 0.5f, 1);
                        else
                            btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("play_off")));
                        return super.touchDown(event, x, y, pointer, button);
                    }
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    if (pointer > 0) {

                    } else {
                        if (index == 0)
                            btImage.setColor(1, 1, 1, 1);
                        else
                            btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion("play_on")));
                        // Offset by 4 so these indices don't collide with the 1 to 3 of
                        // createBottomButtons: more becomes 4, play becomes 5.
                        if (isOver(btImage, x, y))
                            buttonClicked(index + 4);
                        super.touchUp(event, x, y, pointer, button);
                    }
                }
            });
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
        // Only this screen's batch and stage are freed; the atlas stays in PLCreator for other
        // screens.
        spriteBatch.dispose();
        stage.dispose();
    }
}
