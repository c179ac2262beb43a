/*
 * Holds the seven SPARQ restoration settings as a mutable bean. The field initializers set the
 * defaults. toJson writes keys equal to the field names, and the JSON constructor reads the same
 * keys back.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import org.json.JSONObject;

/**
 * Parameters of the SPARQ restoration, saved under the names of their fields.
 */
public class SparqDataProcessorParameter {
	/**
	 * The no-argument constructor keeps these defaults: ratio 0.2, camera gain and readout noise
	 * 1, all others 0.
	 */
	private int nGuardband = 0;
	private float waveletGaussiansRatio = 0.2f;
	private float targetThickness = 0;
	private int nCorrect = 0;
	private float cameraGain = 1;
	private float readoutNoise = 1;
	private float fScaleFactor = 0;

	public SparqDataProcessorParameter() {
	}

	/**
	 * Every key is required. getInt and getFloat throw when a key is missing or not numeric, so a
	 * JSON that lacks any field fails instead of falling back to the default.
	 */
	public SparqDataProcessorParameter(JSONObject json) {
		nGuardband = json.getInt("nGuardband");
		waveletGaussiansRatio = json.getFloat("waveletGaussiansRatio");
		targetThickness = json.getFloat("targetThickness");
		nCorrect = json.getInt("nCorrect");
		cameraGain = json.getFloat("cameraGain");
		readoutNoise = json.getFloat("readoutNoise");
		fScaleFactor = json.getFloat("fScaleFactor");
	}

	/**
	 * Writes exactly the keys the JSON constructor reads, so a new parameter must be added to
	 * both.
	 */
	public JSONObject toJson() {
		return new JSONObject().put("nGuardband", nGuardband).put("waveletGaussiansRatio", waveletGaussiansRatio).put("targetThickness", targetThickness)
				.put("nCorrect", nCorrect).put("cameraGain", cameraGain).put("readoutNoise", readoutNoise).put("fScaleFactor", fScaleFactor);
	}

	public int getnGuardband() {
		return nGuardband;
	}

	public void setnGuardband(int nGuardband) {
		this.nGuardband = nGuardband;
	}

	public float getWaveletGaussiansRatio() {
		return waveletGaussiansRatio;
	}

	public void setWaveletGaussiansRatio(float waveletGaussiansRatio) {
		this.waveletGaussiansRatio = waveletGaussiansRatio;
	}

	public float getTargetThickness() {
		return targetThickness;
	}

	public void setTargetThickness(float targetThickness) {
		this.targetThickness = targetThickness;
	}

	public int getnCorrect() {
		return nCorrect;
	}

	public void setnCorrect(int nCorrect) {
		this.nCorrect = nCorrect;
	}

	public float getCameraGain() {
		return cameraGain;
	}

	public void setCameraGain(float cameraGain) {
		this.cameraGain = cameraGain;
	}

	public float getReadoutNoise() {
		return readoutNoise;
	}

	public void setReadoutNoise(float readoutNoise) {
		this.readoutNoise = readoutNoise;
	}

	public float getfScaleFactor() {
		return fScaleFactor;
	}

	public void setfScaleFactor(float fScaleFactor) {
		this.fScaleFactor = fScaleFactor;
	}
}
