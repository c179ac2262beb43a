/*
 * Drives a dimension that steps one numeric device between two bounds, keeping six linked view
 * fields consistent: min, max, center, range, step and number of values. In top-and-bottom mode,
 * edits to min or max recompute center, range and then either count or step. In center mode, edits
 * to step, count or range recompute one of those three from the other two, then rebuild min and
 * max around the center. The isFirstModified flag is cleared while a recomputation runs, so
 * handler calls made during it do nothing. The initialization flag keeps summary loading from
 * marking the project modified.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.NumberDevice;
import basicElement.mda.summary.AbstractDeviceMinMaxSummary;
import basicElement.project.CurrentProject;
import basicElement.unit.UnitConverter;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.logger.Logger;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;

import utils.Utilities;

import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.StackReferenceMode;

public abstract class AbstractDeviceMinMaxDimensionCtrl<T extends AbstractDeviceMinMaxSummary> extends MdaPaneCtrl<T> {
	DeviceMinMaxDimensionView view;
	/**
	 * True when step was the last of step and count edited, so min/max edits recompute the count
	 * and keep the step; false keeps the count and recomputes the step.
	 */
	private boolean useStep;

	private enum FieldType {
		STEP, VOLUME, SIZE
	}

	/**
	 * Recency order of the three center-mode fields, newest first; the last entry is the one
	 * recomputed from the other two.
	 */
	private LinkedList<FieldType> priority = new LinkedList<>();
	/**
	 * Reentrancy guard: true means no recomputation is in progress, so handlers may start one.
	 */
	private boolean isFirstModified = true;
	private boolean initialization = false;
	private SubDeviceId deviceId;

	public AbstractDeviceMinMaxDimensionCtrl(Class<T> clazz, SubDeviceId deviceId, DeviceMinMaxDimensionView view,
			List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
		view.setCtrl(this);
		view.refreshJoystickPane(deviceId);
		// Starting order STEP, SIZE, VOLUME, so the first center-mode edit of step or count
		// recomputes the range.
		priority.add(FieldType.STEP);
		priority.add(FieldType.SIZE);
		priority.add(FieldType.VOLUME);
		useStep = true;
		this.view = view;
		setDeviceId(deviceId);
		// The dimension's image count follows the view's number-of-values field.
		imageNbProperty().bind(view.nbValueProperty());
		view.setMinValue(0);
		view.setMaxValue(0);
		view.setNbValue(0);
		view.setStep(1);
		setName(this.toString());
	}

	/**
	 * Passes updateValue a callback that copies the device's value into the min field; the max and
	 * center variants below do the same for their fields.
	 */
	public void updateMinValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> {
			Utilities.runSafe(() -> view.setMinValue(((NumberDevice) device).getValue()));
		});
	}

	public void updateMaxValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> {
			Utilities.runSafe(() -> view.setMaxValue(((NumberDevice) device).getValue()));
		});
	}

	public void updateCenterValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> {
			Utilities.runSafe(() -> view.setAverage(((NumberDevice) device).getValue()));
		});
	}

	/**
	 * Order matters: center and range come from min and max first, then step or count from the new
	 * span.
	 */
	public void minMaxFieldsChanged() {
		if (!initialization)
			CurrentProject.setModified(true);
		try {
			if (isFirstModified) {
				isFirstModified = false;
				computeZAv();
				computeRange();
				if (useStep)
					computeNStep();
				else
					computeStep();
				isFirstModified = true;
			}
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
		}
	}

	/**
	 * Example: range 10 and center 5 give min 0 and max 10.
	 */
	private void computeZMinMax() {
		double amplitude = view.getRange();
		double average = view.getAverageValue();
		view.setMinValue(average - amplitude / 2.0);
		view.setMaxValue(average + amplitude / 2.0);
	}

	private void computeRange() {
		double min = view.getMinValue();
		double max = view.getMaxValue();
		view.setRange(Math.abs(max - min));
	}

	private void computeStep() {
		// With more than one value the step is the span over the gaps, for example min 0, max 10,
		// 5 values gives 2.5; with one value or fewer the current step is kept.
		double res = view.getNbValue() > 1 ? (view.getMaxValue() - view.getMinValue()) / (view.getNbValue() - 1) : view.getStep();
		view.setStep(Math.abs(res));
	}

	private void computeNStep() {
		// Force 1 plan
		double res = Math.abs(view.getMaxValue() - view.getMinValue()) / view.getStep() + 1;
		view.setNbValue((int) res);
	}

	private void computeZAv() {
		double res = (view.getMaxValue() + view.getMinValue()) / 2.0;
		view.setAverage(res);
	}

	@Override
	public String getDefaultName() {
		Device device = AllDevices.getDevice(deviceId);
		return (device == null ? null : device.getName());
	}

	public double getMin() {
		return view.getMinValue();
	}

	public double getMax() {
		return view.getMaxValue();
	}

	public double getCenter() {
		return view.getAverageValue();
	}

	public double getStep() {
		return view.getStep();
	}

	@Override
	protected void updateImpl(T obj) {
		// Set while loading a summary so the change handlers leave the project's modified state
		// untouched.
		initialization = true;
		view.setMinValue(obj.getMin());
		view.setMaxValue(obj.getMax());
		view.setStep(obj.getStep());
		view.setUseMinMax(obj.getReferenceMode() == StackReferenceMode.TOP_AND_BOTTOM);
		view.setCenterFirst(obj.isCenterFirst());
		view.setStackOrderMode(obj.getStackOrderMode());
		setDeviceId(obj.getDeviceId());
		initialization = false;
	}

	@Override
	public void checkDimension() {
		double min = view.getMinValue();
		double max = view.getMaxValue();
		if (min > max) {
			isFirstModified = false;
			view.setMinValue(max);
			view.setMaxValue(min);
			isFirstModified = true;
		}
	}

	@Override
	public String getErrorMessage() {
		if (dimensionUsed.get()) {
			if (view.getStep() == 0.0)
				return this + " dimension : the step is null.";
			double min = getMin();
			double max = getMax();
			Device device = AllDevices.getDevice(deviceId);
			if (!(device instanceof NumberDevice numberDevice))
				return this + " : unsupported device";
			double allowedMin = numberDevice.getMin();
			double allowedMax = numberDevice.getMax();
			if (max < allowedMin || max > allowedMax || min < allowedMin || min > allowedMax)
				return this + " dimension : values must be in the range [" + allowedMin + ", " + allowedMax + "] ";
		}
		return null;
	}

	@Override
	public void reset() {
		view.setMinValue(0.0);
		view.setMaxValue(0.0);
		view.setStep(1.0);
	}

	public void nbValueChanged() {
		// In top-and-bottom mode only the step is recomputed; in center mode the count becomes the
		// newest field and min/max are rebuilt around the center.
		if (isFirstModified) {
			isFirstModified = false;
			useStep = false;
			if (view.useMinMax())
				computeStep();
			else {
				updateOldestCenterField(FieldType.SIZE);
				computeZMinMax();
			}
			isFirstModified = true;
		}
		if (!initialization)
			CurrentProject.setModified(true);
	}

	public void stepChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			useStep = true;
			if (view.useMinMax())
				computeNStep();
			else {
				updateOldestCenterField(FieldType.STEP);
				computeZMinMax();
			}
			isFirstModified = true;
		}
		if (!initialization)
			CurrentProject.setModified(true);
	}

	public SubDeviceId getDeviceId() {
		return deviceId;
	}

	/**
	 * Binds the view's unit to the device's unit property when the device is numeric and has one;
	 * otherwise unbinds and clears the unit.
	 */
	public void setDeviceId(SubDeviceId deviceId) {
		this.deviceId = deviceId;
		view.refreshJoystickPane(deviceId);
		Device device = AllDevices.getDevice(deviceId);
		if (device instanceof NumberDevice) {
			ObjectProperty<UnitConverter> unit = device.getUnitProperty();
			if (unit != null) 
				view.unitProperty().bind(unit);
			else {
				view.unitProperty().unbind();
				view.setUnit(null);
			}
		} else {
			view.unitProperty().unbind();
			view.setUnit(null);
		}
	}

	/**
	 * Min and max are rebuilt around the new center with the range unchanged.
	 */
	public void averageChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			computeZMinMax();
			isFirstModified = true;
		}
		if (!initialization)
			CurrentProject.setModified(true);
	}

	public void rangeChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			updateOldestCenterField(FieldType.VOLUME);
			computeZMinMax();
			isFirstModified = true;
		}
	}

	/**
	 * Moves the edited field to the front and recomputes the last one. Example: from STEP, SIZE,
	 * VOLUME, a range edit gives VOLUME, STEP, SIZE, so count = range / step + 1, and range 10
	 * with step 2 gives 6 values.
	 */
	private void updateOldestCenterField(FieldType newestModification) {
		priority.remove(newestModification);
		priority.addFirst(newestModification);
		FieldType oldest = priority.getLast();
		switch (oldest) {
		case STEP -> {
			// With one value or fewer the current step is kept, avoiding a division by zero gaps.
			var step = view.getNbValue() > 1 ? view.getRange() / (view.getNbValue() - 1) : view.getStep();
			view.setStep(Math.abs(step));
		}
		case VOLUME -> {
			var volume = view.getStep() * (view.getNbValue() - 1);
			view.setRange(volume);
		}
		case SIZE -> {
			var size = view.getRange() / view.getStep() + 1;
			view.setNbValue((int) Math.abs(size));
		}
		}
	}

	public void goToValue(double value) {
		AllDevices.getDevice(deviceId).setValue(value);
	}
}
