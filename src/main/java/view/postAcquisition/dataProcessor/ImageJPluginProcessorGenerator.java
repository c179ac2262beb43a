/*
 * Holds an ImageJ command name and its option string, both empty by default, passes both to each
 * ImageJPluginProcessor, and saves them under "Command" and "Options".
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ImageJPluginProcessor;

import org.json.JSONObject;

/** "Command": the ImageJ command; "Options": its options. */
public class ImageJPluginProcessorGenerator extends DataProcessorGenerator<ImageJPluginProcessor> {
	private String command = "";
	private String options = "";

	public ImageJPluginProcessorGenerator() {
		super(DataProcessorType.IMAGEJ_PLUGIN);
	}

	@Override
	public ImageJPluginProcessor generate() {
		return new ImageJPluginProcessor(command, options);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Command", command).put("Options", options);
	}

	@Override
	public void setParams(JSONObject params) {
		// Both keys are required; if "Options" is missing, command has already been replaced while
		// options keeps its old text.
		command = params.getString("Command");
		options = params.getString("Options");
	}
}
