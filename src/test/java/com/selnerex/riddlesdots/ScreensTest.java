/*
 * Scenario tests of the menu, level and game screens. The tests share one game, launched once for
 * the class with a proxy IContact that records each platform call as its method name plus its
 * arguments. Tests set progress directly with saveData, switch screens on the GL thread, and play
 * by pressing the start square and dragging over square centres. A depth-first solver reads every
 * level through GameScreen's own readXml, proves each one winnable, and supplies the route for
 * level 90. Because the game and the call list are shared, each test first sets the state it
 * relies on.
 */
package com.selnerex.riddlesdots;

import static com.selnerex.riddlesdots.Desktop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The screens as a player uses them, on the desktop backend, with the platform hooks recorded the
 * way the Android launcher receives them.
 */
public class ScreensTest {
	/**
	 * Copy-on-write, because the proxy adds from the GL thread while the test thread reads and
	 * clears the list.
	 */
	static final List<String> calls = new CopyOnWriteArrayList<String>();
	static PuzzleLogic game;

	@BeforeClass
	public static void launch() throws Exception {
		// args is null for methods without parameters, so those record as just the name, such as
		// preloadAd. submitScore(1234) records as submitScore[1234].
		IContact contact = (IContact) Proxy.newProxyInstance(IContact.class.getClassLoader(),
				new Class<?>[] { IContact.class },
				(proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : Arrays.toString(args))));
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setWindowedMode(480, 800);
		game = start(() -> new Lwjgl3Application(new PuzzleLogic(contact), config));
	}

	private static Screen screen() throws Exception {
		return gl(() -> game.getScreen());
	}

	private static void progress(int level, int... scores) throws Exception {
		act(() -> {
			game.saveData("level", level);
			for (int i = 0; i < 90; i++) {
				// All 90 score keys are rewritten, so scores from an earlier test never carry
				// over. Nothing is flushed.
				game.saveData("score" + i, i < scores.length ? scores[i] : 0);
			}
		});
	}

	private static GameScreen openLevel(int level) throws Exception {
		act(() -> game.showGameScreen(level));
		return (GameScreen) screen();
	}

	private static Vector2 centre(GameScreen screen, int i, int j) throws Exception {
		Square square = ((Square[][]) field(screen, "squares"))[i][j];
		// Adding 24 to the square's lower-left corner gives the point the tests use as its centre.
		return new Vector2(square.getX() + 24, square.getY() + 24);
	}

	// Holds a finger on the start square, then drags it over the given squares in turn.
	private static void play(GameScreen screen, int... cells) throws Exception {
		// i_start and j_start are read at each call, so a second play continues from wherever the
		// previous drag left the head of the path.
		Vector2 start = centre(screen, field(screen, "i_start"), field(screen, "j_start"));
		touch(true, start.x, start.y);
		for (int k = 0; k < cells.length; k += 2) {
			Vector2 c = centre(screen, cells[k], cells[k + 1]);
			drag(c.x, c.y);
		}
	}

	private static boolean shows(Actor actor, String region) {
		// Compares by identity, so it holds only when the image shows the atlas's own region
		// object.
		return ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion() == PLCreator.gameAtlas.findRegion(region);
	}

	@Test
	public void soundButtonSwitchesSoundMusicAndIcon() throws Exception {
		act(game::showMenuScreen);
		Music music = field(SoundManager.class, "bgMusic");
		// The actor is taken before the taps, so the same button is checked after its drawable
		// changes.
		Actor button = stage().hit(240, 140, true);
		tap(240, 140);
		assertFalse(Attr.isSound);
		assertTrue(shows(button, "sound_off"));
		assertFalse(gl(() -> music.isPlaying()));
		// A second tap must restore the flag, the icon and the music, so the button is a toggle
		// and not a one-way mute.
		tap(240, 140);
		assertTrue(Attr.isSound);
		assertTrue(shows(button, "sound_on"));
		assertTrue(gl(() -> music.isPlaying()));
	}

	@Test
	public void levelScreenShowsPagesTilesAndScoresAndLeavesToTheMenu() throws Exception {
		// Level 3 is unlocked and levels 1 and 2 were cleared with 120 and 300, so the total shown
		// must be 420.
		progress(3, 120, 300);
		act(game::showMenuScreen);
		tap(240, 340);
		LevelScreen levels = (LevelScreen) screen();
		assertEquals(420, (int) field(levels, "totalScore"));
		ScrollPane scroll = field(levels, "scroll");
		assertEquals(3, ((Table) scroll.getActor()).getChildren().size);
		Group page = (Group) ((Table) scroll.getActor()).getChild(0);
		List<String> labels = new ArrayList<String>();
		for (Actor a : page.getChildren()) {
			if (a instanceof Label) {
				labels.add(((Label) a).getText().toString());
			}
		}
		// Levels 1 to 3 are numbered; the two cleared ones show their scores.
		assertEquals(Arrays.asList("1", "120", "2", "300", "3"), labels);
		Stage stage = stage();
		// The first tile, level 1, shows as cleared, and the tile at x 240, level 3, shows as the
		// one to play.
		assertTrue(shows(stage.hit(90, 620, true), "level_score"));
		assertTrue(shows(stage.hit(240, 620, true), "level_play"));
		// At the same 75-px spacing as the first and third tiles, (315, 620) falls on level 4,
		// which is still locked, so the tap opens nothing.
		tap(315, 620);
		// A finger that leaves the current tile, or swipes the page from it, opens nothing.
		touch(true, 240, 620);
		drag(240, 480);
		touch(false, 240, 480);
		touch(true, 240, 620);
		drag(180, 620);
		touch(false, 180, 620);
		// Waits a full second, so any delayed screen change would have happened before the check.
		frames(1f);
		assertSame(levels, screen());

		// A swipe ends on a whole page, with its dot.
		touch(true, 400, 400);
		// The finger sweeps left in 60-px steps, 280 px in all. After release the pane settles on
		// a page edge, a multiple of 385 px.
		for (int x = 360; x >= 120; x -= 60) {
			drag(x, 400);
		}
		touch(false, 120, 400);
		frames(2f);
		float x = gl(() -> scroll.getScrollX());
		// Either page 2 or page 3, depending on how far the fling carries.
		assertTrue(x == 385 || x == 770);
		// The page dot starts at x 230 and moves 20 px per page, so scroll 385 gives 250 and
		// scroll 770 gives 270.
		assertEquals(230 + 20 * x / 385, (float) field(levels, "dotX"), 0);

		// The font is taken before leaving, so its texture can be checked after the screen is
		// gone.
		BitmapFont font = field(levels, "fontScore");
		tap(40, 765);
		assertTrue(screen() instanceof MenuScreen);
		// The screen left behind is freed.
		assertEquals(0, font.getRegion().getTexture().getTextureObjectHandle());
		tap(240, 340);
		// The back key on the level screen also returns to the menu.
		key(Keys.BACKSPACE);
		assertTrue(screen() instanceof MenuScreen);
	}

	@Test
	public void tileOpensItsLevelCentredWithHeaderAndCountdown() throws Exception {
		// Only level 1 is open, and its tile at (90, 620) opens it.
		progress(1);
		act(game::showLevelScreen);
		tap(90, 620);
		GameScreen screen = (GameScreen) screen();
		assertEquals(1, (int) field(screen, "level"));
		assertEquals(4, (int) field(screen, "Rows"));
		assertEquals(4, (int) field(screen, "Cols"));
		// 4 of 9 columns: the used area is centred, 10 px in from the left edge.
		assertEquals(10 + 127, centre(screen, 0, 0).x - 24, 0);
		// Squares beyond the level's four columns exist in the array but stay hidden.
		assertFalse(((Square[][]) field(screen, "squares"))[0][4].isVisible());
		frames(0.6f);
		int score = field(screen, "m_score");
		// A value under 500 and above 480 shows the countdown has started without having run far.
		// The exact rate is not pinned.
		assertTrue(score < 500 && score > 480);
	}

	@Test
	public void dragMovesOneSquareAtATimeAndCollectsCircles() throws Exception {
		// Level 11: start (3,2), white below it, plain diagonal (2,1), circles at (1,2), two up,
		// and (1,1).
		GameScreen screen = openLevel(11);
		// Kept to check that exactly two circles are taken by the end.
		int circles = field(screen, "circleNumber");
		// A diagonal step, a jump of two and a step onto the white square are all refused, so the
		// head stays on the start.
		play(screen, 2, 1, 1, 2, 4, 2);
		assertEquals(3, (int) field(screen, "i_start"));
		assertEquals(2, (int) field(screen, "j_start"));
		// The step back onto (3,2), which the path already covers, is refused. (2,2) to (1,2) then
		// continues up, and (1,1) turns left, taking both circles.
		play(screen, 2, 2, 3, 2, 1, 2, 1, 1);
		assertEquals(1, (int) field(screen, "i_start"));
		assertEquals(1, (int) field(screen, "j_start"));
		assertEquals(circles - 2, (int) field(screen, "circleNumber"));
		// The two steps up make one segment, the step left another.
		assertEquals(3, ((List<?>) field(field(screen, "path"), "points")).size());
	}

	@Test
	public void winSavesProgressReportsScoresAndShowsThePanel() throws Exception {
		// score5 already holds 990, so the total submitted after this win is 990 plus level 1's
		// new score.
		progress(1, 0, 0, 0, 0, 0, 990);
		calls.clear();
		GameScreen screen = openLevel(1);
		play(screen, 2, 0, 1, 0, 1, 1, 0, 1);
		int score = field(screen, "m_score");
		assertEquals(2, game.getData("level"));
		assertEquals(score, game.getData("score0"));
		assertTrue(calls.contains("submitScore[" + (990 + score) + "]"));
		assertTrue(calls.contains("unlockAchievement[ACHIEVEMENT_ID_NO6]"));
		Stage top = field(screen, "topStage");
		// The win panel is not added at once. After 0.5 s it is the top stage's last actor.
		assertEquals(0, top.getActors().size);
		frames(0.5f);
		assertTrue(top.getActors().peek() instanceof WinLayer);
		// The panel's next button at (400, 400) opens level 2.
		tap(400, 400);
		assertEquals(2, (int) field(screen(), "level"));

		// A replay that scores less keeps the best score.
		progress(2, 600);
		// With 600 stored, this replay's lower score must not overwrite it, and the unlocked count
		// stays at 2.
		play(openLevel(1), 2, 0, 1, 0, 1, 1, 0, 1);
		assertEquals(600, game.getData("score0"));
		assertEquals(2, game.getData("level"));

		// The last level keeps its score too, and its panel's next button leads to the menu.
		progress(90);
		// The route comes from the solver. Winning the last level leaves the level count at 90.
		play(openLevel(90), solution(90));
		assertEquals(90, game.getData("level"));
		assertTrue(game.getData("score89") > 0);
		frames(0.5f);
		tap(400, 400);
		assertTrue(screen() instanceof MenuScreen);
	}

	@Test
	public void beingStuckOrOutOfTimeRestartsAndAsksTheAdEveryOtherTime() throws Exception {
		calls.clear();
		GameScreen screen = openLevel(1);
		// Level 1, start (2,1): this drag ends in the corner (3,3) with both circles left.
		play(screen, 3, 1, 3, 2, 2, 2, 2, 3, 3, 3);
		// The head is boxed in by its own path and the grid edge, and after a short delay a fresh
		// screen of the same level replaces it.
		frames(0.5f);
		GameScreen restarted = (GameScreen) screen();
		assertNotSame(screen, restarted);
		assertEquals(1, (int) field(restarted, "level"));

		// One point left: the clock runs it out within 0.25 s.
		gl(() -> {
			// Sets the score on the GL thread, so the next countdown tick takes it to 0 and
			// restarts the level.
			java.lang.reflect.Field f = GameScreen.class.getDeclaredField("m_score");
			f.setAccessible(true);
			f.setInt(restarted, 1);
			return null;
		});
		frames(0.8f);
		assertNotSame(restarted, screen());
		// Two restarts since calls was cleared produced exactly one ad request, which is the
		// every-other-time rule.
		assertEquals(1, calls.stream().filter(c -> c.startsWith("setAdVisible")).count());
	}

	@Test
	public void gameScreenButtonsAndBackKey() throws Exception {
		calls.clear();
		GameScreen screen = openLevel(2);
		// Opening a level asks the platform to preload an interstitial.
		assertTrue(calls.contains("preloadAd"));
		BitmapFont font = field(screen, "font");
		// (440, 765), top right, restarts the level: a new GameScreen, the old screen's font
		// freed, and an interstitial requested as banner false, visible true.
		tap(440, 765);
		assertNotSame(screen, screen());
		assertEquals(0, font.getRegion().getTexture().getTextureObjectHandle());
		assertEquals(2, (int) field(screen(), "level"));
		assertTrue(calls.contains("setAdVisible[false, true]"));
		// (40, 765) leads back to the level list, and the back key below does the same.
		tap(40, 765);
		assertTrue(screen() instanceof LevelScreen);
		openLevel(2);
		key(Keys.BACKSPACE);
		assertTrue(screen() instanceof LevelScreen);
	}

	@Test
	public void moreOpensTheDevelopersStorePage() throws Exception {
		List<String> opened = new ArrayList<String>();
		act(() -> {
			// Gdx.net is replaced on the GL thread with a recorder, so the tap opens no browser.
			Gdx.net = new Lwjgl3Net(new Lwjgl3ApplicationConfiguration()) {
				@Override
				public boolean openURI(String uri) {
					return opened.add(uri);
				}
			};
			game.showMenuScreen();
		});
		// (393, 770) is the menu's more button. Only the developer store path of the address is
		// checked.
		tap(393, 770);
		assertEquals(1, opened.size());
		assertTrue(opened.get(0).contains("store/apps/developer?id="));
	}

	@Test
	public void pathKeepsStraightRunsAsOneSegment() throws Exception {
		List<Vector2> points = gl(() -> {
			// Every added point is shifted by 14 on both axes.
			Path path = new Path(PLCreator.gameAtlas.findRegion("line_blue"), PLCreator.gameAtlas.findRegion("line_black"), 0, 0);
			path.addPoint(0, 0);
			path.addPoint(0, 51);
			path.addPoint(0, 102);
			path.addPoint(51, 102);
			path.addPoint(102, 102);
			path.addPoint(102, 51);
			return field(path, "points");
		});
		// (0,51) lies between (0,0) and (0,102), so it is dropped, and so is (51,102). Only the
		// corners remain, shifted: (14,14), (14,116), (116,116), (116,65).
		assertEquals(Arrays.asList(new Vector2(14, 14), new Vector2(14, 116), new Vector2(116, 116), new Vector2(116, 65)), points);
	}

	@Test
	public void everyLevelLoadsAndCanBeWon() throws Exception {
		for (int level = 1; level <= 90; level++) {
			assertNotNull("level " + level, solution(level));
		}
	}

	// Reads a level through the game's own loading; returns the squares of a winning drag, in
	// (i, j) pairs, or null.
	private static int[] solution(int level) throws Exception {
		GameScreen screen = new GameScreen(game, level);
		Method readXml = GameScreen.class.getDeclaredMethod("readXml", int.class);
		readXml.setAccessible(true);
		// In the map, 3 is the start, 2 a circle, and 1 a square that cannot be entered.
		int[][] map = (int[][]) readXml.invoke(screen, level);
		int rows = field(screen, "Rows"), cols = field(screen, "Cols");
		// Every level must fit a grid of at most 12 rows by 9 columns.
		assertTrue(rows <= 12 && cols <= 9);
		int starts = 0, circles = 0, si = 0, sj = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				if (map[i][j] == 3) {
					starts++;
					si = i;
					sj = j;
				}
				circles += map[i][j] == 2 ? 1 : 0;
			}
		}
		assertEquals("level " + level, 1, starts);
		assertTrue("level " + level, circles > 0);
		// The start counts as visited, so the search never steps back onto it.
		map[si][sj] = 1;
		List<Integer> moves = new ArrayList<Integer>();
		if (!winnable(map, rows, cols, si, sj, circles, moves)) {
			return null;
		}
		Collections.reverse(moves);
		// After the reverse, the list reads i, j pairs from the first move on, as play expects.
		return moves.stream().mapToInt(Integer::intValue).toArray();
	}

	// Depth-first search over the game's moves; a branch ends once a circle can no longer be
	// reached. The winning squares are added last first, j before i.
	private static boolean winnable(int[][] map, int rows, int cols, int i, int j, int circles, List<Integer> moves) {
		if (circles == 0) {
			return true;
		}
		// If a flood fill through free squares cannot reach every remaining circle, no route from
		// here can take them all.
		if (!allReachable(map, rows, cols, i, j, circles)) {
			return false;
		}
		int[][] steps = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
		for (int[] s : steps) {
			int a = i + s[0], b = j + s[1];
			if (a >= 0 && a < rows && b >= 0 && b < cols && map[a][b] != 1) {
				// The square is marked visited for the recursive call and restored afterwards, so
				// one map serves the whole search.
				int was = map[a][b];
				map[a][b] = 1;
				boolean won = winnable(map, rows, cols, a, b, circles - (was == 2 ? 1 : 0), moves);
				map[a][b] = was;
				if (won) {
					moves.add(b);
					moves.add(a);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean allReachable(int[][] map, int rows, int cols, int i, int j, int circles) {
		// The start square is never marked seen, but it is 1 in the map, so the fill never enters
		// it.
		boolean[][] seen = new boolean[rows][cols];
		List<int[]> todo = new ArrayList<int[]>(List.of(new int[] { i, j }));
		while (!todo.isEmpty()) {
			int[] c = todo.remove(todo.size() - 1);
			for (int[] n : new int[][] { { c[0] - 1, c[1] }, { c[0] + 1, c[1] }, { c[0], c[1] - 1 }, { c[0], c[1] + 1 } }) {
				if (n[0] >= 0 && n[0] < rows && n[1] >= 0 && n[1] < cols && !seen[n[0]][n[1]] && map[n[0]][n[1]] != 1) {
					seen[n[0]][n[1]] = true;
					// Each circle is counted once, because a square is marked seen before it is
					// queued.
					circles -= map[n[0]][n[1]] == 2 ? 1 : 0;
					todo.add(n);
				}
			}
		}
		return circles == 0;
	}
}
