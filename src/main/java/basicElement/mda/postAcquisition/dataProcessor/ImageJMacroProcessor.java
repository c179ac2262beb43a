package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import ij.ImagePlus;
import ij.macro.Interpreter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import ij.process.ShortProcessor;

/**
 * Each image processed by an ImageJ macro, run in batch mode on a copy of the image.
 */
public class ImageJMacroProcessor extends ImageDataProcessor {
	private final String macro;

	public ImageJMacroProcessor(String macro) {
		this.macro = macro;
	}

	@Override
	protected ImageData process(MdaImage image) {
		ImagePlus res = new Interpreter().runBatchMacro(macro, toImagePlus(image.getData()));
		if (res == null) {
			throw new IllegalStateException("The macro gave no image");
		}
		return fromImagePlus(res, image.getData());
	}

	/** A copy of gray data, or of the mean of the channels of colour data. */
	static ImagePlus toImagePlus(ImageData data) {
		ImageProcessor processor;
		if (data.getPixelSize() == 1) {
			processor = new ByteProcessor(data.getWidth(), data.getHeight(), ((byte[]) data.getPixels()).clone());
		} else if (data.getPixelSize() == 2) {
			processor = new ShortProcessor(data.getWidth(), data.getHeight(), ((short[]) data.getPixels()).clone(), null);
		} else {
			processor = new ShortProcessor(data.getWidth(), data.getHeight());
			int[] values = data.getIntValues();
			for (int i = 0; i < values.length; i++) {
				processor.set(i, values[i]);
			}
		}
		return new ImagePlus("", processor);
	}

	/** The values of the image, rounded, in the pixel type of the source data (gray). */
	static ImageData fromImagePlus(ImagePlus image, ImageData src) {
		ImageProcessor processor = image.getProcessor();
		int[] values = new int[processor.getWidth() * processor.getHeight()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Math.round(processor.getf(i));
		}
		return GrayImageData.of(values, processor.getWidth(), processor.getHeight(), Math.min(src.getPixelSize(), 2), src.getBitDepth());
	}
}
