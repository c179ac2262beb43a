/*
 * Holds shared helpers: one-row 8-bit images, a focus-by-time stack, pixel reading, and applying a
 * processor type with optional JSON parameters. Another test class reuses the first three. One
 * test runs dimension filtering, a mean filter, a standard deviation over focus, two shading
 * corrections fed by reference TIFFs, and three spectrograph processors. It checks their pixel
 * values, indexes and summaries.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.AllDevices;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MdaSummary;

import com.inscoper.api.SubDeviceId;

import controller.postAcquisition.ProcessingRun;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;

/** The processors on data sets made for them, and the rules they rest on. */
public class ProcessorsTest {

	/** A gray 8-bit image of one row, from Camera1. */
	public static MdaImage image(ImageIndex index, int... values) {
		// The width is the number of values, with height 1, 1 byte and 8 bits. The image is tagged
		// as coming from Camera1.
		MdaImageImpl image = new MdaImageImpl(GrayImageData.of(values, values.length, 1, 1, 8));
		image.setIndex(index);
		MMTags.setCamera(image.getTags(), "Camera1");
		return image;
	}

	/** 3 focus planes x 2 time points 500 apart; pixel 0 = 10 focus + time, pixel 1 = 100 - 20 focus + time. */
	public static MdaImageCollection zStack() {
		MdaSummary summary = new MdaSummary(true);
		summary.getTime().setImageNumber(2);
		summary.getTime().setUsed(true);
		summary.getTime().setInterval(500);
		summary.setFocus(new FocusSummary("Focus", 2, true, new SubDeviceId("Focus", "Z"), 0, 2, 1));
		summary.refreshSortedList();
		List<MdaImage> images = new ArrayList<>();
		// Images are added by time, then by focus, at index (0, t, 0, f). The image at f = 2, t =
		// 1 holds 21 and 61.
		for (int t = 0; t < 2; t++)
			for (int f = 0; f < 3; f++)
				images.add(image(new ImageIndex(0, t, 0, f), 10 * f + t, 100 - 20 * f + t));
		return new MdaImageCollection(summary, images);
	}

	public static int[] pixels(MdaImage image) {
		return image.getData().getIntValues();
	}

	private static MdaImageCollection apply(DataProcessorType type, String params, MdaImageCollection src) {
		DataProcessorGenerator<?> generator = type.getDataProcessorGenerator();
		if (params != null)
			generator.setParams(new JSONObject(params));
		return ProcessingRun.apply(generator.generate(), src);
	}

