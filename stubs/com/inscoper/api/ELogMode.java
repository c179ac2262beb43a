// Stand-in for the controller box's API (a simulated controller): log output mode.
package com.inscoper.api;

public enum ELogMode {
	ALL
}
