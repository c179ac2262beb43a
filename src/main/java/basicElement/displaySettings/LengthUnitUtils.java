/*
 * Binds a label's StringProperty to a base text followed by the unit name in parentheses, e.g.
 * "Position (µm)". The label recomputes whenever the unit property changes, and in the second
 * overload also when the base text changes.
 */
package basicElement.displaySettings;

import basicElement.unit.UnitConverter;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

public class LengthUnitUtils {
	private LengthUnitUtils() {}

	public static void bindUnit(ObjectProperty<UnitConverter> unit, String labelBase, StringProperty labelToBind) {
		// A null unit property gives a fixed label with no binding.
		if(unit != null) {
			labelToBind.bind(Bindings.createStringBinding(() -> {
				// A null unit or a unit without a name shows the base text alone.
				if(unit.get() == null || unit.get().getName() == null) {
					return labelBase;
				}
				else {
					return labelBase + " (" + unit.get().getName() + ")";
				}
			}, new Observable[] {unit}));
		}
		else {
			// set throws if labelToBind is already bound, so it must be unbound on this path.
			labelToBind.set(labelBase);
		}
	}

	public static void bindUnit(ObjectProperty<UnitConverter> unit, ObservableValue<String> labelBase, StringProperty labelToBind) {
		if(unit != null) {
			labelToBind.bind(Bindings.createStringBinding(() -> {
				String base = labelBase.getValue();
				// A null base is shown as an empty string rather than "null".
				if(base == null) {
					base = "";
				}
				if(unit.get() == null || unit.get().getName() == null) {
					return base;
				}
				else {
					return base + " (" + unit.get().getName() + ")";
				}
			}, new Observable[] {unit, labelBase}));
		}
		else {
			// Even without a unit, the label stays bound so it follows changes to the base text.
			labelToBind.bind(Bindings.createStringBinding(() -> {
				String base = labelBase.getValue();
				if(base == null) {
					base = "";
				}
				return base;
			}, new Observable[] {labelBase}));
		}
	}
}
