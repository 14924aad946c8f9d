/*
 * Test helper that starts a libGDX application on a background thread and then acts on it only
 * through runnables posted to its render thread. gl waits for a posted job and returns its result.
 * touch, tap, drag and key feed events straight into the current input processor, with y turned
 * from world to screen coordinates. field reads a private field, or a static one when given a
 * Class.
 */
package com.selnerex.riddlesdots;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs the game on the real desktop backend, in a thread of its own, and acts on it from its GL
 * thread as a player's touches and keys would. World and window are both 480x800.
 */
class Desktop {
	static Thread app;

	static PuzzleLogic start(Runnable launch) throws Exception {
		// Cleared so the wait below notices when the new application sets Gdx.app. A value left by
		// an earlier launch would end the wait at once.
		Gdx.app = null;
		app = new Thread(launch);
		app.start();
		// The wait also stops if the launch thread ends before an application appears.
		while (Gdx.app == null && app.isAlive()) {
			Thread.sleep(20);
		}
		return gl(() -> (PuzzleLogic) Gdx.app.getApplicationListener());
	}

	// Runs job on the GL thread; null once the game has exited.
	static <T> T gl(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		Gdx.app.postRunnable(task);
		// Polls up to 2000 times every 10 ms, about 20 s, and stops early once the app thread
		// ends, because posted runnables never run after that.
		for (int i = 0; i < 2000 && !task.isDone() && app.isAlive(); i++) {
			Thread.sleep(10);
		}
		// If the job threw, get rethrows the exception wrapped in an ExecutionException.
		return task.isDone() ? task.get() : null;
	}

	static void act(Runnable job) throws Exception {
		gl(() -> {
			job.run();
			return null;
		});
	}

	static void frames(float seconds) throws Exception {
		Thread.sleep((long) (seconds * 1000));
		// Waiting on an empty job makes sure the render thread has gone through at least one frame
		// after the sleep.
		gl(() -> null);
	}

	static Stage stage() throws Exception {
		return gl(() -> (Stage) Gdx.input.getInputProcessor());
	}

	static void touch(boolean down, float x, float y) throws Exception {
		gl(() -> {
			InputProcessor input = Gdx.input.getInputProcessor();
			// 800 minus y turns world y, counted from the bottom, into screen y, counted from the
			// top, so world y 140 becomes screen y 660. This holds only because window and world
			// are both 800 high.
			return down ? input.touchDown((int) x, 800 - (int) y, 0, 0) : input.touchUp((int) x, 800 - (int) y, 0, 0);
		});
	}

	static void tap(float x, float y) throws Exception {
		touch(true, x, y);
		touch(false, x, y);
		frames(0.05f);
	}

	// Drags the held finger to (x, y) and lets a frame pass, so the stage sees what it entered.
	static void drag(float x, float y) throws Exception {
		gl(() -> Gdx.input.getInputProcessor().touchDragged((int) x, 800 - (int) y, 0));
		frames(0.05f);
	}

	static void key(int keyCode) throws Exception {
		gl(() -> Gdx.input.getInputProcessor().keyDown(keyCode));
		frames(0.05f);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// For a Class owner the field is static, so get receives null. getDeclaredField sees only
		// fields declared on that exact class, not inherited ones.
		Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner instanceof Class ? null : owner);
	}
}
