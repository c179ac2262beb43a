/*
 * Checks that AutofocusProcess scores each processed image with the function it was given and
 * keeps the parameters of the best-scoring one, compared by identity. reset must clear that choice
 * so that the next image becomes the best. board() builds 16-bit checkerboards whose contrast sets
 * the sharpness.
 */
package basicElement.mda.summary;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.inscoper.api.Status;

import org.junit.jupiter.api.Test;

class AutofocusProcessTest {
	/** A 16 x 16 checkerboard of the two levels (equal levels: a flat picture). */
	private static MdaImage board(int low, int high) {
		short[] pixels = new short[256];
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = (short) (((i % 16) + (i / 16)) % 2 == 0 ? low : high);
		return new MdaImageImpl(ImageData.create(pixels, 16, 16, 2, 16));
	}

	private static SimpleImageParameters plane() {
		return new SimpleImageParameters(ImageType.AUTOFOCUS, new ImageIndex(), 0, new Status());
	}

	@Test
	void theSharpestPlaneOfTheStackIsKept() {
		AutofocusProcess process = new AutofocusProcess(image -> ImageStatistic.sharpness(image.getData()));
		SimpleImageParameters soft = plane();
		SimpleImageParameters sharp = plane();
		process.processImage(soft, board(400, 600));
		// A step of 1000 beats the steps of 200 (400/600 and 800/1000) and the 0 of the flat
		// board. The sharp plane wins even though images arrive after it.
		process.processImage(sharp, board(0, 1000));
		process.processImage(plane(), board(500, 500));
		process.processImage(plane(), board(800, 1000));
		assertSame(sharp, process.getBestImageParameters());

		// After reset there is no best plane until an image is processed again.
		process.reset();
		assertNull(process.getBestImageParameters());
		process.processImage(soft, board(400, 600));
		assertSame(soft, process.getBestImageParameters());
	}
}
