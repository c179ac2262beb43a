// Stand-in for the controller box's API (a simulated controller): receives errors of sequences run in the background.
package com.inscoper.api;

public class ErrorListener {

	public void handleError(short errorCode, String error) {
	}
}
