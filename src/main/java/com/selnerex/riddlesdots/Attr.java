package com.selnerex.riddlesdots;

/**
 * Settings shared by the screens.
 */
public class Attr {
	// Sound is on at start; the menu's sound button flips it.
	public static boolean isSound = true;
}
