package controller.configuration.camera;

/**
 * Live of the RIM module (licensed option); created only when FeaturesManager makes it available.
 */
public class SnapAndLiveRimCtrl extends SnapAndLiveClassicCtrl {

	@Override
	public String getId() {
		return "Rim";
	}
}
