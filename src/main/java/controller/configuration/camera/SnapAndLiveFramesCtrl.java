package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.FrameReconstructionProcessor;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Live of a reconstruction from several frames: once FRAME_NUMBER frames are there, each new frame
 * is shown as the reconstruction of the last FRAME_NUMBER ones; before, as it came.
 */
public abstract class SnapAndLiveFramesCtrl extends SnapAndLiveClassicCtrl {
	public static final int FRAME_NUMBER = 10;

	protected abstract FrameReconstructionProcessor getProcessor();

	@Override
	protected SnapLiveElem createSnapLiveElem(Camera camera) {
		return new SnapLiveElem(camera) {
			private final LinkedList<MdaImage> frames = new LinkedList<>();

			@Override
			public MdaImage processImage(TaggedImage taggedImage) {
				MdaImage image = super.processImage(taggedImage);
				if (image != null) {
					frames.add(image);
					if (frames.size() > FRAME_NUMBER) {
						frames.removeFirst();
					}
					if (frames.size() == FRAME_NUMBER) {
						image.setData(getProcessor().reduce(new ArrayList<>(frames)));
					}
				}
				return image;
			}

			@Override
			public void startLive() {
				frames.clear();
				super.startLive();
			}
		};
	}
}
