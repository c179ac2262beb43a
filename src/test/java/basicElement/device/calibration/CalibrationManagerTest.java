package basicElement.device.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import basicElement.newReceipe.SequenceNumberManager;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationManagerTest {

	private static final SubDeviceId OBJECTIVE = new SubDeviceId("Nosepiece", "Objective");

	@TempDir
	Path dir;

	private JsonCalibrationManager createManager() {
		JsonCalibrationManager manager = new JsonCalibrationManager(List.of(OBJECTIVE), false) {
			@Override
			public File getCalibFile() {
				return dir.resolve("sub/calib.json").toFile();
			}

			@Override
			public String getName() {
				return "test";
			}
		};
		manager.reloadCalibs();
		return manager;
	}

	private static Status status(Object objective) throws Exception {
		Status status = new Status();
		status.addParam(OBJECTIVE, objective);
		return status;
	}

	@Test
	void calibrationsAreStoredPerDiscriminantStateAndReloaded() throws Exception {
		JsonCalibrationManager manager = createManager();
		manager.setCalibration(null, status(1.0), new JSONObject().put("v", "one"), null);
		manager.setCalibration(null, status(2.0), new JSONObject().put("v", "two"), null);
		manager.setCalibration(null, status(2.0), new JSONObject().put("v", "two bis"), null);
		CalibrationStaticParameters staticParameters = new CalibrationStaticParameters();
		staticParameters.setStaticParameter("Gain", 0.5);
		staticParameters.setStaticParameter("Offset", 0.0);
		manager.setStaticParameters(staticParameters);
		manager.saveCalibs();

		JsonCalibrationManager reloaded = createManager();
		assertEquals("one", reloaded.getCalibration(null, status(1)).getString("v"));
		assertEquals("two bis", reloaded.getCalibration(null, status(2.0)).getString("v"));
		assertNull(reloaded.getCalibration(null, status(3.0)));
		assertEquals(2, reloaded.getCalibrations().size());
		assertEquals(0.5, reloaded.getStaticParameters().getStaticParameters().get("Gain"));
		assertEquals(0.0, reloaded.getStaticParameters().getStaticParameters().get("Offset"));
	}

	@Test
	void sequenceNumbersAreStablePerRecipe() {
		SequenceNumberManager manager = new SequenceNumberManager();
		SequenceNumberManager.SequenceNum snap = manager.getSequenceNumObj("Snap");
		assertEquals(snap, manager.getSequenceNumObj("Snap"));
		assertEquals(snap.getNum(0), snap.getNum());
		int live = manager.getSequenceNum("Live");
		assertFalse(live >= snap.getNum() && live <= snap.getNum(999));
	}
}
