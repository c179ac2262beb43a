package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import ij.IJ;
import ij.ImagePlus;

/**
 * Each image processed by an ImageJ command (a plugin or menu command) with its options, on a copy
 * of the image.
 */
public class ImageJPluginProcessor extends ImageDataProcessor {
	private final String command;
	private final String options;

	public ImageJPluginProcessor(String command, String options) {
		this.command = command;
		this.options = options;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImagePlus imagePlus = ImageJMacroProcessor.toImagePlus(image.getData());
		IJ.run(imagePlus, command, options);
		return ImageJMacroProcessor.fromImagePlus(imagePlus, image.getData());
	}
}
