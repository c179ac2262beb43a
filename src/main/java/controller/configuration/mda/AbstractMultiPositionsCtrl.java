/*
 * Manages a list of stage positions, each a StagePoint holding per-axis device values, and its
 * image count is the number of active points. Loading a summary clears the list, rebuilds points
 * from the summary's positions and marks each axis column used if any position uses it. New points
 * capture the devices' current positions on the configured axes. The constructor creates and links
 * a well-plate controller and registers a device-init listener that refreshes the view's columns;
 * clear() removes that same listener.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.DeviceUtils;
import basicElement.device.SetGetDevice;
import basicElement.deviceManager.DeviceManager;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.summary.AbstractMultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.application.Appli;

import utils.Utilities;

import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.PositionChooserView;
import view.configuration.mda.StagePoint;

public abstract class AbstractMultiPositionsCtrl extends XYDimensionCtrl<StagePoint, PositionObj, AbstractMultiPositionsSummary> {
	static final String DEFAULT_NAME = I18N.get(584);
	private MultiPositionsView view;
	protected MdaGlobalCtrl mdaGlobalCtrl;
	private PositionChooserCtrl postionChooserCtrl;
	private ChannelDimensionCtrl channels;
	// Kept so that clear() removes the same listener instance that was registered
	private final Runnable deviceInitListener;

	public AbstractMultiPositionsCtrl(MultiPositionsView view, ChannelDimensionCtrl channels, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(AbstractMultiPositionsSummary.class, view, allPaneCtrl, orderable);
		this.view = view;
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		this.channels = channels;
		refreshImageNumber();	
		WellPlateHCSCtrl wellPlateHCSCtrl = new WellPlateHCSCtrl(view.getWellPlateView(), this);
		view.getWellPlateView().setCtrl(wellPlateHCSCtrl);
		setWellPlateCtrl(wellPlateHCSCtrl);
		// The listener reference is stored so the identical instance can be passed to
		// removeDeviceInitListener in clear().
		deviceInitListener = () -> Utilities.runSafe(view::updateColumns);
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(null, deviceInitListener);
	}

	@Override
	protected void refreshImageNumber() {
		int count = 0;
		for(StagePoint pt : getPoints()) 
			if(pt.isActive())
				count++;
		imageNbProperty().set(count);
	}

	public void showMosaicDimension() {
		mdaGlobalCtrl.showMosaicDimension();
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(AbstractMultiPositionsSummary summary) {
		// Cleared first so the summary's points replace the current ones instead of being
		// appended.
		reset();
		super.updateImpl(summary);
		Map<SubDeviceId, Boolean> usedMap = new HashMap<>();
		List<StagePoint> points = new ArrayList<>();
		for (PositionObj point : summary.getPositions()) {
			for(Map.Entry<SubDeviceId, ChannelElement> elem : point .getAllElements().entrySet()) {
				SubDeviceId id = elem.getKey();
				boolean used = elem.getValue().isUsed();
				// A column stays marked used once any position uses it: the flag is ORed across
				// all positions.
				Boolean usedOnce = usedMap.getOrDefault(id, false);
				usedMap.put(id, usedOnce || used);
			}
			points.add(getStagePoint(point));
		}
		addData(points);
		view.updateAxis(summary.getAxis());
		for(var entry : usedMap.entrySet())
			view.setAxisColumnUsed(entry.getKey(), entry.getValue());	
	}

	StagePoint getStagePoint(PositionObj position) {
		return new StagePoint(this, position);
	}

	@Override
	public void cancelGrid() {
		view.switchToTableView();
	}

	@Override
	protected StagePoint createNewElem() {
		PositionObj position = DeviceUtils.updateAndCreatePositionObj(getAxis());
		if(position != null) {
			position.setGroupName(view.getCurrentGroup());
			return getStagePoint(position);
		}
		else 
			DisplayError.display(Appli.getStage(), I18N.get(116));
		return null;	
	}

	/**
	 * Inserts the duplicate right after the original.
	 */
	public void copy(StagePoint stagePoint) {
		int globalIndex = indexOfData(stagePoint);
		StagePoint copy = new StagePoint(this, stagePoint);
		addData(globalIndex + 1, copy);
	}

	public void moveTo(StagePoint point) {
		// Sets every axis device from the point's fields with the false flag, then commits all of
		// them through one combinedCommitLocalValue call.
		List<Device> devices = new ArrayList<>();
		for(DeviceField<?> field : point.getFields().values()) {
			SetGetDevice device = field.getDevice();
			devices.add(device);
			device.setValue(field.getValue(), false);
		}
		DeviceManager.combinedCommitLocalValue(devices);
	}

	@Override
	public List<SetGetDevice> getAxisList() {
		List<SetGetDevice> devices = new ArrayList<>();
		AxisEditorParams axis = getAxis();
		if(axis != null) {
			for(SubDeviceId deviceId : axis.getAllAxis()) {
				Device device = AllDevices.getDevice(deviceId);
				if(device instanceof SetGetDevice setGetDevice)
					devices.add(setGetDevice);
			}
		}
		return devices;
	}

	public void initPositionChooser() {
		// Created lazily on the first call; later calls reuse it.
		if(postionChooserCtrl == null) {
			PositionChooserView positionChooser = view.getPositionChooser();
			postionChooserCtrl = new PositionChooserCtrl(this, positionChooser);
			positionChooser.setCtrl(postionChooserCtrl);
		}		
	}

	public ChannelDimensionCtrl getChannels() {
		return channels;
	}

	@Override
	public void clear() {
		super.clear();
		AllDevices.getEventDeviceDispatcher().removeDeviceInitListener(null, deviceInitListener);
	}
}
