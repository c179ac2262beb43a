/*
 * Checks that an axis name generator takes each axis name from the device named for that axis in
 * the image tags. It falls back to "XY" when the tags give no usable axis. It also checks that its
 * JSON form restores the axis type and rejects a different element or an unknown type.
 */
package basicElement.displaySettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisNameGenerator.AxisType;
import basicElement.io.MMTags;

import com.inscoper.api.SubDeviceId;

import java.util.List;

import main.application.TestProgram;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AxisNameGeneratorTest {
	private static final SubDeviceId X = new SubDeviceId("Stage", "X");
	private static final SubDeviceId Y = new SubDeviceId("Stage", "Y");
	private static final SubDeviceId Z = new SubDeviceId("Focus", "Z");

	/**
	 * Builds a fresh generator for each call and passes null as the first argument, so only the
	 * tags decide the name.
	 */
	private static String name(AxisType type, JSONObject tags) {
		return new AxisNameGenerator(type).generateName(null, tags);
	}

	@Test
	void namesComeFromTheAxesOfTheTagsElseXY() throws Exception {
		// Starts the test program so that AllDevices can resolve the Stage and Focus sub-devices
		// named in the tags.
		TestProgram.start();
		JSONObject tags = new JSONObject();
		MMTags.setAxis(tags, new AxisEditorParams(X, Y, Z, List.of()));
		assertEquals(AllDevices.getDevice(X).getName(), name(AxisType.X, tags));
		assertEquals(AllDevices.getDevice(Y).getName(), name(AxisType.Y, tags));
		assertEquals(AllDevices.getDevice(Z).getName(), name(AxisType.Z, tags));

		// The Y axis on the "None" device and a missing Z axis both fall back to "XY", and so do
		// tags that hold no axis at all.
		MMTags.setAxis(tags, new AxisEditorParams(X, new SubDeviceId("None", "Y"), null, List.of()));
		assertEquals("XY", name(AxisType.Y, tags));
		assertEquals("XY", name(AxisType.Z, tags));
		assertEquals("XY", name(AxisType.X, new JSONObject()));
	}

	@Test
	void jsonRoundTripKeepsTheAxisAndRejectsOtherElements() throws Exception {
		AxisNameGenerator read = new AxisNameGenerator();
		read.fromJson(new AxisNameGenerator(AxisType.Y).toJson());
		assertEquals(AxisType.Y, read.getAxisType());

		assertThrows(JSONException.class, () -> read.fromJson(new JSONObject().put("Type", "X").put("Element", "Other")));
		assertThrows(IllegalArgumentException.class, () -> read.fromJson(new JSONObject().put("Type", "W")));
		assertEquals(AxisType.Y, read.getAxisType());
	}
}
