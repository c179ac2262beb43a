// Stand-in for the controller box's API (a simulated controller): log levels, ordered TRACE < ERROR.
package com.inscoper.api;

public enum ELogLevel {
	LOG_TRACE, LOG_DEBUG, LOG_INFO, LOG_WARN, LOG_ERROR;

	public int swigValue() {
		return ordinal();
	}
}
