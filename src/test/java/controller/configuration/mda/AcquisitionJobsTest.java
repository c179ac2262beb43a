package controller.configuration.mda;

import static main.application.TestProgram.fx;
import static main.application.TestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;
import basicElement.mda.summary.BackgroundStabilisationModifier;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.StabilisationAlgoType;
import basicElement.mda.summary.TimeSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.postAcquisition.ProcessingRun;

import java.util.List;

import javafx.scene.Node;

import main.application.TestProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.ionicons.Ionicons;

/** Acquire in the Acquisition tab runs the acquisition of the panes on the simulated controller. */
class AcquisitionJobsTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Y = new SubDeviceId("Stage", "Y");
	private static final SubDeviceId LAMP = new SubDeviceId("Lamp", "Intensity");

	static PositionObj position(double x, double y) {
		PositionObj position = new PositionObj();
		position.put(X, x);
		position.put(Y, y);
		return position;
	}

	@Test
	void acquireTakesTimePositionAndZImagesKeptForProcessing() throws Exception {
		TestProgram.start();
		MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
		Node view = fx(mda::getView);
		SubDeviceId z = DeviceUtils.getDefaultAxis().getFocusAxis();
		BackgroundStabilisationModifier bg = new BackgroundStabilisationModifier(List.of(new ChangePredicate(IndexType.position, 1)), null, null,
				StabilisationAlgoType.PHASE_CORRELATION, 1, 0.5);
		bg.setUsed(true);
		MdaImageCollection before = ProcessingRun.getLastDataSet();
		Object lamp = AllDevices.getDevice(LAMP).getValue();
		try {
			// a local value the zoom-lamp dependency does not give: each image gets the computed one
			fx(() -> AllDevices.getDevice(LAMP).setValue(77.0, false));
			fx(() -> {
				mda.getTime().update(new TimeSummary("T", 3, 1, 20000, true, false));
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(position(100, 200), position(-300, 50)), true));
				mda.getFocus().update(new FocusSummary("Z", 4, true, z, -2, 2, 2));
				mda.getBackgroundStabilisation().update(bg);
				ModifierJobsTest.button(view, Ionicons.ION_RECORD).fire();
			});
			waitFor(() -> ProcessingRun.getLastDataSet() != before);
			List<MdaImage> images = ProcessingRun.getLastDataSet().getImages();
			assertEquals(18, images.size());
			int i = 0;
			for (int t = 0; t < 3; t++) {
				for (int p = 0; p < 2; p++) {
					for (int f = 0; f < 3; f++) {
						MdaImage image = images.get(i++);
						assertEquals(new ImageIndex(0, t, p, f), image.getImageIndex());
						JSONObject devices = image.getTags().getJSONObject("Devices");
						assertEquals(p == 0 ? 100 : -300, devices.getJSONObject("Stage").getDouble("X"));
						assertEquals(-2 + 2 * f, devices.getJSONObject("Focus").getDouble("Z"));
						assertNotEquals(77.0, devices.getJSONObject("Lamp").getDouble("Intensity"));
					}
				}
			}
			waitFor(() -> TabSelecterCtrl.getPreAcqImgDisplayer().getImage() == images.get(17));
		} finally {
			ProcessingRun.setLastDataSet(before);
			fx(() -> AllDevices.getDevice(LAMP).setValue(lamp, false));
			bg.setUsed(false);
			fx(() -> {
				mda.getTime().update(new TimeSummary("T", 1, 1, 0, false, false));
				mda.getPositions().update(new MultiPositionsSummary("P", 2, List.of(), false));
				mda.getFocus().update(new FocusSummary("Z", 4, false, z, 0, 0, 1));
				mda.getBackgroundStabilisation().update(bg);
			});
		}
	}
}
