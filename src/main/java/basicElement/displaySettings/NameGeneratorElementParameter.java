package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;

import java.io.Serializable;

import javafx.scene.Node;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One element of a generated image name, holding a parameter of type T. Its JSON names the
 * element kind ("Element": class simple name); subclasses add their parameter.
 */
public abstract class NameGeneratorElementParameter<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public NameGeneratorElementParameter() {
	}

	/** The element kind is chosen by the reader; "Element" is checked when present. */
	public void fromJson(JSONObject json) throws JSONException {
		String element = json.optString("Element", getClass().getSimpleName());
		if (!element.equals(getClass().getSimpleName()))
			throw new JSONException("Not a " + getClass().getSimpleName() + " : " + element);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Element", getClass().getSimpleName());
		return json;
	}

	/** The part of the name this element gives to the image at params with metadata tags. */
	public abstract String generateName(ImageIndex params, JSONObject tags);

	/** A view that edits a copy of this element's parameter. */
	public abstract Node createView();

	public abstract boolean isValid();

	/** Takes the parameter of t. */
	public abstract void set(NameGeneratorElementParameter<T> t);

	abstract T getData();
}
