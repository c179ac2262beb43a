/*
 * Holds a macro text, empty by default, hands it to each ImageJMacroProcessor, and saves it as a
 * JSON string under "Macro".
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ImageJMacroProcessor;

import org.json.JSONObject;

/** "Macro": the ImageJ macro code. */
public class ImageJMacroProcessorGenerator extends DataProcessorGenerator<ImageJMacroProcessor> {
	private String macro = "";

	public ImageJMacroProcessorGenerator() {
		super(DataProcessorType.IMAGEJ_MACRO);
	}

	@Override
	public ImageJMacroProcessor generate() {
		return new ImageJMacroProcessor(macro);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Macro", macro);
	}

	@Override
	public void setParams(JSONObject params) {
		// getString throws a JSONException when "Macro" is missing, so the old macro stays.
		macro = params.getString("Macro");
	}
}
