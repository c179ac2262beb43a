package basicElement.fxElement;

import basicElement.unit.CommonConverters;
import basicElement.unit.UnitConverter;

import com.inscoper.utils.fx.converter.DoubleStringConverter;
import com.inscoper.utils.fx.widgets.InscSpinner;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

import main.application.CssFiles;

/**
 * Spinner of doubles whose range, step and value come from the displayed side of four
 * DoubleConverterProperty objects sharing one UnitConverter. valueProperty exposes the value side.
 */
public class SpinnerDoubleConverter extends StackPane {
	private final ObjectProperty<UnitConverter> converter;

	private DoubleConverterProperty minConverter;
	private DoubleConverterProperty maxConverter;
	private DoubleConverterProperty stepConverter;
	private DoubleConverterProperty valueConverter;
	/**
	 * Set while one side is being pushed into the other, so the paired listeners do not echo each
	 * update back in a loop.
	 */
	private boolean changing;

	private SpinnerValueFactory.DoubleSpinnerValueFactory valueFactory;

	private String numberFormat;

	private boolean invisibleArrows = false;
	private static final PseudoClass INVISIBLE_ARROWS_DISPLAY = PseudoClass.getPseudoClass("invisible-arrows");

	private Tooltip tooltip = new Tooltip();

	private final Spinner<Double> spinner;
	private TextFormatter<Double> formatter;

	public SpinnerDoubleConverter(double min, double max, double initValue, double step){
		this(min, max, initValue, step, null);
	}
	public SpinnerDoubleConverter(double min, double max, double initValue, double step, String numberFormat) {
		this(min, max, initValue, step, numberFormat, null);

	}

	public SpinnerDoubleConverter(double min, double max, double initValue, double step, String numberFormat, ObjectProperty<UnitConverter> converter) {
		this.numberFormat = numberFormat;

		// A null converter falls back to the identity converter.
		if (converter == null) {
			this.converter = new SimpleObjectProperty<>(CommonConverters.IDENTITY);
		} else {
			this.converter = converter;
		}

		minConverter = new DoubleConverterProperty();
		maxConverter = new DoubleConverterProperty();
		stepConverter = new DoubleConverterProperty();
		valueConverter = new DoubleConverterProperty();

		// Bounds and step are stored before the spinner exists, because updateConstraints reads
		// them from these converters.
		setMin(min);
		setMax(max);
		setStep(step);

		// creates the spinner with the new converter.
		spinner = new InscSpinner<>(min,max, initValue, step);
		spinner.setEditable(true);

		// This factory replaces the spinner's own. It must exist before updateFormatter, which
		// installs the string converter on it.
		valueFactory = new SpinnerValueFactory.DoubleSpinnerValueFactory(min,max, initValue, step);

		spinner.setValueFactory(valueFactory);

		updateFormatter();

		// make sure the spinner updates its value factory if the converter changes

		this.converter.addListener((obs, ov, nv)->converterUpdated(nv));

		// ensure the converters are all up to date with the new converter
		converterUpdated(this.converter.get());

		// ensure all the listeners are up to date with value and range properties
		// that may be getting updated in the conversion process.
		setValue(initValue);

		getChildren().add(spinner);

		// set the value of the displayed to be the observable value property
		// (stored internally in valueProperty above)
		valueConverter.displayedValueProperty().addListener((obs, ov, nv) -> {
			// When the displayed value changes, push it into the spinner unless this change came
			// from the spinner itself.
			if (!changing && nv != null) {
				changing = true;
				valueFactory.setValue(nv.doubleValue());
				changing = false;
			}
		});

		// set the observable value to be the displayed value
		valueFactory.valueProperty().addListener((obs,ov,nv) -> {
			if (!changing && nv != null) {
				changing = true;
				valueConverter.setDisplayedValue(nv);
				changing = false;
			}
		});

		// Brings the factory in line with the displayed value after the initial conversion.
		valueFactory.setValue(valueConverter.getDisplayedValue());

		// without an explicit number format, the format follows the step size
		if (numberFormat == null){
			// Decimals follow the step, so a new step rebuilds the formatter. With a fixed
			// numberFormat the formatter never changes.
			stepConverter.displayedValueProperty().addListener((obs,ov, nv) -> updateFormatter());
		}

		spinner.setTooltip(tooltip);

		ChangeListener<? super Number> constraintListener = (obs,ov,nv) -> { // listener for changing constraints

			updateTooltip();
			updateConstraints();
			//TODO: Add checking over value to ensure it fits
		};

		minConverter.displayedValueProperty().addListener(constraintListener);
		maxConverter.displayedValueProperty().addListener(constraintListener);
		stepConverter.displayedValueProperty().addListener(constraintListener);
		updateTooltip();
		updateConstraints();

		// add the css interface
		//TODO: make own css path for this Interface file
		this.getStylesheets().add(CssFiles.INTERFACE);
	}

