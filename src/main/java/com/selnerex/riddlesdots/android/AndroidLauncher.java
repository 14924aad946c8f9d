/*
 * Android activity that starts the game with itself as the IContact and forwards the game's
 * platform calls. Sharing becomes a chooser intent and the exit question an alert dialog. Ads go
 * to the AdNetwork object and scores, achievements and boards to the GameServices object. Sign-in
 * is asked for as soon as the game is initialized.
 */
package com.selnerex.riddlesdots.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.selnerex.riddlesdots.IContact;
import com.selnerex.riddlesdots.IExitDialog;
import com.selnerex.riddlesdots.PuzzleLogic;
import com.selnerex.riddlesdots.stubs.AdNetwork;
import com.selnerex.riddlesdots.stubs.GameServices;

/**
 * Android start: runs the game and gives it the platform hooks. The game calls them from its GL
 * thread, so views are made on the UI thread and the exit dialog answers on the GL thread.
 */
public class AndroidLauncher extends AndroidApplication implements IContact {
	/**
	 * Package-visible, so the Android test can read what the two objects recorded.
	 */
	final AdNetwork ads = new AdNetwork();
	final GameServices services = new GameServices();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher passes itself as the contact, so the game's platform calls land in the
		// methods below.
		initialize(new PuzzleLogic(this), new AndroidApplicationConfiguration());
		loginGPGS();
	}

	@Override
	public void share() {
		// Starting an activity belongs on the UI thread, and runOnUiThread queues it there from
		// the calling thread.
		runOnUiThread(() -> {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, "Join the dots in one stroke, 90 levels: "
					+ "https://play.google.com/store/apps/details?id=com.example.puzzleapp");
			startActivity(Intent.createChooser(send, "Share"));
		});
	}

	@Override
	public void showExitDialog(IExitDialog iExitDialog) {
		// Rate answers 1 and Exit answers 2. Closing the dialog without a button, for example with
		// back, answers 0.
		runOnUiThread(() -> new AlertDialog.Builder(this)
				.setMessage("Leave the game?")
				.setPositiveButton("Rate", (dialog, which) -> answer(iExitDialog, 1))
				.setNegativeButton("Exit", (dialog, which) -> answer(iExitDialog, 2))
				.setOnCancelListener(dialog -> answer(iExitDialog, 0))
				.show());
	}

	private void answer(IExitDialog iExitDialog, int buttonIndex) {
		// postRunnable runs the answer on the libGDX thread on its next frame, not on the UI
		// thread that handled the click.
		postRunnable(() -> iExitDialog.buttonClicked(buttonIndex));
	}

	@Override
	public void setAdVisible(boolean isBanner, boolean isVisible) {
		// isBanner false means the interstitial, which the AdNetwork shows only after a preload.
		ads.setVisible(isBanner, isVisible);
	}

	@Override
	public void preloadAd() {
		ads.preload();
	}

	@Override
	public void loginGPGS() {
		services.signIn();
	}

	@Override
	public void showAchievements() {
		services.show("achievements");
	}

	@Override
	public void showLeaderBoard() {
		services.show("leaderboard");
	}

	@Override
	public void submitScore(int value) {
		services.submitScore(value);
	}

	@Override
	public void unlockAchievement(String achievementId) {
		services.unlock(achievementId);
	}
}
