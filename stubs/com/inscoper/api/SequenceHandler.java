// Stand-in for the controller box's API (a simulated controller): optional callbacks of a loaded sequence, called on a bridge thread.
package com.inscoper.api;

public class SequenceHandler {

	public void statusDone(int sequenceNum, int statusIdx) {
	}

	public void sequenceEnded(int sequenceNum) {
	}
}
