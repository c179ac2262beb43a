package basicElement.device.calibration.frap;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FRAP calibrations per camera and discriminant state. They are loaded into the scanner at
 * indices 1..n (index 0 is the identity of the TIRF and illumination modes) each time the scanner
 * is initialised and whenever one changes.
 */
public class FrapCalibrationManager extends CalibrationManager<FrapCalibration> {

	private final String ildaDeviceName;

	public FrapCalibrationManager(Collection<SubDeviceId> discriminantDevices, String ildaDeviceName) {
		super(discriminantDevices, true);
		this.ildaDeviceName = ildaDeviceName;
		reloadCalibs();
		if (getCalibrations().isEmpty()) {
			storeIdentity();
		}
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(ildaDeviceName, this::sendCalibrations);
	}

	/**
	 * Nothing in the program calibrates FRAP yet, so with no calibration stored the identity
	 * (camera pixels are scanner units, no offset, binning 1) is stored for every camera and state.
	 */
	private void storeIdentity() {
		PointInt[][] grid = { { new PointInt(0, 0), new PointInt(0, 65535) }, { new PointInt(65535, 0), new PointInt(65535, 65535) } };
		try {
			JSONObject entry = new JSONObject().put("Uid", UUID.randomUUID().toString()).put("Discriminants", new JSONArray())
					.put("Calibration", new FrapCalibration(new LinearCalib(2, 2, grid, grid), new PointInt(0, 0), 1).toJson());
			getCalibFile().getAbsoluteFile().getParentFile().mkdirs();
			Files.writeString(getCalibFile().toPath(), new JSONObject().put("Calibrations", new JSONArray().put(entry)).toString(4));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		reloadCalibs();
	}

	/**
	 * Scanner index of the calibration; 0 (identity) when there is none.
	 */
	@Override
	public int getCalibIndex(Camera camera, Status status) {
		return super.getCalibIndex(camera, status) + 1;
	}

	@Override
	public void setCalibration(Camera camera, Status usedStatus, FrapCalibration calib, UUID uid) {
		super.setCalibration(camera, usedStatus, calib, uid);
		if (AllDevices.getInscoperDeviceManager().isInitialized()) {
			sendCalibrations();
		}
	}

	private void sendCalibrations() {
		try {
			List<SimpleImageParameters> params = new ArrayList<>();
			int idx = 1;
			for (FrapCalibration calib : getCalibrations()) {
				calib.getLinearCalib().setCalibIndex(idx++);
				params.add(new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, calib.getLinearCalib().getStatus()));
			}
			if (!params.isEmpty()) {
				ReceipeUtils.doReceipe("SetFrapCalibration", params, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public File getCalibFile() {
		return new File(Resources.FRAP_CALIB_DIR, "FrapCalibration_" + ildaDeviceName + ".json");
	}

	@Override
	public String getName() {
		return ildaDeviceName;
	}

	@Override
	protected FrapCalibration parseJson(JSONObject jsonObject, UUID uid) throws JSONException {
		return new FrapCalibration(jsonObject);
	}

	@Override
	protected JSONObject toJson(FrapCalibration calib) throws JSONException {
		return calib.toJson();
	}
}
