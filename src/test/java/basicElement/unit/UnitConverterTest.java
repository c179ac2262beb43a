package basicElement.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import basicElement.displaySettings.LengthUnit;

import java.util.List;

import org.junit.jupiter.api.Test;

class UnitConverterTest {

	@Test
	void chainGoesThroughItsConvertersInOrderAndBack() {
		// shown in mm, the unit to nm first, then the device's factor (1000 nm per firmware step)
		UnitConverter chain = new UnitConverterChained(List.of(LengthUnit.mm, new UnitConverterConversionFactor(1000)));
		assertEquals("mm", chain.getName());
		assertEquals(2500, chain.toFirmwareValue(2.5), 1e-9);
		assertEquals(2.5, chain.toDisplayValue(2500), 1e-9);
		assertEquals(1234.5, chain.toFirmwareValue(chain.toDisplayValue(1234.5)), 1e-9);

		assertNull(new UnitConverterChained(List.of(UnitConverter.IDENTITY, new UnitConverterConversionFactor(2))).getName());
		assertNull(CommonConverters.IDENTITY.getName());
		assertEquals(3.0, UnitConverter.IDENTITY.toFirmwareValue(3.0));
	}
}
