/*
 * Checks the value conversion rules without driving the UI: numeric clamping and step snapping,
 * mapping between state values and display values, switcher open and close values, and removing a
 * state together with its metadata. The program is started once so that AllDevices holds the
 * configured devices the first tests look up. The last two tests build their devices directly from
 * data objects.
 */
package basicElement.device;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import basicElement.deviceManager.DeviceDriverValueConverterSwitcher;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.display.data.StateDeviceData;
import com.inscoper.config.iis.display.data.SwitcherDeviceData;

import java.util.List;
import java.util.Map;

import main.application.TestProgram;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The value rules the device panel rests on. */
class DeviceRulesTest {
	@BeforeAll
	static void start() throws Exception {
		TestProgram.start();
	}

	@Test
	void numberIsClampedThenSnappedToTheDriverStep() {
		Device zoom = AllDevices.getDevice(new SubDeviceId("Zoom", "Factor")); // 1..4, step 0.1
		// 2.34 snaps down to 2.3 on the 0.1 step, 9 clamps to the maximum of 4, true reads as 1,
		// the string "3" parses to 3, and an unparsable string gives null.
		assertEquals(2.3, ((Number) zoom.convertValue(2.34)).doubleValue(), 1e-9);
		assertEquals(4.0, ((Number) zoom.convertValue(9)).doubleValue(), 1e-9);
		assertEquals(1.0, ((Number) zoom.convertValue(true)).doubleValue(), 1e-9);
		assertEquals(3.0, ((Number) zoom.convertValue("3")).doubleValue(), 1e-9);
		assertNull(zoom.convertValue("three"));
	}

	@Test
	void stateValuesMapToTheirDisplayValuesBothWays() {
		DeviceDriverValueConverterMap map = new DeviceDriverValueConverterMap(List.of("Low", "High"), List.of("0", "1"));
		// The driver value 1 matches "1", which sits at index 1, and so gives the display "High";
		// a driver value in neither list, such as "7", passes through unchanged.
		assertEquals("High", map.convertDriverToLocal(1));
		assertEquals("0", map.convertLocalToDriver("Low"));
		assertEquals("7", map.convertDriverToLocal("7"));
	}

	@Test
	void switcherKeepsItsOpenAndCloseValues() {
		SwitcherDevice shutter = (SwitcherDevice) AllDevices.getDevice(new SubDeviceId("Shutter", "State"));
		// The open value survives a round trip through its string form, a one-element list holding
		// the close value converts to that value, and text matching neither gives null.
		assertEquals(shutter.getOpenValue(), shutter.convertValue(shutter.getOpenValue().toString()));
		assertEquals(shutter.getCloseValue(), shutter.convertValue(List.of(shutter.getCloseValue())));
		assertNull(shutter.convertValue("neither"));

		DeviceDriverValueConverterSwitcher numeric = new DeviceDriverValueConverterSwitcher(1, 0);
		// With open 1 and close 0, both 1.0 and "0" are recognised, giving true and false; any
		// other number gives null, and true maps back to 1.
		assertEquals(true, numeric.convertDriverToLocal(1.0));
		assertEquals(false, numeric.convertDriverToLocal("0"));
		assertNull(numeric.convertDriverToLocal(2));
		assertEquals(1, numeric.convertLocalToDriver(true));
	}

	@Test
	void switcherWithNumberValuesTakesNoOtherInput() {
		SwitcherDeviceData data = new SwitcherDeviceData();
		data.setSubDeviceId("Laser488", "Enable");
		data.setOpenValue(1);
		data.setCloseValue(0);
		SwitcherDevice enable = new SwitcherDevice(null, data, null, AllDevices.getEventDeviceDispatcher(), null);
		assertEquals(1, enable.convertValue("1"));
		// With number values only an exact match is accepted: "1" gives 1, while "0.5", text and
		// an empty list give null.
		assertNull(enable.convertValue("0.5"));
		assertNull(enable.convertValue("on"));
		assertNull(enable.convertValue(List.of()));
	}

	@Test
	void removedStateTakesItsMetadataAlong() {
		StateDeviceData data = new StateDeviceData();
		data.setSubDeviceId("FilterWheel", "Cube");
		data.getValues().addAll(List.of("DAPI", "GFP"));
		data.getDisplayValues().addAll(data.getValues());
		data.getMetadatas().addAll(List.of(Map.of("Emission", 460), Map.of("Emission", 510)));
		StateDevice cube = new StateDevice(null, data, null, AllDevices.getEventDeviceDispatcher(), null);
		cube.removeState("DAPI");
		// Removing DAPI drops its metadata entry as well, so GFP keeps its own Emission of 510
		// instead of taking DAPI's 460 from the shifted list.
		assertEquals(Map.of("Emission", 510), cube.getMetadata("GFP"));
	}
}
