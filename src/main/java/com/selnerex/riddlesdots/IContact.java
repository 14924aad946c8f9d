/*
 * Platform hooks the game calls for ads, sharing, the exit dialog, and game-services login,
 * achievements, leaderboard and score submission.
 */
package com.selnerex.riddlesdots;

public interface IContact 
{	
	void setAdVisible(boolean isBanner, boolean isVisible);
	void preloadAd();
	void share();
	void showExitDialog(IExitDialog iExitDialog);
	void loginGPGS();
	void showAchievements();
	void showLeaderBoard();
	void submitScore(int value);
	void unlockAchievement(String achievementId);
}
