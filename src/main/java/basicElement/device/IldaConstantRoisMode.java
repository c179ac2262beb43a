/*
 * Builds a fixed ROI set once from the mode data and reports it to the scanning code as named
 * ROIs, camera-less positions and name tags. Nothing here depends on the status: the calibration
 * index is always 0 and there are no discriminant ids.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.roi.RoiData;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.ilda.ConstantRoisModeData;
import com.inscoper.utils.lang.Pair;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ILDA mode scanning the same named ROIs, in scanner units, whenever its channel is active. The
 * ROI names are its tags.
 */
public class IldaConstantRoisMode extends IldaMode {

	private final List<Pair<String, RoiData>> constantRois = new ArrayList<>();
	private final List<RoiCameraPosition> roiCameraList = new ArrayList<>();

	public IldaConstantRoisMode(String ildaDeviceName, ConstantRoisModeData data) {
		super(ildaDeviceName, data);
		for (Map.Entry<String, JSONObject> entry : data.getRois().entrySet()) {
			RoiData roi = RoiData.importRoi(entry.getValue());
			// Entries that RoiData.importRoi cannot read (null result) are skipped in both lists,
			// so the two lists keep the same length and order.
			if (roi != null) {
				constantRois.add(new Pair<>(entry.getKey(), roi));
				roiCameraList.add(new RoiCameraPosition(null, roi, null));
			}
		}
	}

	public Collection<Pair<String, RoiData>> getConstantRois() {
		return Collections.unmodifiableList(constantRois);
	}

	@Override
	public List<RoiCameraPosition> getRoiCameraList(Status status) {
		return roiCameraList;
	}

	@Override
	public int getCalibrationIndex(Camera camera, Status ds) {
		return 0;
	}

	@Override
	public Iterable<SubDeviceId> getDiscriminantIds() {
		return Collections.emptyList();
	}

	@Override
	protected Collection<String> getTags() {
		return constantRois.stream().map(Pair::getFirst).toList();
	}

	@Override
	protected int getDensityIndex() {
		// Fixed density index, which createShapeFunctions passes to the scanner as "DensityIndex".
		return 8;
	}
}
