package basicElement.mda.postAcquisition.dataProcessor;

/**
 * Native library of the Jetraw image compression. init loads it once; a missing library throws
 * UnsatisfiedLinkError to the caller.
 */
public class JetrawLibrary {
	private static boolean loaded = false;

	private JetrawLibrary() {
	}

	public static synchronized void init() {
		if (!loaded) {
			System.loadLibrary("jetraw");
			loaded = true;
		}
	}
}
