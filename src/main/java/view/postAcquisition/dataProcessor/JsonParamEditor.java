package view.postAcquisition.dataProcessor;

import javafx.scene.Node;
import javafx.scene.control.TextArea;

import org.json.JSONObject;

/**
 * Edits the parameters of a generator as their JSON text.
 */
public class JsonParamEditor implements DataProcessorParamEditor<JSONObject> {
	private final TextArea text = new TextArea();

	public JsonParamEditor(JSONObject params) {
		text.setPrefRowCount(4);
		accept(params);
	}

	@Override
	public void accept(JSONObject params) {
		text.setText(params.toString(1));
	}

	/** Throws a JSONException when the text is not a JSON object. */
	@Override
	public JSONObject get() {
		return new JSONObject(text.getText());
	}

	@Override
	public Node getNode() {
		return text;
	}
}
