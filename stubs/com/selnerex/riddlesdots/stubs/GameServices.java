package com.selnerex.riddlesdots.stubs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the game-services sign-in and API, which are not rebuilt here: nothing leaves the
 * device and no board is drawn. It keeps whether the player signed in, the scores submitted, the
 * achievements unlocked and the last board asked for.
 */
public class GameServices {
	public boolean signedIn;
	public final List<Integer> scores = new ArrayList<Integer>();
	public final Set<String> achievements = new LinkedHashSet<String>();
	public String shown;

	public void signIn() {
		signedIn = true;
	}

	public void submitScore(int score) {
		scores.add(score);
	}

	public void unlock(String id) {
		achievements.add(id);
	}

	public void show(String board) {
		shown = board;
	}
}
