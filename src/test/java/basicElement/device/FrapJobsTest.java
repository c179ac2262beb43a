package basicElement.device;

import static main.application.TestProgram.controllerValue;
import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.fxElement.joystick.FrapJoystick;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;
import basicElement.roi.RoiDataEllipse;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataPolygon;

import com.inscoper.api.Bridge;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.configuration.camera.FrapFireCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.scene.control.Button;

import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** FRAP and ILDA scanning on the simulated controller, through the running program. */
class FrapJobsTest {
	private static final SubDeviceId MODE = new SubDeviceId("Ilda", "Mode");
	private static FrapScannerDevice frap;

	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
		frap = AllDevices.getFrap();
	}

	/** The sequence the controller holds for the recipe (the simulated controller keeps the last one loaded). */
	private static Object sequence(String recipe) throws Exception {
		Field sequences = Bridge.class.getDeclaredField("sequences");
		sequences.setAccessible(true);
		return ((Map<?, ?>) sequences.get(InscoperDeviceManagerV2.getBridge())).get(ReceipeUtils.getSequenceNumManager().getSequenceNum(recipe));
	}

	@SuppressWarnings("unchecked")
	private static List<Status> statuses(Object sequence) throws Exception {
		Field statuses = sequence.getClass().getDeclaredField("statuses");
		statuses.setAccessible(true);
		return (List<Status>) statuses.get(sequence);
	}

	private static Object call(Status status, String function) throws Exception {
		return status.containsParam(new SubDeviceId("Ilda", function)) ? status.getValue(new SubDeviceId("Ilda", function)) : null;
	}

	private static Object waitNewSequence(String recipe, Object previous) throws Exception {
		waitFor(() -> {
			try {
				return sequence(recipe) != previous;
			} catch (Exception e) {
				return false;
			}
		});
		return sequence(recipe);
	}

	/** The first status of the last continuous scan started, once it is the scan with the mode's tag or value. */
	private static Status waitScan(String tag) throws Exception {
		waitFor(() -> {
			try {
				return sequence("StartContinuousFrap") != null && (statuses(sequence("StartContinuousFrap")).get(0).getTags().contains(tag)
						|| tag.equals(statuses(sequence("StartContinuousFrap")).get(0).getValue(MODE)));
			} catch (Exception e) {
				return false;
			}
		});
		return statuses(sequence("StartContinuousFrap")).get(0);
	}

	@Test
	void fireLoadsEachRoiOfTheCurrentCameraWithItsCalibration() throws Exception {
		RoiDataPolygon polygon = new RoiDataPolygon();
		polygon.addRealPoint(new PointDouble(10, 10));
		polygon.addRealPoint(new PointDouble(20, 30));
		ImageDisplayerBaseCtrl preview = TabSelecterCtrl.getPreAcqImgDisplayer();
		fx(() -> preview.updateRoi(List.of(new RoiCameraPosition("Camera1", new RoiDataPoint(100, 50), null), new RoiCameraPosition("Camera1", polygon, null)), null, null));
		int calib = frap.getFrap().getCalibManager().getCalibIndex(AllDevices.getCamera("Camera1"), null);
		Object before = sequence("FireOnClick");
		fx(() -> {
			FrapFireCtrl.fireCurrentRois();
			return null;
		});
		List<Status> fired = statuses(waitNewSequence("FireOnClick", before));
		fx(preview::removeAllRois);

		assertEquals(3, fired.size());
		for (Status status : fired.subList(0, 2)) {
			assertTrue(status.getTags().containsAll(List.of("Camera1", "ILDA", "FRAP", "FireOnClick", "ILDA_START")), status.getTags().toString());
			assertEquals(1, status.getTags().stream().filter("Camera1"::equals).count());
		}
		int roi = (Integer) ((List<Map<Integer, Object>>) call(fired.get(0), "AddRoi")).get(0).get(0);
		assertEquals(List.of(Map.of(0, roi, 1, 100, 2, 50, 3, calib)), call(fired.get(0), "Point"));
		assertEquals(null, call(fired.get(0), "AddPointToPointListRoi"));
		roi = (Integer) ((List<Map<Integer, Object>>) call(fired.get(1), "AddRoi")).get(0).get(0);
		assertEquals(List.of(Map.of(0, roi, 1, 10, 2, 10), Map.of(0, roi, 1, 20, 2, 30)), call(fired.get(1), "AddPointToPointListRoi"));
		assertEquals(List.of(Map.of(0, roi, 1, calib)), call(fired.get(1), "AddPointListToRoi"));
		assertEquals(null, call(fired.get(1), "Point"));
		assertTrue(fired.get(2).getTags().contains("BackUp"));
	}

	@Test
	void continuousScanFollowsTheModeWhileImaging() throws Exception {
		Device mode = AllDevices.getDevice(MODE);
		Device duration = AllDevices.getDevice(new SubDeviceId("Ilda", "DurationExpected"));
		fx(() -> duration.setValue(5.0, false));
		frap.setRois(List.of(new RoiCameraPosition("Camera1", new RoiDataPoint(7, 8), null)));
		AllDevices.getDeviceImagingManager().setImaging(true);
		try {
			fx(() -> mode.setValue("FRAP"));
			Status scan = waitScan("FRAP");
			assertEquals(7, ((List<Map<Integer, Object>>) call(scan, "Point")).get(0).get(1));
			waitFor(() -> Objects.equals(controllerValue(duration.getIdentifier()), duration.getValue()));

			fx(() -> mode.setValue("Illumination"));
			scan = waitScan("Ilda_Illumination");
			assertEquals(Map.of(0, ((List<Map<Integer, Object>>) call(scan, "AddRoi")).get(0).get(0), 1, 30000, 2, 30000, 3, 0),
					((List<Map<Integer, Object>>) call(scan, "Point")).get(0));

			// No TIRF calibration is stored, so the TIRF scan runs without ROI.
			fx(() -> mode.setValue("TIRF"));
			waitScan("TIRF");
		} finally {
			Object stop = sequence("StopContinuousFrap");
			AllDevices.getDeviceImagingManager().setImaging(false);
			waitNewSequence("StopContinuousFrap", stop);
			fx(() -> mode.setValue("Off"));
			frap.setRois(List.of());
		}
	}

	@Test
	void frapHereJoystickMovesThePointWithinRangeInvertedAsConfigured() throws Exception {
		FrapHereDevice here = frap.getFrapHereDevice();
		PointInt start = here.getValue();
		assertTrue(here.isYInversed());
		assertFalse(here.isXInversed());
		FrapJoystick joystick = fx(() -> new FrapJoystick(here));
		fx(() -> here.setValue(new PointInt(100, 150)));
		fx(() -> ((Button) joystick.lookup(".xyJoystickDown.arrow1")).fire());
		assertEquals(new PointInt(100, 50), here.getValue());
		fx(() -> ((Button) joystick.lookup(".xyJoystickDown.arrow1")).fire());
		assertEquals(new PointInt(100, 0), here.getValue());
		fx(() -> here.setValue(new PointInt(65000, 0)));
		fx(() -> ((Button) joystick.lookup(".xyJoystickRight.arrow2")).fire());
		assertEquals(new PointInt(65535, 0), here.getValue());
		// the point reaches the controller as the ILDA "FrapHere" function
		waitFor(() -> List.of(Map.of(0, 65535, 1, 0)).equals(controllerValue(new SubDeviceId("Ilda", "FrapHere"))));
		fx(() -> here.setValue(start));
	}

	@Test
	void roisBecomeScannerFunctionsAndIndexesAreReused() throws Exception {
		IldaFrapMode mode = frap.getFrap();
		int distance = mode.getInterpointDistanceValue();
		int calib = mode.getCalibrationIndex(null, new Status());
		Status status = AllDevices.getLocalDevicesStatus();
		List<RoiFrapFunction> ellipse = new RoiFrapParametersGeneratorSimple(status, null, mode,
				new RoiDataEllipse(new PointDouble(30, 40), new PointDouble(10, 20))).generateRoiFctList().getFrapFunctions(7);
		assertEquals("[InterpolationSize[(roiIndex, 7), (value, " + distance + ")], DensityIndex[(roiIndex, 7), (value, 1)], "
				+ "EllipseFull[(roiIndex, 7), (x, 10), (y, 20), (width, 20), (height, 20), (calibIndex, " + calib + ")]]", ellipse.toString());
		RoiDataPolygon polygon = new RoiDataPolygon();
		polygon.addRealPoint(new PointDouble(1, 2));
		polygon.addRealPoint(new PointDouble(3, 4));
		assertEquals("[AddPointToPointListRoi[(roiIndex, 2), (x, 1), (y, 2)], AddPointToPointListRoi[(roiIndex, 2), (x, 3), (y, 4)], "
				+ "AddPointListToRoi[(roiIndex, 2), (calibIndex, " + calib + ")]]",
				new RoiFrapParametersGeneratorSimple(status, null, mode, polygon).generateRoiFctList().getFrapFunctions(2).subList(2, 5).toString());
		assertEquals("[DensityIndex[(roiIndex, 1), (value, 4)], Point[(roiIndex, 1), (x, 30000), (y, 30000), (calibIndex, 0)]]",
				frap.getIllumination().getRoiParamGenerator(new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status)).get(0)
						.generateRoiFctList().getFrapFunctions(1).subList(1, 3).toString());

		IntegerPool pool = new IntegerPool(1);
		assertEquals(List.of(1, 2, 3), List.of(pool.get(), pool.get(), pool.get()));
		pool.free(2);
		pool.free(10);
		assertEquals(List.of(2, 4, 5), List.of(pool.get(), pool.get(), pool.get()));
	}
}
