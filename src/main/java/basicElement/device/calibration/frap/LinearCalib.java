package basicElement.device.calibration.frap;

import basicElement.device.AllDevices;
import basicElement.device.RoiFrapFunction;
import basicElement.roi.PointInt;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera-to-scanner mapping given by a nx by ny grid of matching points, indexed [x][y]: pix are
 * the camera pixel positions and real the scanner positions. The scanner interpolates between
 * them; getStatus gives the commands loading the grid under the calibration index.
 */
public class LinearCalib {

	/**
	 * ILDA function called once per grid point.
	 */
	public static final String FUNCTION = "FrapCalibration";

	private final int nx;
	private final int ny;
	private final PointInt[][] pix;
	private final PointInt[][] real;
	private int calibIndex = 0;

	public LinearCalib(int nx, int ny, PointInt[][] pix, PointInt[][] real) {
		this.nx = nx;
		this.ny = ny;
		this.pix = pix;
		this.real = real;
	}

	public LinearCalib(JSONObject json) throws JSONException {
		this(json.getInt("Nx"), json.getInt("Ny"), new PointInt[json.getInt("Nx")][json.getInt("Ny")], new PointInt[json.getInt("Nx")][json.getInt("Ny")]);
		JSONArray pixJson = json.getJSONArray("Pix");
		JSONArray realJson = json.getJSONArray("Real");
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				pix[i][j] = toPoint(pixJson.getJSONArray(i * ny + j));
				real[i][j] = toPoint(realJson.getJSONArray(i * ny + j));
			}
		}
	}

	private static PointInt toPoint(JSONArray json) throws JSONException {
		return new PointInt(json.getInt(0), json.getInt(1));
	}

	public JSONObject toJson() throws JSONException {
		JSONArray pixJson = new JSONArray();
		JSONArray realJson = new JSONArray();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				pixJson.put(new JSONArray().put(pix[i][j].getX()).put(pix[i][j].getY()));
				realJson.put(new JSONArray().put(real[i][j].getX()).put(real[i][j].getY()));
			}
		}
		JSONObject json = new JSONObject();
		json.put("Nx", nx);
		json.put("Ny", ny);
		json.put("Pix", pixJson);
		json.put("Real", realJson);
		return json;
	}

	public void setCalibIndex(int calibIndex) {
		this.calibIndex = calibIndex;
	}

	public int getCalibIndex() {
		return calibIndex;
	}

	/**
	 * One call of the scanner's calibration function per grid point.
	 */
	public Status getStatus() throws InscoperException {
		Status status = new Status();
		Map<SubDeviceId, Integer> paramIndex = new HashMap<>();
		for (int i = 0; i < nx; i++) {
			for (int j = 0; j < ny; j++) {
				RoiFrapFunction fct = new RoiFrapFunction(FUNCTION, 9);
				fct.add("calibIndex", calibIndex);
				fct.add("nx", nx);
				fct.add("ny", ny);
				fct.add("i", i);
				fct.add("j", j);
				fct.add("pixX", pix[i][j].getX());
				fct.add("pixY", pix[i][j].getY());
				fct.add("realX", real[i][j].getX());
				fct.add("realY", real[i][j].getY());
				AllDevices.getFrap().addToStatus(status, paramIndex, fct);
			}
		}
		return status;
	}
}
