package controller.configuration.camera;

/**
 * Live of the LiveSR module (licensed option); created only when FeaturesManager makes it available.
 */
public class SnapAndLiveSRCtrl extends SnapAndLiveClassicCtrl {

	@Override
	public String getId() {
		return "LiveSR";
	}
}
