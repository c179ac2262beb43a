/*
 * Lists the available algorithms, each with a label for display. parse reads the "type" entry of a
 * JSON object, creates the matching DagParam and lets it read its settings from the same JSON
 * text.
 */
package basicElement.displaySettings;

import com.optice.rimeo.DagParam;
import com.optice.rimeo.FastRimParam;
import com.optice.rimeo.WidefieldParam;
import com.optice.rimeo.WienerParam;

import org.json.JSONObject;

public enum RimeoAlgoType {
	WIDEFIELD("Widefield"), WIENER("Raw Filtered"), FASTRIM("DRIM");
	
	private String userName;
	
	private RimeoAlgoType(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public static DagParam parse(JSONObject json) {
		final String typeStr = json.getString("type");
		// The type is matched on the constant name, not the display label, and upper-casing lets
		// "fastrim" match FASTRIM; an unknown name throws IllegalArgumentException, and a missing
		// "type" makes getString throw JSONException.
		final RimeoAlgoType type = RimeoAlgoType.valueOf(typeStr.toUpperCase());
		final DagParam param;
		switch(type) {
		case WIDEFIELD:
			param = new WidefieldParam();
			break;
		case WIENER:
			param = new WienerParam();
			break;
		case FASTRIM:
			param = new FastRimParam();
			break;
		default:
			param = null;
			break;
		}
		if(param != null) {
			// The parameter object receives the whole JSON text, including the "type" entry.
			param.fromJson(json.toString());
		}
		return param;
	}
}
