/*
 * Runs one puzzle level: it loads a grid from a level file, lets the player drag a ball from the
 * start cell into neighbouring cells, and ends in a win once every circle cell is visited, or in a
 * restart when the ball is stuck or the score runs out with circles left. show builds the grid,
 * the buttons and two stages that share one viewport. render draws the background, the square
 * stage, the path and ball, and then the top stage, and counts the score down. Each square's enter
 * listener moves the ball, marks the cell it left as dead and checks for a win or a loss. A win
 * saves progress, submits scores and achievements and shows a win layer; a loss reloads the same
 * level after a short delay.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class GameScreen implements Screen 
{
	private OrthographicCamera camera;
	private SpriteBatch spriteBatch;
	private Stage stage;
	private Stage topStage;
	/**
	 * Fixed 12 by 9 grid indexed [row][column], with row 0 drawn at the top; cells outside Rows by
	 * Cols still exist but are hidden.
	 */
	private Square[][]	squares;
	private Group squareGroup;
	private Path path;
	private int level;
	/**
	 * The score starts at 500 and drops by one every quarter second while the level runs; Rows and
	 * Cols come from the level file.
	 */
	private int m_score=500, Rows, Cols;
	private float stateTime;
	private String skin;
	private TextureAtlas gameAtlas;
	private PuzzleLogic game;
	private TextureRegion bgRegion, barRegion, startRegion;
	/**
	 * isStartPoint is set when a primary touch goes down on the ball's cell and cleared when it is
	 * released, so the ball moves only during a drag that began on it.
	 */
	private boolean isRunning,isStartPoint;
	private BitmapFont font;
	private Circle circle;
	private WinLayer winLayer;
	/**
	 * i_start and j_start give the ball's cell; circleNumber counts circle cells not yet visited.
	 */
	private int i_start, j_start, circleNumber;
	private Vector2 startPoint;
	/**
	 * Offsets that centre the used part of the grid, kept so the ball can be placed again after
	 * each move.
	 */
	private float leftSquare, bottomSquare;
	// Static, as every restart makes a new screen.
	private static int frequencyAdShow = 1;
	
	public GameScreen(PuzzleLogic game, int level) 
	{
		this.game = game;
		this.level = level;
	}
	
	@Override
	public void render(float delta) 
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		camera.update();
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();
		// Each text is centred (alignment 1) in a 200-unit-wide box from x 140 to 340.
		spriteBatch.draw(bgRegion, -16, -16, 512, 1024);
		spriteBatch.draw(barRegion, 0, 703, 480, 97);
		font.draw(spriteBatch, "Level "+level, 140, 840, 200, 1, true);
		font.draw(spriteBatch, "Score "+m_score, 140, 810, 200, 1, true);
		spriteBatch.end();
		
		stage.act(delta);
		stage.draw();
		
		// The path, start marker and ball are drawn after the stage so they lie over the squares,
		// and topStage is drawn afterwards so the win layer covers everything.
		spriteBatch.begin();
		path.render(spriteBatch, delta);
		spriteBatch.draw(startRegion, startPoint.x, startPoint.y, 41, 41);
		circle.render(spriteBatch, delta);
		spriteBatch.end();
		
		topStage.act(delta);
		topStage.draw();
		
        if(isRunning == true)
        {
        	stateTime += delta;
            // At one point per 0.25 s the score falls by 4 each second, so 500 reaches 0 after 125
            // s; it then ends the level only if circles remain.
            if(stateTime >= 0.25f)
            {
            	stateTime = 0;
	        	m_score --;
	        	if(m_score <= 0 && circleNumber > 0)
	        		gameOver();
            }
        }
	}

    @Override
    public void resize(int width, int height) 
    {
    	stage.getViewport().update(width, height);
    	topStage.getViewport().update(width, height);
    }

	@Override
	public void show() {
		game.preloadAd();
		camera = new OrthographicCamera(480, 800);
		camera.position.set(480*0.5f, 800*0.5f, 0);	
		spriteBatch = new SpriteBatch();
		StretchViewport viewport = new StretchViewport(480, 800, camera);
		stage = new Stage(viewport){
			@Override
	        public boolean touchUp (int screenX, int screenY, int pointer, int button) {
	            boolean ret;
	            // Extra pointers are consumed and ignored; a release of the first pointer ends any
	            // drag.
	            if (pointer > 0)
	                ret = true;
	            else {
	                isStartPoint = false;
	                ret = super.touchUp(screenX, screenY, pointer, button);
	            }
	            return ret;
	        }
			@Override
			public boolean keyDown (int keyCode) {
				// Back or Delete returns to the level screen on either stage; at first only this
				// stage gets input, and after a win only topStage does.
				if(keyCode == Keys.BACK || keyCode == Keys.DEL)
					game.showLevelScreen();
				return super.keyDown(keyCode);
			}
		};
		topStage = new Stage(viewport){
			@Override
			public boolean keyDown (int keyCode) {
				if(keyCode == Keys.BACK || keyCode == Keys.DEL)
					game.showLevelScreen();
				return super.keyDown(keyCode);
			}
		};
		font = PLCreator.createFont("font_score.fnt");
		gameAtlas = PLCreator.gameAtlas;
		String [] skins = {"blue", "green", "pink"};
		// One of three colour sets is picked at random, and every skin-dependent region name below
		// is built from it.
		skin = skins[MathUtils.random(0, 2)];
		bgRegion = gameAtlas.findRegion("line_black");
		barRegion = gameAtlas.findRegion("bar_"+skin);
		int MapMatrix[][] = this.readXml(level);
		
		// Indexes used later: 0 plain box, 1 white box, 2 and 3 path lines, 5 circle cell, 6 start
		// marker, 7 ball.
		TextureRegion[] boxRegions = new TextureRegion[]{
				gameAtlas.findRegion("board_default"),
				gameAtlas.findRegion("board_white"),
				gameAtlas.findRegion("line_black"),
				gameAtlas.findRegion("line_"+skin),
				gameAtlas.findRegion("line_"+skin+"1"),
				gameAtlas.findRegion("circle_"+skin),
				gameAtlas.findRegion("startpoint_"+skin),
				gameAtlas.findRegion("ball_"+skin)
		};
		startRegion =boxRegions[6];
		squares = new Square[12][9];
		squareGroup = new Group();
		stage.addActor(squareGroup);
		createSquares(MapMatrix, boxRegions);
		createButtons(gameAtlas);
		isRunning=true;
		Gdx.input.setInputProcessor(new InputMultiplexer(stage));
	}

	private void createSquares(int[][] MapMatrix, TextureRegion[] boxRegions) {
		float top = 114;
		// Integer arithmetic runs before the float store: with Cols 6, (9-6)*51/2 gives 153/2 =
		// 76, so a six-column grid is shifted right by 76.
		float lB = (9-Cols)*51/2;
		float tB = (12-Rows)*51/2;
		leftSquare = lB;
		bottomSquare = tB;
		for (int i = 0; i < 12; i++) 
            {
		        for (int j = 0; j < 9; j++) 
		        {
		            Square square = new Square(boxRegions[0], i, j);
		            // y falls by 51 per row from 800-114-tB-51; with Rows 12 (tB 0) row 0 sits at
		            // 635 and row 11 at 74.
		            square.setPosition(10+lB + j * 51, 800-top-tB-51-i*51);
		            if(MapMatrix[i][j] == 1)
		            {
			            square.isWhite=true;
			            square.setBoxRegion(boxRegions[1]);
		            }
		            else if(MapMatrix[i][j] == 2)
		            {
			            square.isCircle=true;
			            square.setBoxRegion(boxRegions[5]);
			            circleNumber++;
		            }
		            else if(MapMatrix[i][j] == 3)
		            {
		            	// Codes: 1 white, 2 circle, 3 start, and any other value leaves a plain
		            	// box; a second 3 would replace the ball, path and start data.
		            	square.isStartpoint = true; 
		            	circle = new Circle(boxRegions[7], (10+lB + j * 51)+3, (800-top-tB-51-i*51)+3,i, j);
		            	i_start = i;
		            	j_start = j;
		            	// The 41-unit marker is inset by (51-41)/2 = 5 to sit centred in its
		            	// 51-unit cell.
		            	startPoint = new Vector2(square.getX()+5,square.getY()+5);
		            	path = new Path(boxRegions[3], boxRegions[2], square.getX(), square.getY());
		            }
		            squares[i][j] = square;
		            // Hidden squares receive no hits from scene2d, and countFreeNeighbours treats
		            // them as blocked.
		            if(i >= Rows || j >= Cols)
		            	squares[i][j].setVisible(false);
		            squareGroup.addActor(square);
		            registerSquareListener(square);
		            
		         }
            }    
	}
	
	private void registerSquareListener(final Square square)
	{
        //set listener for each square
		square.addListener(new ClickListener() {
        		
        		@Override
        		 public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                    boolean ret;
                    if (pointer > 0)
                        ret = true;
                    else {
                        if(square.isStartpoint)
                        	isStartPoint = true;
                        ret = super.touchDown(event, x, y, pointer, button);
                    }
                    return ret;
                }
        		
        		@Override
                public void enter(InputEvent event, float x, float y,
                        int pointer, Actor fromActor) {
                	if(pointer > 0 || !isRunning)
                    	return;
                	// A move needs an active drag, a live target and a shared row or column with
                	// the ball, and the next check limits it to one step, so no diagonal or jumped
                	// cells.
                	if(isStartPoint && !square.isDead() && (i_start == square.i_square || j_start == square.j_square))
                	{
	                	if(Math.abs(i_start - square.i_square) > 1 || Math.abs(j_start - square.j_square) > 1)
	                		return;
	                	square.isStartpoint = true;
	                	squares[i_start][j_start].isStartpoint = false;
	                	// The cell the ball leaves becomes dead, so the path can never cross
	                	// itself.
	                	squares[i_start][j_start].isDead = true;
	                	if(square.isCircle)
	                	{
	                		circleNumber -- ;
	                		circle.scale = 0.8f;
	                		SoundManager.playSound(0);
	                	}
	                	
	                	path.addPoint(square.getX(), square.getY());
	                	
	                	square.isStartpoint = true;
	                	i_start =square.i_square;
	                	j_start = square.j_square;
	                	// 686 is 800 minus the 114 top margin, the same formula createSquares uses
	                	// for each square's y.
	                	circle.setPosition((leftSquare+10 + j_start * 51)+3, (686-bottomSquare-51-i_start*51)+3);
	                	// Loss is checked only while circles remain, so the move that collects the
	                	// last circle always wins.
	                	if(circleNumber > 0)
	                	{
	                		if (countFreeNeighbours() == 0)
	                		{	
	                			gameOver();
	                		}
	                	}
	                	else
	                	{
	                		winGame();
	                	}
                	}
                	super.enter(event, x, y, pointer, fromActor);
                }
        });
	}

	private void winGame(){
		isRunning = false;
		// Only a first clear of the furthest unlocked level below 90 unlocks the next level; the
		// score key is zero-based, so level 1 stores "score0".
		if (level == game.getData("level") && level < 90){
			game.saveData("level", level+1);
			game.saveData("score"+(level-1), m_score);
			game.flush();
		}
		else{
			// Replays of earlier levels, and every clear of level 90, keep only the best score.
			if (m_score > game.getData("score"+(level-1))){
				game.saveData("score"+(level-1), m_score);
			}
			game.flush();
		}
		SoundManager.playSound(1);
		// Input is cut off during the 0.3 s delay so no more moves land before the win layer
		// appears.
		Gdx.input.setInputProcessor(null);
		submitScoreAndAchievements();
		topStage.addAction(Actions.sequence(Actions.delay(0.3f),new Action() {
			@Override
			public boolean act(float delta)
			{
				winLayer = new WinLayer(gameAtlas, skin);
				topStage.addActor(winLayer);
				Gdx.input.setInputProcessor(topStage);
				winLayer.addWinLayerListener(new WinLayer.IWinLayerListener() {
					@Override
					public void buttonClicked(int buttonIndex) {
						// Button 0 opens the menu, button 1 replays with the non-banner ad shown,
						// and button 2 goes to the next level, or to the menu after level 90.
						switch (buttonIndex) {
						case 0:
							game.showMenuScreen();
							break;
						case 1:
							game.setAdVisible(false, true);
							game.showGameScreen(level);
							break;
						case 2:
							if (level < 90)
								game.showGameScreen(level+1);
							else
								game.showMenuScreen();
							break;

						default:
							break;
						}
					}
				});
				return true;
			}
		}));
		
	}
	
	private void submitScoreAndAchievements() {
		int total_score = 0;
		// Sums the best scores of all 90 levels, keys score0 to score89.
		for (int i = 0; i < 90; i++) {
			total_score += game.getData("score"+i);
		}
		game.submitScore(total_score);
		
		// Only the highest tier reached is unlocked per call: a total of 8000 unlocks NO3 alone.
		if (total_score >= 12000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO1");
		else if (total_score >= 10000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO2");
		else if (total_score >= 7000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO3");
		else if (total_score >= 5000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO4");
		else if (total_score >= 3000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO5");
		else if (total_score >= 1000)
			game.unlockAchievement("ACHIEVEMENT_ID_NO6");
			
		// Uses the stored furthest level, which after a first clear of level 10 is 11, giving
		// NO13.
		int _level = game.getData("level");
		if (_level >= 60){game.unlockAchievement("ACHIEVEMENT_ID_NO7");}
		else if (_level >= 55)
			game.unlockAchievement("ACHIEVEMENT_ID_NO8");
		else if (_level >= 45)
			game.unlockAchievement("ACHIEVEMENT_ID_NO9");
		else if (_level >= 35)
			game.unlockAchievement("ACHIEVEMENT_ID_NO10");
		else if (_level >= 25)
			game.unlockAchievement("ACHIEVEMENT_ID_NO11");
		else if (_level >= 15)
			game.unlockAchievement("ACHIEVEMENT_ID_NO12");
		else if (_level >= 10)
			game.unlockAchievement("ACHIEVEMENT_ID_NO13");
		else if (_level >= 5)
			game.unlockAchievement("ACHIEVEMENT_ID_NO14");
		
		
		
	}

	private void gameOver() {
		isRunning = false;
		Gdx.input.setInputProcessor(null);
		// The stage keeps acting during render, so this action runs after 0.3 s even though input
		// is off.
		stage.addAction(Actions.sequence(Actions.delay(0.3f),new Action() {
			@Override
			public boolean act(float delta)
			{
				// show the ad on every second restart
				if (frequencyAdShow == 3)
					frequencyAdShow = 1;
				// Starting from 1: show the ad, then 2: skip, then 3 wraps to 1: show again.
				if (frequencyAdShow == 1)
					game.setAdVisible(false, true);
				frequencyAdShow ++;
				game.showGameScreen(level);
				return true;
			}
		}));
	}

	// counts the free, visible neighbours of the current square
	private int countFreeNeighbours() {
		int way=4;
		// Each of the four directions is removed when it is off the grid, dead or hidden; the edge
		// test comes first so the array lookup never goes out of range.
		if (i_start == 0 || squares[i_start-1][j_start].isDead() || !squares[i_start-1][j_start].isVisible())
			way --;
		if (i_start == 11 || squares[i_start+1][j_start].isDead() || !squares[i_start+1][j_start].isVisible())
			way --;
		if (j_start == 0 || squares[i_start][j_start-1].isDead() || !squares[i_start][j_start-1].isVisible())
			way --;
		if (j_start == 8 || squares[i_start][j_start+1].isDead() || !squares[i_start][j_start+1].isVisible())
			way --;
		return way;
	}

	private int[][] readXml(int level) {
		int MapMatrix[][] = new int[12][9];
		try {
			XmlReader xmlReader = new XmlReader();

			// The root gives Rows and Cols, and child i gives row i as a string of digits, one per
			// column.
			XmlReader.Element parentEl = xmlReader.parse(Gdx.files.internal("levels/level" + level + ".pll")); 
     
			this.Rows = Integer.parseInt(parentEl.getAttribute("Rows"));
			this.Cols =Integer.parseInt(parentEl.getAttribute("Cols"));
			for (int i=0; i<parentEl.getChildCount(); i++){
				XmlReader.Element levelEl = parentEl.getChild(i);
				String Line = levelEl.getAttribute("Value");
				char[] line_s = Line.toCharArray();
				for (int j=0; j<line_s.length; j++){
					// Each character must be a single digit, so codes are limited to 0 to 9.
					MapMatrix[i][j]=Integer.parseInt("" + line_s[j]);
				}
			}
		} 
		catch (Exception e) 
		{
			// On any failure, such as a missing file or a bad digit, the matrix keeps what was
			// parsed so far, other cells stay 0, and Rows and Cols may stay 0.
			System.err.println("Error parseXml");
		}
		return MapMatrix;

	}
	
	private void createButtons(final TextureAtlas gameAtlas) 
	{
		final String[] btNames= {"back", "replay"};
		for (int i = 0; i < 2; i++)
		{
			final Image btImage = new Image(gameAtlas.findRegion(btNames[i] + "0"));
			// The back button sits at x 15 and the replay button at x 415, both at y 740 in the
			// bar.
			btImage.setPosition(i*400+15,740);
			stage.addActor(btImage);
			final int index = i;
			btImage.addListener(new ClickListener() {
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
		            if (pointer > 0)
		                return true;
		            else {
						// Suffix 1 is the pressed image and suffix 0 the normal one.
						btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion(btNames[index] + "1")));
						SoundManager.playSound(0);
						return super.touchDown(event, x, y, pointer, button);
					}
				}
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					if (pointer > 0)
		                return;
		            else {
		            	btImage.setDrawable(new TextureRegionDrawable(gameAtlas.findRegion(btNames[index] + "0")));
		            	// Only a release over the button counts.
		            	if (index == 0 && isOver(btImage, x, y))
							game.showLevelScreen();
		            	else if (index == 1 && isOver(btImage, x, y)){
		            		// Replay shows the non-banner ad and builds a fresh screen for the
		            		// same level.
		            		game.setAdVisible(false, true);
		            		game.showGameScreen(level);
		            	}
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
		// Each resource is created only in show or winGame, so these checks let dispose run when
		// show never ran or no win occurred.
		if(stage != null)
			stage.dispose();
		if(topStage != null)
			topStage.dispose();
		if(spriteBatch != null)
			spriteBatch.dispose();
		if(font != null)
			font.dispose();
		if(winLayer != null)
			winLayer.dispose();
	}
}
