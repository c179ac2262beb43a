/*
 * Names an image after the device assigned to one chosen axis (X, Y or Z) in the image's metadata
 * tags. The JSON form adds a "Type" entry holding the enum constant name to the superclass fields.
 * generateName reads the axis choice with MMTags.getAxis, maps Z to the focus axis, looks the
 * device up in AllDevices and uses its name.
 */
package basicElement.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.SubDeviceId;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.AxisNameGeneratorView;

public class AxisNameGenerator extends NameGeneratorElementParameter<AxisNameGenerator.AxisType> {
	private static final long serialVersionUID = -663706007890016326L;
	private AxisType axisType;
	
	/**
	 * Leaves axisType null, so isValid is false until fromJson or set supplies a type.
	 */
	public AxisNameGenerator() {
		super();
	}
	
	public AxisNameGenerator(AxisType axisType) {
		super();
		this.axisType = axisType;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// valueOf throws IllegalArgumentException for a name that is not X, Y or Z.
		this.axisType = AxisType.valueOf(json.getString("Type"));
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Type", axisType.name());
		return json;
	}

	@Override
	public String generateName(ImageIndex params, final JSONObject tags) {
		final AxisEditorParams axis = MMTags.getAxis(tags);
		if(axis != null) {
			final SubDeviceId axisId;
			switch(axisType) {
			case X:
				axisId = axis.getxAxis();
				break;
			case Y:
				axisId = axis.getyAxis();
				break;
			case Z:
				axisId = axis.getFocusAxis();
				break;
			default:
				axisId = null;
				break;
			}
			final Device axisDevice = AllDevices.getDevice(axisId);
			if(axisDevice != null)
				return axisDevice.getName();
		}
		// Returned when the tags carry no axis parameters or no device is found for the chosen
		// axis.
		return "XY";
	}
	
	public AxisType getAxisType() {
		return axisType;
	}

	@Override
	public AxisNameGeneratorView createView() {
		return new AxisNameGeneratorView();
	}
	
	@Override
	public String toString() {
		return "Axis Name";
	}

	public enum AxisType {
		X, Y, Z;
	}

	@Override
	public boolean isValid() {
		return axisType != null;
	}

	@Override
	public void set(NameGeneratorElementParameter<AxisType> t) {
		// Copies only the axis type from the other element, read through its getData.
		axisType = t.getData();
	}

	@Override
	AxisType getData() {
		return getAxisType();
	}

}
