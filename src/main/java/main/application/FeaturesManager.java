package main.application;

/**
 * Tells whether the optional modules are licensed. No licence exists here: every option answers
 * unavailable.
 */
public class FeaturesManager {
	private static final FeaturesManager instance = new FeaturesManager();

	public static FeaturesManager get() {
		return instance;
	}

	public boolean isTilingAvailable() {
		return false;
	}

	public boolean isRatiometricAvailable() {
		return false;
	}

	public boolean isFastFlimAvailable() {
		return false;
	}

	public boolean isLiveSRAvailable() {
		return false;
	}

	public boolean isPcoFlimAvailable() {
		return false;
	}

	public boolean isRimAvailable() {
		return false;
	}

	public boolean isSparqAvailable() {
		return false;
	}

	public boolean isJetrawAvailable() {
		return false;
	}
}
