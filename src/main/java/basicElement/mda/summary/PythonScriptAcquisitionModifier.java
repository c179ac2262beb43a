package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.python.PythonFunction;

/**
 * A modifier that hands the images of the acquisition to a function of a Python script, with the
 * parameter values chosen for it. It takes no image of its own. Persisted as the modifier plus
 * Script and Function (name and parameters with their values).
 */
public class PythonScriptAcquisitionModifier extends AcquisitionModifier {
	private String scriptPath;
	private PythonFunction function;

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

	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int i) {
		return List.of();
	}

	@Override
	public void addImage(AcquisitionServiceContext context, SimpleImageParameters imageParam, ImageStreamStep imageStep, MdaImage image) {
		// The script is run by the acquisition service, which is not part of this program yet.
		Logger.log(ELogLevel.LOG_INFO, "Python function " + (function == null ? null : function.getName()) + " of " + scriptPath + " for image " + imageParam.getIndex());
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
