package controller.configuration.camera;

/**
 * Live of the SPARQ module (licensed option); created only when FeaturesManager makes it available.
 */
public class SnapAndLiveBliqCtrl extends SnapAndLiveClassicCtrl {

	@Override
	public String getId() {
		return "Sparq";
	}
}