	@Test
	void dimensionFilterFilterShadingDeviationAndSpectroGiveTheirImages() throws Exception {
		// Keeping only time 1 leaves the three focus planes. They keep the 500 timestamp but are
		// renumbered to time 0, and the last one, f = 2, still holds 21 and 61.
		MdaImageCollection filtered = apply(DataProcessorType.DIMENSION_FILTER, "{\"Dimension\": \"time\", \"Indexes\": [1]}", zStack());
		assertEquals(3, filtered.getImages().size());
		assertEquals(1, filtered.getSummary().getTime().getImageNumber());
		assertEquals(500, filtered.getSummary().getTime().getTimestamp(0));
		assertEquals(new ImageIndex(0, 0, 0, 2), filtered.getImages().get(2).getImageIndex());
		assertArrayEquals(new int[] { 21, 61 }, pixels(filtered.getImages().get(2)));

		MdaImageCollection one = new MdaImageCollection(new MdaSummary(true), List.of(image(new ImageIndex(), 0, 30, 60)));
		// The edges repeat their border pixel: (0+0+30)/3 = 10 and (30+60+60)/3 = 50.
		assertArrayEquals(new int[] { 10, 30, 50 }, pixels(apply(DataProcessorType.FILTER, "{\"Filter\": \"MEAN\", \"Radius\": 1}", one).getImages().get(0)));

		// At time 0, pixel 0 runs 0, 10, 20 over focus and pixel 1 runs 100, 80, 60. Dividing by 3
		// gives √(200/3) ≈ 8.2 and √(800/3) ≈ 16.3, which come out as 8 and 16.
		MdaImageCollection deviation = apply(DataProcessorType.STANDARD_DEVIATION_ON_FLY, "{\"Dimension\": \"focus\"}", zStack());
		assertArrayEquals(new int[] { 8, 16 }, pixels(deviation.getImages().get(0)));

		// flat-field references given to the shading correction manager, taken back from its file afterwards
		TestProgram.start();
		ShadingCorrectionManager manager = AllDevices.getShadingCorrectionManager();
		File dir = Files.createTempDirectory("shading").toFile();
		// Against a flat of (100, 50) and a dark of (10, 10), the raw (55, 30) gives
		// (55−10)/(100−10) = (30−10)/(50−10) = 0.5, so the first correction must even both pixels
		// to one value.
		File flat = writeReference(new File(dir, "flat.tif"), 100, 50);
		File dark = writeReference(new File(dir, "dark.tif"), 10, 10);
		manager.setCalibration(null, null, new JSONObject().put("Flat", flat.getPath()).put("Dark", dark.getPath()), null);
		try {
			MdaImageCollection raw = new MdaImageCollection(new MdaSummary(true), List.of(image(new ImageIndex(), 55, 30)));
			assertArrayEquals(new int[] { 33, 33 }, pixels(apply(DataProcessorType.SHADING_CORRECTION, null, raw).getImages().get(0)));
			assertArrayEquals(new int[] { 41, 45 }, pixels(apply(DataProcessorType.SHADING_CORRECTION2, null, raw).getImages().get(0)));
		} finally {
			// Calls reloadCalibs, declared two classes up, through reflection, so the manager
			// drops the temporary references even when an assertion failed.
			Method reload = manager.getClass().getSuperclass().getSuperclass().getDeclaredMethod("reloadCalibs");
			reload.setAccessible(true);
			reload.invoke(manager);
		}

		// the configured spectrograph: column x is 400 + 10 x nm
		int[] spectrum = new int[30];
		for (int x = 0; x < 30; x++)
			spectrum[x] = x;
		MdaImageCollection spectral = new MdaImageCollection(new MdaSummary(true), List.of(image(new ImageIndex(), spectrum)));
		// Column x is 400 + 10x nm, so [400, 500] covers columns 0 to 10 inclusive (11 values) and
		// [600, 700] covers only 20 to 29, since the row ends at 690 nm. The integral from 400 to
		// 420 sums columns 0 to 2, giving 3. The export tags column 29 with 690 and keeps the
		// pixels.
		MdaImage bands = apply(DataProcessorType.CONFOCAL_SPECTRO, "{\"Bands\": [[400, 500], [500, 600], [600, 700]]}", spectral).getImages().get(0);
		assertEquals(3, bands.getSiblingImages().size());
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, pixels(bands));
		assertArrayEquals(new int[] { 20, 21, 22, 23, 24, 25, 26, 27, 28, 29 }, pixels(bands.getSiblingImages().get(2)));
		assertArrayEquals(new int[] { 3 }, pixels(apply(DataProcessorType.CONFOCAL_SPECTRO_INTEGRAL, "{\"Min\": 400, \"Max\": 420}", spectral).getImages().get(0)));
		MdaImage exported = apply(DataProcessorType.SPECTROGRAPHE_EXPORT, null, spectral).getImages().get(0);
		assertEquals(690, exported.getTags().getJSONArray("Wavelengths").getDouble(29));
		assertArrayEquals(spectrum, pixels(exported));
	}

	/**
	 * Writes the values as a one-row 8-bit gray TIFF through ImageIO, to be given to the shading
	 * manager as a path.
	 */
	private static File writeReference(File file, int... values) throws Exception {
		BufferedImage image = new BufferedImage(values.length, 1, BufferedImage.TYPE_BYTE_GRAY);
		image.getRaster().setPixels(0, 0, values.length, 1, values);
		ImageIO.write(image, "tiff", file);
		return file;
	}
}
