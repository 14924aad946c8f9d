/*
 * Callback that receives the index of the exit dialog button pressed.
 */
package com.selnerex.riddlesdots;

public interface IExitDialog {
	void buttonClicked(int buttonIndex);
}
