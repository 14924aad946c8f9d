package com.selnerex.riddlesdots.stubs;

/**
 * Stand-in for the ad network, which is not rebuilt here: no ad is fetched or drawn. It keeps
 * whether an interstitial is loaded, how many were shown, and whether the banner is visible.
 */
public class AdNetwork {
	public boolean loaded, bannerVisible;
	public int interstitialsShown;

	public void preload() {
		loaded = true;
	}

	// An interstitial is shown only when one was loaded, and it is used up.
	public void setVisible(boolean isBanner, boolean isVisible) {
		if (isBanner) {
			bannerVisible = isVisible;
		} else if (isVisible && loaded) {
			loaded = false;
			interstitialsShown++;
		}
	}
}
