package basicElement.project;

/**
 * The project being edited: its folder (null until one is opened or saved) and whether it has
 * unsaved changes.
 */
public class CurrentProject {
	private static String projectDir;
	private static boolean modified = false;

	private CurrentProject() {
	}

	public static synchronized String getProjectDir() {
		return projectDir;
	}

	public static synchronized void setModified(boolean value) {
		modified = value;
	}
}
