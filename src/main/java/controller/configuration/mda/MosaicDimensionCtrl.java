/*
 * Holds the mosaic rows of the tiling pane and switches its view between the table, the element
 * editor, the focus-map editor and the pattern editor. Editing goes through the editing field:
 * edit sets it, confirm either overwrites that row or appends a new one, and both confirm and
 * cancel reset it. The focus-map, pattern and multiple-autofocus controllers are each created on
 * first use and then reused. The image count is recomputed at construction and after each
 * confirmed edit.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.DeviceUtils;
import basicElement.device.SetGetDevice;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.displaySettings.LengthUnit;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.project.CurrentProject;

import com.inscoper.api.SubDeviceId;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.List;

import utils.BackgroundExecutor;

import view.configuration.mda.MosaicDimensionView;
import view.configuration.mda.MosaicElemView;
import view.configuration.mda.MultipleAutoFocusMapCtrl;
import view.configuration.mda.WellPlateDimensionView;

/**
 * The tiling pane: mosaics made at the current stage position, edited (size, overlap, path mode,
 * focus map) in their editor; the image count is the tile count of the active mosaics.
 */
public class MosaicDimensionCtrl extends XYDimensionCtrl<MosaicElemView, MosaicElem, MosaicSummary> implements MosaicDimensionCtrlI {
	static final String DEFAULT_NAME = "Tiling";
	private final MosaicDimensionView view;
	private final MdaGlobalCtrl mdaGlobalCtrl;
	/**
	 * The row open in the element editor; null while a new mosaic is being made.
	 */
	private MosaicElemView editing;
	private MosaicFocusMapCtrl focusMapCtrl;
	private PositionPatternCtrl patternCtrl;
	private MultipleAutoFocusMapCtrl<MosaicElemView> multipleAutofocusMapCtrl;

	public MosaicDimensionCtrl(MosaicDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(MosaicSummary.class, view, allPaneCtrl, orderable);
		this.view = view;
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		setName(getDefaultName());
		WellPlateDimensionView wellPlateView = view.getWellPlateView();
		WellPlateHCSCtrl wellPlateHCSCtrl = new WellPlateHCSCtrl(wellPlateView, this);
		wellPlateView.setCtrl(wellPlateHCSCtrl);
		setWellPlateCtrl(wellPlateHCSCtrl);
		view.setSwitchableToPosition(true);
		refreshImageNumber();
	}

	@Override
	protected void refreshImageNumber() {
		// For example, active mosaics of 9 and 4 positions plus an inactive one give 13; inactive
		// rows never count.
		int count = 0;
		for (MosaicElemView elem : getPoints())
			if (elem.isActive())
				count += elem.getData().getPositionNb();
		imageNbProperty().set(count);
	}

	/** A one-tile mosaic centred on the current stage position, one camera field per tile. */
	@Override
	protected MosaicElemView createNewElem() {
		// Reads the current stage position on the pane's axes.
		PositionObj position = DeviceUtils.updateAndCreatePositionObj(getAxis());
		RectangleMosaicElem elem = new RectangleMosaicElem();
		SubDeviceId focusAxis = getAxis().getFocusAxis();
		// With no focus axis, the centre's focus value is NaN.
		elem.setCenter(MosaicElem.value(position, getAxis().getxAxis()), MosaicElem.value(position, getAxis().getyAxis()),
				focusAxis == null ? Double.NaN : MosaicElem.value(position, focusAxis));
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		// Uses the first current camera; with none, the tile size keeps the element's default and
		// the calibration is asked for with a null camera.
		Camera camera = cameras.isEmpty() ? null : cameras.get(0);
		MosaicCalibration calib = DeviceUtils.getMosaicCalibration(getAxis(), camera, new PresetChannel("Empty Channel"));
		if (camera != null) {
			com.inscoper.api.Camera frame = InscoperDeviceManagerV2.getBridge().getCamera(camera.getDeviceName());
			// Micrometres per pixel from the camera and calibration, converted to firmware units.
			double unitPerPixel = LengthUnit.um.toFirmwareValue(DeviceUtils.computeUnitPerPixelUm(camera, calib));
			// One tile covers one full camera frame, e.g. 2048 px at 0.1 µm/px gives 204.8 µm
			// before conversion.
			elem.setTileSize(frame.getWidth() * unitPerPixel, frame.getHeight() * unitPerPixel);
		}
		MosaicElemView row = new MosaicElemView(this, elem);
		row.setMosaicCalib(calib, DeviceUtils.getContinuousAcqCalibration());
		row.setAxis(getAxis());
		return row;
	}

	/**
	 * Remembers the row so that a later confirm with overwrite replaces its data.
	 */
	public void edit(MosaicElemView row) {
		editing = row;
		view.getMosaicElemEditView().setAxis(getAxis());
		view.getMosaicElemEditView().setMosaicElem(row.getData());
		view.switchToMosaicElemEdit();
	}

