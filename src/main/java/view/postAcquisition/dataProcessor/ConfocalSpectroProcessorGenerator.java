/*
 * Keeps a list of [min, max] wavelength pairs and passes it to each new ConfocalSpectroProcessor.
 * The default is three adjacent 100 nm bands from 400 to 700. The list is written to, and read
 * back from, a "Bands" JSON array of two-element arrays.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Bands": the wavelength bands [[min, max], ...] in nm. */
public class ConfocalSpectroProcessorGenerator extends DataProcessorGenerator<ConfocalSpectroProcessor> {
	private List<double[]> bands = List.of(new double[] { 400, 500 }, new double[] { 500, 600 }, new double[] { 600, 700 });

	public ConfocalSpectroProcessorGenerator() {
		super(DataProcessorType.CONFOCAL_SPECTRO);
	}

	@Override
	public ConfocalSpectroProcessor generate() {
		return new ConfocalSpectroProcessor(bands);
	}

	@Override
	public JSONObject getParams() {
		JSONArray array = new JSONArray();
		// Each double[] becomes a nested JSON array, so the default saves as
		// [[400,500],[500,600],[600,700]].
		bands.forEach(band -> array.put(new JSONArray(band)));
		return new JSONObject().put("Bands", array);
	}

	@Override
	public void setParams(JSONObject params) {
		List<double[]> list = new ArrayList<>();
		JSONArray array = params.getJSONArray("Bands");
		for (int i = 0; i < array.length(); i++) {
			// Only the first two numbers of each inner array are read, so extra entries are
			// dropped; an inner array with fewer than two numbers throws a JSONException.
			list.add(new double[] { array.getJSONArray(i).getDouble(0), array.getJSONArray(i).getDouble(1) });
		}
		// The field is replaced only after every entry has been read, so a failure partway keeps
		// the previous bands whole.
		bands = list;
	}
}
