/*
 * Sends the FRAP scanner an identity calibration, in which each corner of the scanner's range maps
 * to itself, through the "SetFrapCalibration" recipe. init registers an init listener once per
 * device name, so the calibration is sent again each time that device initializes. It also sends
 * the calibration immediately when the device manager is already initialized.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.AllDevices;
import basicElement.device.FrapHereDevice;
import basicElement.device.calibration.frap.LinearCalib;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;

import com.inscoper.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IldaCalibrationIdentity {

	/**
	 * Device names that already have a listener, so repeated init calls do not stack listeners.
	 */
	private static final Set<String> DEVICES_INITIALIZED = new HashSet<>();
	
	public static void init(String ildaDeviceName){
		if(!DEVICES_INITIALIZED.contains(ildaDeviceName)){
			DEVICES_INITIALIZED.add(ildaDeviceName);
			AllDevices.getEventDeviceDispatcher().addDeviceInitListener(ildaDeviceName, () -> sendCalibrationCommands());
		}
		if(AllDevices.getInscoperDeviceManager().isInitialized()){
			sendCalibrationCommands();
		}
	}
	

	// Sends an identity calibration mapping the scanner range onto itself
	private static void sendCalibrationCommands(){
		// Indexed [x][y]: [0][*] holds min x, [1][*] max x, [*][0] min y and [*][1] max y. The
		// pixel grid and the real grid are filled identically, which makes the mapping the
		// identity.
		PointInt[][] pixPoints = new PointInt[2][2]; 
		PointInt[][] realPoints = new PointInt[2][2]; 
		FrapHereDevice scanner = AllDevices.getFrap().getFrapHereDevice();
		int scannerMinX = scanner.getMinX();
		int scannerMinY = scanner.getMinY();
		int scannerMaxX = scanner.getMaxX();
		int scannerMaxY = scanner.getMaxY();
		pixPoints[0][0] = new PointInt(scannerMinX, scannerMinY);
		pixPoints[1][0] = new PointInt(scannerMaxX, scannerMinY);
		pixPoints[0][1] = new PointInt(scannerMinX, scannerMaxY);
		pixPoints[1][1] = new PointInt(scannerMaxX, scannerMaxY);
		realPoints[0][0] = new PointInt(scannerMinX, scannerMinY);
		realPoints[1][0] = new PointInt(scannerMaxX, scannerMinY);
		realPoints[0][1] = new PointInt(scannerMinX, scannerMaxY);
		realPoints[1][1] = new PointInt(scannerMaxX, scannerMaxY);
		// A 2 by 2 grid of corner pairs, with the calibration index set to 0.
		LinearCalib calib = new LinearCalib(2, 2, pixPoints,realPoints);
		calib.setCalibIndex(0);
		try {
			List<SimpleImageParameters> params = new ArrayList<>();
			Status status = calib.getStatus();
			// The calibration status is sent as the parameter of a single no-image entry.
			SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.NO_IMAGE,new ImageIndex(), 0, status);
			params.add(imgParam);
			ReceipeUtils.doReceipe("SetFrapCalibration", params, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
