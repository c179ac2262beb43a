// Stand-in for the controller box's API (a simulated controller): the optional callbacks of a loaded sequence, which the program never gives.
package com.inscoper.api;

public class SequenceHandler {
}
