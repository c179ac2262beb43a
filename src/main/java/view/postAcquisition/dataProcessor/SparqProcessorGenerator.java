/*
 * Holds a SparqDataProcessorParameter, built from JSON on load and turned back into JSON with
 * toJson on save. Each processor is built by a constructor function the caller supplies. Its
 * editor wraps a SparqParameterEditor so that the rest of the chain still sees an editor of
 * JSONObject.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessor2;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;

import java.util.function.Function;

import javafx.scene.Node;

import org.json.JSONObject;

/** SPARQ restoration with its parameters, edited by the SPARQ parameter editor. */
public class SparqProcessorGenerator extends DataProcessorGenerator<SparqDataProcessor2> {
	private final Function<SparqDataProcessorParameter, SparqDataProcessor2> ctor;
	private SparqDataProcessorParameter param = new SparqDataProcessorParameter();

	public SparqProcessorGenerator(Function<SparqDataProcessorParameter, SparqDataProcessor2> ctor) {
		super(DataProcessorType.SPARQ2);
		this.ctor = ctor;
	}

	@Override
	public SparqDataProcessor2 generate() {
		return ctor.apply(param);
	}

	@Override
	public JSONObject getParams() {
		return param.toJson();
	}

	@Override
	public void setParams(JSONObject params) {
		// A new parameter object replaces the old one, so the field is unchanged if its
		// constructor throws.
		param = new SparqDataProcessorParameter(params);
	}

	@Override
	public DataProcessorParamEditor<JSONObject> createEditor() {
		// The editor starts from the current parameters; accept and get convert between JSON and
		// the parameter object on every call.
		SparqParameterEditor editor = new SparqParameterEditor();
		editor.accept(param);
		return new DataProcessorParamEditor<>() {
			@Override
			public void accept(JSONObject params) {
				editor.accept(new SparqDataProcessorParameter(params));
			}

			@Override
			public JSONObject get() {
				return editor.get().toJson();
			}

			@Override
			public Node getNode() {
				// The SparqParameterEditor is itself the node that is shown.
				return editor;
			}
		};
	}
}
