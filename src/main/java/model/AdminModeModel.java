package model;

/**
 * Admin mode (off: nothing in the program sets it); outside it the controller log levels are kept at LOG_INFO or above.
 */
public class AdminModeModel {
	private static boolean adminMode = false;

	public static boolean isAdminMode() {
		return adminMode;
	}
}
