/*
 * Holds the widgets of a single table row for a time node: name, cycle count, interval, burst mode
 * and a total-duration text. The constructor loads them from a TimeSummary, and
 * getDimensionSummary builds a new summary from their current values. A property binding disables
 * the interval field while burst mode is checked.
 */
package veltaLio.view.simplifiedView2;

import basicElement.displaySettings.TimeUnit;
import basicElement.fxElement.DurationField;
import basicElement.fxElement.DurationFieldOneField;
import basicElement.mda.summary.TimeSummary;

import com.inscoper.graph.ParamEditionFields;
import com.inscoper.utils.date.DateUtils;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import javafx.scene.control.CheckBox;

public class TimeParamEditionFields implements ParamEditionFields{
	private String name;
	/**
	 * Computed once in the constructor and not updated when the fields change afterwards.
	 */
	private String totalDuration;
	/**
	 * Accepts 0 up to Integer.MAX_VALUE cycles, and the constructor replaces the initial 0.
	 */
	private SpinnerInteger cycleNbField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
	private DurationField intervalField = new DurationFieldOneField();
	private CheckBox burstModeField = new CheckBox();
	
	public TimeParamEditionFields(String name, TimeSummary summary) {
		super();
		this.name = name;
		// Converted with toCurrentUnit and cut to a long; getDimensionSummary converts back with
		// toMicroSeconds.
		intervalField.setTotalDuration((long) TimeUnit.ms.toCurrentUnit(summary.getInterval()));
		// Burst mode gives 0. Otherwise it is interval times image count before conversion, for
		// example 500 and 10 give 5000.
		totalDuration = DateUtils.convertTimeNoPadding(summary.isBurstMode()?0:(long) TimeUnit.ms.toCurrentUnit(summary.getInterval()*summary.getImageNumber()), null);
		burstModeField.setSelected(summary.isBurstMode());
		cycleNbField.setValue(summary.getImageNumber());
		intervalField.getNode().disableProperty().bind(burstModeField.selectedProperty());
	}

	public String getName() {
		return name;
	}
	
	public String getTotalDuration() {
		return totalDuration;
	}
	
	public SpinnerInteger getCycleNbField() {
		return cycleNbField;
	}
	
	public DurationField getIntervalField() {
		return intervalField;
	}
	
	public CheckBox getBurstModeField() {
		return burstModeField;
	}
	
	/**
	 * Builds a new TimeSummary from the current field values on every call. The third argument is
	 * always 0 and the fifth always true.
	 */
	public TimeSummary getDimensionSummary(){
		return new TimeSummary(null, cycleNbField.getValue(), 0, (long) TimeUnit.ms.toMicroSeconds(intervalField.getTotalDuration()), true, burstModeField.isSelected());
	}

}
