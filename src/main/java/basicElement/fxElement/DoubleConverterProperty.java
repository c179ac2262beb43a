package basicElement.fxElement;

import basicElement.unit.UnitConverter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;

/**
 * A value in firmware units paired with the same value in the display unit of a
 * {@link UnitConverter}. Setting either side updates the other; a null converter is the identity.
 */
public class DoubleConverterProperty {
	private final TrackedProperty value = new TrackedProperty(true);
	private final TrackedProperty displayedValue = new TrackedProperty(false);
	private UnitConverter converter = UnitConverter.IDENTITY;
	/** Set while one side is copied to the other, so the copy does not come back. */
	private boolean changing;

	public DoubleProperty valueProperty() { return value; }
	public double getValue() { return value.get(); }
	public void setValue(double v) { value.set(v); }

	public DoubleProperty displayedValueProperty() { return displayedValue; }
	public double getDisplayedValue() { return displayedValue.get(); }
	public void setDisplayedValue(double v) { displayedValue.set(v); }

	public UnitConverter getConverter() { return converter; }

	public void setConverter(UnitConverter converter) {
		this.converter = converter == null ? UnitConverter.IDENTITY : converter;
		copy(true);
	}

	/** Removes every listener added from outside to both properties. */
	public void clearListeners() {
		value.clearListeners();
		displayedValue.clearListeners();
	}

	private void copy(boolean fromValue) {
		if (!changing) {
			changing = true;
			if (fromValue)
				displayedValue.set(converter.toDisplayValue(value.get()));
			else
				value.set(converter.toFirmwareValue(displayedValue.get()));
			changing = false;
		}
	}

	private class TrackedProperty extends SimpleDoubleProperty {
		private final boolean isValue;
		private final List<Object> listeners = new ArrayList<>();

		TrackedProperty(boolean isValue) { this.isValue = isValue; }

		@Override
		protected void invalidated() {
			get(); // validates again, so the next change is reported too
			copy(isValue);
		}

		@Override
		public void addListener(ChangeListener<? super Number> listener) {
			super.addListener(listener);
			listeners.add(listener);
		}

		@Override
		public void addListener(InvalidationListener listener) {
			super.addListener(listener);
			listeners.add(listener);
		}

		@Override
		public void removeListener(ChangeListener<? super Number> listener) {
			super.removeListener(listener);
			listeners.remove(listener);
		}

		@Override
		public void removeListener(InvalidationListener listener) {
			super.removeListener(listener);
			listeners.remove(listener);
		}

		@SuppressWarnings("unchecked")
		void clearListeners() {
			for (Object l : new ArrayList<>(listeners)) {
				if (l instanceof ChangeListener)
					removeListener((ChangeListener<? super Number>) l);
				else
					removeListener((InvalidationListener) l);
			}
		}
	}
}