	private void updateFormatter(){

		// create the converter using the internal function above
		StringConverter<Double> stringConverter = createConverter();
		valueFactory.setConverter(stringConverter);

		// unbind from the old value so we don't have two bidirectional bindings
		if (formatter != null){
			// Without unbinding, the factory would stay tied to every formatter ever created.
			valueFactory.valueProperty().unbindBidirectional(formatter.valueProperty());
		}

		// add  the new text formatter created
		formatter = new TextFormatter<>(valueFactory.getConverter(), valueFactory.getValue());

		spinner.getEditor().setTextFormatter(formatter);

		// update the binding
		valueFactory.valueProperty().bindBidirectional(formatter.valueProperty());

		// commit the change into the value factory
		updateConstraints();
	}

	private void converterUpdated(UnitConverter nv) {
		// guard against recursive updates while the converters are being switched
		if (!changing) {
			changing = true;
			minConverter.setConverter(nv);
			maxConverter.setConverter(nv);
			stepConverter.setConverter(nv);
			valueConverter.setConverter(nv);

			updateConstraints();
			changing = false;
		}
	}

	private void updateConstraints(){
		// Range and step are set before the value, so the final setValue is checked against the
		// new bounds. A value clamped by the factory then reaches valueConverter through the value
		// listener. The max is lifted first, so that a new min above the old max is not clamped to it.
		valueFactory.setAmountToStepBy(stepConverter.getDisplayedValue());
		valueFactory.setMax(Double.MAX_VALUE);
		valueFactory.setMin(minConverter.getDisplayedValue());
		valueFactory.setMax(maxConverter.getDisplayedValue());
		valueFactory.setValue(valueConverter.getDisplayedValue());
	}

	private void updateTooltip(){
		StringBuilder builder = new StringBuilder();
		// -Double.MAX_VALUE and Double.MAX_VALUE count as "no bound" and are left out. The test
		// uses the raw value, not the displayed one.
		if (minConverter.getValue() != -Double.MAX_VALUE){
			builder.append("Min: ").append(minConverter.getDisplayedValue()).append('\n');
		}
		if (maxConverter.getValue() != Double.MAX_VALUE){
			builder.append("Max: ").append(maxConverter.getDisplayedValue()).append('\n');
		}

		builder.append("Step: ").append(stepConverter.getDisplayedValue());
		tooltip.setText(builder.toString());
	}

	@SuppressWarnings("unchecked")
	private StringConverter<Double> createConverter(){
		DoubleStringConverter converter;
		if (numberFormat == null){
			// Example: a displayed step of 0.01 makes the converter format from that step rather
			// than from a fixed pattern.
			converter = new DoubleStringConverter(stepConverter.getDisplayedValue());
		} else {
			converter = new DoubleStringConverter(numberFormat);
		}
		// The cast goes through Object because a direct cast to StringConverter<Double> is
		// rejected at compile time.
		return (StringConverter<Double>) (Object) converter;
	}

	// accessors
	public DoubleProperty valueProperty(){
		return valueConverter.valueProperty();
	}
	public double getValue(){ return valueConverter.getValue();	}
	public void setValue(double newVal){ valueConverter.setValue(newVal); }
	public DoubleConverterProperty getValueconverter(){	return valueConverter;	}

	public UnitConverter getConverter(){	return valueConverter.getConverter();	}
	/**
	 * Only the value's converter changes here. The converter property and the min, max and step
	 * converters keep theirs.
	 */
	public void setConverter(UnitConverter c) { valueConverter.setConverter(c); }
	public ObjectProperty<UnitConverter> converterProperty() { return converter;  }


	public void setMin(double min){ minConverter.setValue(min); }
	public void setMax(double max){ maxConverter.setValue(max); }
	public void setStep(double step){ stepConverter.setValue(step); }

	public void clearListeners(){
		minConverter.clearListeners();
		maxConverter.clearListeners();
		stepConverter.clearListeners();
		valueConverter.clearListeners();

	}

	public void setArrowVisibility(boolean visible){
		invisibleArrows = !visible;
		spinner.pseudoClassStateChanged(INVISIBLE_ARROWS_DISPLAY, invisibleArrows);
	}

	public boolean isEditing(){
		// Focus alone counts as editing, even if no text was changed.
		return spinner.isFocused();
	}


}
