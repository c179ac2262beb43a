package basicElement.unit;

public class CommonConverters {
	private CommonConverters() {}

	/**
	 * Displayed and firmware values are the same; no unit name.
	 */
	public static final UnitConverter IDENTITY = new UnitConverter() {
		@Override
		public String getName() {
			return null;
		}

		@Override
		public double toFirmwareValue(double value) {
			return value;
		}

		@Override
		public double toDisplayValue(double value) {
			return value;
		}

		@Override
		public String toString() {
			return "";
		}
	};
}
