// Stand-in for the controller box's API (a simulated controller): checked error of the bridge.
package com.inscoper.api;

public class InscoperException extends Exception {

	public InscoperException(String message) {
		super(message);
	}
}
