package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;

/**
 * Live of the SPARQ module (licensed option); created only when FeaturesManager makes it available.
 * Each frame is shown restored by SPARQ with the default parameters.
 */
public class SnapAndLiveBliqCtrl extends SnapAndLiveClassicCtrl {
	private final SparqDataProcessor2 processor = new SparqDataProcessor2(new SparqDataProcessorParameter());

	@Override
	protected SnapLiveElem createSnapLiveElem(Camera camera) {
		return new SnapLiveElem(camera) {
			@Override
			public MdaImage processImage(TaggedImage taggedImage) {
				MdaImage image = super.processImage(taggedImage);
				if (image != null) {
					image.setData(processor.createImage(null, image, image.getImageIndex(), null, true).getData());
				}
				return image;
			}
		};
	}

	@Override
	public String getId() {
		return "Sparq";
	}
}
