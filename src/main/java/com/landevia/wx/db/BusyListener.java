package com.landevia.wx.db;

/**
 * Busy and release callbacks for work that blocks the UI.
 */
public interface BusyListener {

	/**
	 * Implementer should set up busy screen, prevent user input, and block UI until released
	 */
	void notifyBusy();

	/**
	 * Implementer should release busy screen, allow user input and restore UI from busy to non busy
	 */
	void notifyDone();
}
