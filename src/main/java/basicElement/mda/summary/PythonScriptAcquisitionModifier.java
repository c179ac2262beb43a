package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.python.PythonFunction;
import utils.python.PythonParameter;

/**
 * A modifier that hands the images of the acquisition to a function of a Python script, with the
 * parameter values chosen for it. It takes no image of its own. Persisted as the modifier plus
 * Script and Function (name and parameters with their values).
 */
public class PythonScriptAcquisitionModifier extends AcquisitionModifier {
	/**
	 * Loads the script (the names of the editor's types defined as str for its annotations), calls
	 * the function with the [name, type, value] arguments, a float for a FLOAT, and prints what it returns.
	 */
	private static final String RUNNER = """
		import importlib.util, json, sys
		spec = importlib.util.spec_from_file_location("script", sys.argv[1])
		script = importlib.util.module_from_spec(spec)
		script.__dict__.update(SubDeviceId=str, Path=str, Channel=str)
		spec.loader.exec_module(script)
		args = {name: float(value) if kind == "FLOAT" and value is not None else value for name, kind, value in json.loads(sys.argv[3])}
		result = getattr(script, sys.argv[2])(**args)
		if result is not None:
		    print(result)
		""";
	private String scriptPath;
	private PythonFunction function;
	/** The images at which the predicates fire, found when the sequence is generated. */
	private final Set<ImageIndex> occurrences = new HashSet<>();

	public PythonScriptAcquisitionModifier(List<ChangePredicate> occurencePredicates, String scriptPath, PythonFunction function) {
		super(occurencePredicates);
		this.scriptPath = scriptPath;
		this.function = function;
	}

	public PythonScriptAcquisitionModifier(JSONObject json) throws JSONException {
		update(json);
	}

	public String getScriptPath() {
		return scriptPath;
	}

	public PythonFunction getFunction() {
		return function;
	}

	/** Takes no image of its own: the occurrence is kept for addImage. */
	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int i) {
		occurrences.add(nextImageParam.getIndex());
		return List.of();
	}

	/**
	 * At each occurrence (an image at which generateStatus found the predicates fire),
	 * a python3 child process calls the function with the chosen values; the parameter without a
	 * type (the image) gets the path of the image's TIFF file. What it prints or returns, or its
	 * error, goes to the log, and the acquisition goes on.
	 */
	@Override
	public void addImage(AcquisitionServiceContext context, SimpleImageParameters imageParam, ImageStreamStep imageStep, MdaImage image) {
		ImageIndex index = imageParam.getIndex();
		if (imageParam.getImageType() != ImageType.SEQUENCE || !occurrences.contains(index))
			return;
		String name = function == null ? null : function.getName();
		if (scriptPath == null || !new File(scriptPath).isFile() || name == null) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot read python script " + scriptPath + " : function " + name);
			return;
		}
		try {
			JSONArray args = new JSONArray();
			for (PythonParameter param : function.getParameters()) {
				Object value = param.getType() == null ? context.getImageFile(image).getPath() : param.getDefaultValue();
				args.put(new JSONArray().put(param.getName()).put(String.valueOf(param.getType()))
					.put(value instanceof SubDeviceId id ? id.getName() : JSONObject.wrap(value)));
			}
			Process process = new ProcessBuilder("python3", "-c", RUNNER, scriptPath, name, args.toString()).redirectErrorStream(true).start();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
			boolean failed = process.waitFor() != 0;
			Logger.log(failed ? ELogLevel.LOG_ERROR : ELogLevel.LOG_INFO, "Python function " + name + " of " + scriptPath + " for image " + index
				+ (failed ? " failed : " : " : ") + output);
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, "Python function " + name + " of " + scriptPath + " for image " + index + " failed : " + e);
		}
	}

	@Override
	protected Collection<? extends String> getCameraList() {
		return List.of();
	}

	@Override
	public void update(JSONObject json) throws JSONException {
		super.update(json);
		scriptPath = json.optString("Script", null);
		JSONObject fct = json.optJSONObject("Function");
		function = fct == null ? null : new PythonFunction(fct);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.putOpt("Script", scriptPath);
		json.putOpt("Function", function == null || function.getName() == null ? null : function.toJson());
		return json;
	}
}