	@Override
	public void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite) {
		// Overwrite with no row open still appends the element as a new row.
		if (editing != null && overwrite) {
			editing.setData(mosaicElem);
		} else {
			MosaicElemView row = new MosaicElemView(this, mosaicElem);
			row.setAxis(getAxis());
			addData(List.of(row));
		}
		// Reset so that the next confirm does not overwrite this row.
		editing = null;
		refreshImageNumber();
		CurrentProject.setModified(true);
		view.switchToTableView();
	}

	@Override
	public void cancelMosaicElemEdition() {
		editing = null;
		view.switchToTableView();
	}

	private MosaicFocusMapCtrl getFocusMapCtrl() {
		if (focusMapCtrl == null) {
			// The focus-map controller works on the creator view inside the element editor.
			focusMapCtrl = new MosaicFocusMapCtrl(this, view.getMosaicElemEditView().getFocusMapCreator());
			view.getFocusMapCreator().setCtrl(focusMapCtrl);
		}
		return focusMapCtrl;
	}

	@Override
	public void startFocusMapEdition(MosaicElem mosaicElem) {
		// startCalibration works on a clone, so the mosaic open in the editor is unchanged until
		// confirmFocusMap.
		getFocusMapCtrl().startCalibration(mosaicElem);
		view.switchToMosaicFocusMapEdit();
	}

	@Override
	public void confirmFocusMap(MosaicElem mosaicElem) {
		// The confirmed copy replaces the element in the editor; the table row changes only when
		// the element edit is confirmed.
		view.getMosaicElemEditView().setMosaicElem(mosaicElem);
		view.switchToMosaicElemEdit();
	}

	@Override
	public void cancelFocusMapEdition() {
		view.switchToMosaicElemEdit();
	}

	@Override
	public void startPatternEdition(MosaicElem mosaicElem) {
		if (patternCtrl == null) {
			patternCtrl = new PositionPatternCtrl(view.getPositionPatternView(), this);
			view.getPositionPatternView().setCtrl(patternCtrl);
		}
		// Both apply and back return to the focus-map view.
		patternCtrl.start(mosaicElem, view::switchToMosaicFocusMapEdit);
		view.switchToPositionPatternEdition();
	}

	public void showMultiPositionDimension() {
		mdaGlobalCtrl.showMultiPositionDimension();
	}

	/** Goes to each tile of the active mosaics, in order, and snaps it into the preview. */
	public void startPreview() {
		// The summary is taken before the work moves to the background; there each move is
		// followed by its snap, position after position.
		MosaicSummary summary = getSummary(true, false);
		BackgroundExecutor.execute(() -> {
			for (PositionObj position : summary.getPositions()) {
				DeviceUtils.setPresetDevice(position, true);
				SnapAndLiveCtrl.getDefaultSnapLive().snap(false);
			}
		});
	}

	public MultipleAutoFocusMapCtrl<MosaicElemView> getMultipleAutofocusMapCtrl() {
		if (multipleAutofocusMapCtrl == null) {
			multipleAutofocusMapCtrl = new MultipleAutoFocusMapCtrl<>(view.getMultipleAutofocusMap(), this);
			multipleAutofocusMapCtrl.setImageDisplayer(TabSelecterCtrl.getPreAcqImgDisplayer());
		}
		return multipleAutofocusMapCtrl;
	}

	@Override
	public MosaicSummary getSummary(boolean used, boolean saveProject) {
		// Every row is included, whether active or not.
		List<MosaicElem> elems = new ArrayList<>();
		for (MosaicElemView row : getPoints())
			elems.add(row.getData());
		// Used only if both the caller and the pane use it.
		MosaicSummary summary = new MosaicSummary(getName(), elems, getOrder(), used && isUsed());
		summary.setAxis(getAxis());
		summary.setMoveStrategy(view.getXyMoveStrategy());
		return summary;
	}

	@Override
	protected void updateImpl(MosaicSummary summary) {
		// The rows are rebuilt from the summary's elements after reset, each given the pane's
		// axis.
		reset();
		super.updateImpl(summary);
		List<MosaicElemView> rows = new ArrayList<>();
		for (MosaicElem elem : summary.getMosaicElems()) {
			MosaicElemView row = new MosaicElemView(this, elem);
			row.setAxis(getAxis());
			rows.add(row);
		}
		addData(rows);
	}

	@Override
	public void cancelGrid() {
		view.switchToTableView();
	}

	@Override
	public List<SetGetDevice> getAxisList() {
		List<SetGetDevice> devices = new ArrayList<>();
		// Axes whose device is not a SetGetDevice are skipped.
		for (SubDeviceId id : getAxis().getAllAxis()) {
			Device device = AllDevices.getDevice(id);
			if (device instanceof SetGetDevice setGetDevice)
				devices.add(setGetDevice);
		}
		return devices;
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	public void clear() {
		// The autofocus map controller is cleared only if it was created, and before the base
		// clear detaches the pane.
		if (multipleAutofocusMapCtrl != null)
			multipleAutofocusMapCtrl.clear();
		super.clear();
	}
}
