/*
 * Builds synthetic FLIM phase frames from known lifetimes, using a 40 MHz modulation, a phase
 * delay and a demodulation factor, plus small time series. These run through FLIM, PCO FLIM,
 * phasor split, SPARQ, RIM and Jetraw processors, with calibration managers filled in code. The
 * tests check lifetimes, intensities, indexes, tags, and the errors raised when a calibration is
 * missing. The gate test checks that none of these processors is listed as available and that only
 * the default snap-live exists. The test program is started once for the whole class.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.device.calibration.jetraw.JetrawCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.summary.MdaSummary;

import com.inscoper.config.iis.FlimData;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ProcessingRun;

import java.util.ArrayList;
import java.util.List;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;

/** The option-gated processors, entered behind the licence gate, on data sets made for them. */
class OptionProcessorsTest {
	/**
	 * Roughly 0.2513 rad/ns, so ωτ for a 2.5 ns lifetime is about 0.628.
	 */
	private static final double OMEGA = 2 * Math.PI * 40e-3; // 40 MHz, in rad/ns
	/**
	 * The instrument's distortion: the delay is added to every pixel's phase and the demodulation
	 * multiplies its modulation. reference() carries both, so a processor can remove them.
	 */
	private static final double PHASE_DELAY = 0.3;
	private static final double DEMODULATION = 0.8;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
	}

	/** Frames over time of 16-bit images of one row, from Camera1. */
	private static MdaImageCollection frames(int[]... frames) {
		// The summary's time dimension gets as many points as there are frames. Each frame becomes
		// a one-row image with 2 bytes per pixel at 16 bits, at time index t.
		MdaSummary summary = new MdaSummary(true);
		summary.getTime().setImageNumber(frames.length);
		summary.getTime().setUsed(true);
		summary.refreshSortedList();
		List<MdaImage> images = new ArrayList<>();
		for (int t = 0; t < frames.length; t++) {
			MdaImageImpl image = new MdaImageImpl(GrayImageData.of(frames[t], frames[t].length, 1, 2, 16));
			image.setIndex(new ImageIndex(0, t, 0, 0));
			MMTags.setCamera(image.getTags(), "Camera1");
			images.add(image);
		}
		return new MdaImageCollection(summary, images);
	}

	/** Four phase frames of pixels of these lifetimes (ns), intensity 10000 over the dark level, through the instrument's delay and demodulation. */
	private static MdaImageCollection flimFrames(int dark, double... lifetimes) {
		// Frame k is dark + 10000(1 + m·cos(kπ/2 − atan ωτ − delay)). The four cosines, a quarter
		// turn apart, sum to zero, so the mean of the frames is dark + 10000. For 2.5 ns, m = 0.8
		// / √1.395 ≈ 0.677.
		int[][] res = new int[4][lifetimes.length];
		for (int k = 0; k < 4; k++)
			for (int p = 0; p < lifetimes.length; p++) {
				double wt = OMEGA * lifetimes[p];
				double m = DEMODULATION / Math.sqrt(1 + wt * wt);
				res[k][p] = (int) Math.round(dark + 10000 * (1 + m * Math.cos(Math.PI / 2 * k - Math.atan(wt) - PHASE_DELAY)));
			}
		return frames(res);
	}

	/** The reference of a 1 ns lifetime as the instrument measures it. */
	private static JSONObject reference() {
		// For 1 ns, the phase is atan(0.2513) + 0.3 ≈ 0.546 rad and the modulation is 0.8 / √1.063
		// ≈ 0.776.
		return new JSONObject().put("Frequency", 40).put("Lifetime", 1).put("Phase", Math.atan(OMEGA) + PHASE_DELAY)
				.put("Modulation", DEMODULATION / Math.sqrt(1 + OMEGA * OMEGA));
	}

	/** A circle of radius 0.05 around the measured phasor of the lifetime. */
	private static String phasor(double lifetime) {
		// The point is (m cos φ, m sin φ) with φ = atan ωτ + delay, which is the phasor as
		// measured before any calibration; the third number is the radius.
		double wt = OMEGA * lifetime;
		double m = DEMODULATION / Math.sqrt(1 + wt * wt);
		return "[" + m * Math.cos(Math.atan(wt) + PHASE_DELAY) + ", " + m * Math.sin(Math.atan(wt) + PHASE_DELAY) + ", 0.05]";
	}

	private static int[] pixels(MdaImage image) {
		return image.getData().getIntValues();
	}

	/**
	 * Expects three sibling images, and checks the second and third against the lifetimes in
	 * picoseconds to within 15, so 2.5 ns is expected as 2500.
	 */
	private static void assertLifetimes(MdaImage flim, int... ps) {
		assertEquals(3, flim.getSiblingImages().size());
		for (int i = 1; i < 3; i++)
			for (int p = 0; p < ps.length; p++)
				assertEquals(ps[p], pixels(flim.getSiblingImages().get(i))[p], 15);
	}

	private static MdaImageCollection run(DataProcessorType type, String params, MdaImageCollection src) {
		DataProcessorGenerator<?> generator = type.getDataProcessorGenerator();
		if (params != null)
			generator.setParams(new JSONObject(params));
		return ProcessingRun.apply(generator.generate(), src);
	}

	@Test
	void gateOffersNoneOfTheOptions() {
		List<DataProcessorType> available = DataProcessorType.getAvailableType();
		for (DataProcessorType type : List.of(DataProcessorType.SIMPLE_TILING, DataProcessorType.STITCH_TILING, DataProcessorType.CHANNEL_RATIO,
				DataProcessorType.FLIM, DataProcessorType.LIVE_SR, DataProcessorType.PCO_FLIM, DataProcessorType.PCO_FLIM_REF, DataProcessorType.FAST_RIM,
				DataProcessorType.LIVE_DRIM, DataProcessorType.SPARQ2, DataProcessorType.SPARQ_AVERAGE, DataProcessorType.JETRAW_PREPARATION))
			assertFalse(available.contains(type), type.name());
		assertEquals(List.of(SnapAndLiveCtrl.getDefaultSnapLive()), SnapAndLiveCtrl.getSnapLiveList());
	}

	@Test
	void flimKindsGiveTheKnownLifetimes() {
		// The FLIM data is built from empty JSON and the 1 ns reference is its only calibration.
		// The four frames collapse to one time point of intensity 10000.
		FlimCalibrationManager flim = new FlimCalibrationManager(new FlimData(new JSONObject()));
		flim.setCalibration(null, null, reference(), null);
		MdaImageCollection fast = ProcessingRun.apply(new FlimProcessor(4, flim), flimFrames(0, 2.5, 0.5));
		assertEquals(1, fast.getImages().size());
		assertEquals(1, fast.getSummary().getTime().getImageNumber());
		assertArrayEquals(new int[] { 10000, 10000 }, pixels(fast.getImages().get(0)));
		assertLifetimes(fast.getImages().get(0), 2500, 500);
		// With no calibration manager, the processor fails with IllegalStateException instead of
		// producing lifetimes.
		assertThrows(IllegalStateException.class, () -> ProcessingRun.apply(new FlimProcessor(4, null), flimFrames(0, 2.5)));

		// PCO: the reference sample sets the referencing, which the sample then uses; the dark field is removed
		PcoFlimReferencingCalibrationManager referencing = new PcoFlimReferencingCalibrationManager(List.of());
		PcoFlimDarkFieldCalibrationManager darkField = new PcoFlimDarkFieldCalibrationManager(List.of());
		darkField.setCalibration(null, null, new JSONObject().put("DarkLevel", 100), null);
		// Referencing fails until a frequency and lifetime are given. With them, the 1 ns sample
		// reads as 1000 ps and the stored phase lies within 0.01 of the true reference phase. The
		// dark level of 100 matches the frames' offset, so the sample's intensity comes back as
		// 10000.
		assertThrows(IllegalStateException.class, () -> ProcessingRun.apply(new PcoFlimRefDataProcessor(referencing, darkField), flimFrames(100, 1)));
		referencing.setCalibration(null, null, new JSONObject().put("Frequency", 40).put("Lifetime", 1), null);
		assertLifetimes(ProcessingRun.apply(new PcoFlimRefDataProcessor(referencing, darkField), flimFrames(100, 1)).getImages().get(0), 1000);
		assertEquals(reference().getDouble("Phase"), referencing.getCalibration(null, null).getDouble("Phase"), 1e-2);
		MdaImage sample = ProcessingRun.apply(new PcoFlimDataProcessor(referencing, darkField), flimFrames(100, 2.5, 4)).getImages().get(0);
		assertArrayEquals(new int[] { 10000, 10000 }, pixels(sample));
		assertLifetimes(sample, 2500, 4000);

		// phasor split: each region keeps the intensity of the pixels whose phasor is in it (no FLIM calibration: as measured)
		MdaImage split = run(DataProcessorType.PHASOR_PLOT_SPLIT, "{\"PhaseNumber\": 4, \"Regions\": [" + phasor(2.5) + ", " + phasor(0.5) + "]}",
				flimFrames(0, 2.5, 0.5)).getImages().get(0);
		assertArrayEquals(new int[] { 10000, 0 }, pixels(split));
		assertArrayEquals(new int[] { 0, 10000 }, pixels(split.getSiblingImages().get(1)));
	}

	private static List<ImageIndex> indexes(MdaImageCollection images) {
		return images.getImages().stream().map(MdaImage::getImageIndex).toList();
	}

	@Test
	void sparqRimAndJetrawHandOnTheirImages() {
		// The two frames are averaged per pixel: (10 + 30) / 2 = 20, and 100 stays 100.
		MdaImageCollection two = frames(new int[] { 10, 100, 100 }, new int[] { 30, 100, 100 });
		assertArrayEquals(new int[] { 20, 100, 100 }, pixels(run(DataProcessorType.SPARQ_AVERAGE, null, two).getImages().get(0)));

		// the frames of the time series give one image at the first time point, in the frames' size and pixel type
		MdaImageCollection rim = run(DataProcessorType.FAST_RIM, null, two);
		assertEquals(1, rim.getSummary().getTime().getImageNumber());
		assertEquals(List.of(new ImageIndex(0, 0, 0, 0)), indexes(rim));
		assertEquals(3, rim.getImages().get(0).getData().getWidth());
		assertEquals(2, rim.getImages().get(0).getData().getPixelSize());

		// each image restored in turn, keeping its index and tags
		MdaImageCollection restored = run(DataProcessorType.SPARQ2, "{\"nGuardband\": 0, \"waveletGaussiansRatio\": 0.5, \"targetThickness\": 2, \"nCorrect\": 1, "
				+ "\"cameraGain\": 2, \"readoutNoise\": 10, \"fScaleFactor\": 0}", two);
		assertEquals(indexes(two), indexes(restored));
		assertEquals("Camera1", MMTags.getCamera(restored.getImages().get(1).getTags()));

		// Jetraw needs the identifier of the image's camera
		JetrawCalibrationManager jetraw = new JetrawCalibrationManager(List.of());
		MdaImageCollection raw = frames(new int[] { 0, 1000 });
		assertThrows(IllegalStateException.class, () -> ProcessingRun.apply(new JetrawPreparationProcessor(jetraw), raw));
		jetraw.setCalibration(null, null, new JSONObject().put("Identifier", "Camera1:1"), null);
		assertEquals(2, MMTags.getWidth(ProcessingRun.apply(new JetrawPreparationProcessor(jetraw), raw).getImages().get(0).getTags()));
	}
}
