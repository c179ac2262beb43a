/*
 * Builds the main window's tab pane with six tabs that cannot be closed: device fields and device
 * actions, the acquisition preview, calibration managers, post-processing, protocol tables and
 * display settings. Static fields hold controllers shared with the rest of the program: the
 * settings controller, the preview displayer whose ROI changes go to the FRAP scanner, and the
 * multi-acquisition controller. The device panel is built in the constructor and rebuilt on the FX
 * thread each time any device is initialised or closed. Actions that can throw go through run(),
 * which shows the exception in an error dialog instead of passing it on. Processing runs on the
 * background executor and posts its results back with Platform.runLater.
 */
package controller;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.Device;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.fxElement.AutoContrastMode;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.graph.GraphElem;
import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;
import com.inscoper.utils.fx.widgets.DisplayError;

import controller.configuration.camera.FrapFireCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.MdaGlobalCtrl;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.ProcessingRun;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import main.application.Appli;
import main.application.Resources;

import org.json.JSONObject;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BackgroundExecutor;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CameraConfiguration;
import view.displaySettings.ObjectiveMetadataView;
import view.displaySettings.OtherSettings;
import view.displaySettings.SnapLiveSettings;
import view.displaySettings.WavelengthSettingsView;
import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorParamEditor;
import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.mosaic.MyImageView;
import view.postAcquisition.mosaic.MyImageViewCtrl;

import veltaLio.model.Protocol;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.view.simplifiedView2.PositionsParamMultiEdition;
import veltaLio.view.simplifiedView2.TilingParamMultiEdition;
import veltaLio.view.simplifiedView2.TimeParamMultiEdition;

/**
 * Holds the tab pane of the main window; each part of the program joins it as a tab.
 */
public class TabSelecterCtrl {
	/**
	 * Starts empty and is only read and written through getTitle and setTitle.
	 */
	private static String title = "";
	private static final SettingsCtrl settingsCtrl = new SettingsCtrl();
	/** The preview's ROIs are the ones the FRAP scanner fires and scans. */
	private static final ImageDisplayerBaseCtrl preAcqImgDisplayer = new ImageDisplayerBaseCtrl() {
		// Each change sends the whole current ROI set rather than the added, changed or removed
		// ones, so the scanner gets the full set after every change; with no FRAP scanner the
		// change stays in the displayer.
		@Override
		protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
				Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
			if (AllDevices.getFrap() != null)
				AllDevices.getFrap().setRois(all);
		}
	};
	private static final MdaGlobalCtrl multiMdaCtrl = new MdaGlobalCtrl();
	private final TabPane view = new TabPane();
	private final VBox devicePanel = new VBox();
	/**
	 * Fields made by the last refreshDevicePanel, kept so the next refresh can clear them before
	 * building new ones.
	 */
	private final List<DeviceField<?>> deviceFields = new ArrayList<>();
	/**
	 * Controller of the calibration screen now open, or null; openCalibration cancels it if it is
	 * still calibrating before replacing it.
	 */
	private CalibrationCtrl<?> calibrationCtrl;
	/**
	 * Made once per instance and reused by every rebuild of the device panel; null when there is
	 * no FRAP scanner.
	 */
	private final DeviceField<?> frapHereField = AllDevices.getFrap() == null ? null : AllDevices.getFrap().getFrapHereDevice().createDeviceField();

	public TabSelecterCtrl() {
		view.getTabs().add(new Tab("Devices", new VBox(createDeviceActions(), new ScrollPane(devicePanel))));
		view.getTabs().add(new Tab("Acquisition", createAcquisitionTab()));
		view.getTabs().add(new Tab("Calibration", createCalibrationTab()));
		view.getTabs().add(new Tab("Processing", createProcessingTab()));
		view.getTabs().add(new Tab("Protocol", createProtocolTab()));
		view.getTabs().add(new Tab("Settings", createSettingsTab()));
		view.getTabs().forEach(tab -> tab.setClosable(false));
		// Fills the panel once now; later rebuilds come from the device listeners below.
		refreshDevicePanel();
		// Wrapped in runLater so the rebuild, which changes scene nodes, runs on the FX
		// application thread whatever thread fires the device event.
		Runnable refresh = () -> Platform.runLater(this::refreshDevicePanel);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(refresh);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(refresh);
	}

	/** Snap and live, the preview displayer, on which the mouse pans or draws the FRAP ROIs. */
	private Node createAcquisitionTab() {
		MyImageView imageView = new MyImageView();
		ToggleButton autoContrast = new ToggleButton(null, new FontIcon(Ionicons.ION_CONTRAST));
		ToggleButton roiMode = new ToggleButton(null, new FontIcon(Ionicons.ION_CROP));
		ObjectProperty<ImageViewMouseMode> mouseMode = new SimpleObjectProperty<>();
		// ROI while the crop toggle is selected, SOFTWARE_MOVE otherwise; the binding keeps the
		// mode in step with the toggle.
		mouseMode.bind(Bindings.when(roiMode.selectedProperty()).then(ImageViewMouseMode.ROI).otherwise(ImageViewMouseMode.SOFTWARE_MOVE));
		Button removeRois = new Button(null, new FontIcon(Ionicons.ION_TRASH_A));
		removeRois.setOnAction(e -> preAcqImgDisplayer.removeAllRois());
		// The contrast mode is passed as a supplier, so it reads the toggle's state when it is
		// called rather than when the controller is built.
		MyImageViewCtrl imageViewCtrl = new MyImageViewCtrl(imageView,
				() -> autoContrast.isSelected() ? AutoContrastMode.MIN_MAX : AutoContrastMode.NONE, mouseMode);
		imageViewCtrl.setImageDisplayer(preAcqImgDisplayer);
		// Redraws the shown image; turned off, its LUT gets back the full range of its bit depth
		autoContrast.setOnAction(e -> {
			if (!autoContrast.isSelected() && imageViewCtrl.getLut() != null)
				imageViewCtrl.getLut().setConstrast(Double.NaN, Double.NaN);
			imageViewCtrl.updateLut();
		});
		Button snapAndSave = new Button(null, new FontIcon(Ionicons.ION_IOS_DOWNLOAD));
		// The snap is handed to the background executor, keeping the camera work out of the click
		// handler.
		snapAndSave.setOnAction(e -> BackgroundExecutor.execute(() -> SnapAndLiveCtrl.getCurrent().snap(true)));
		HBox controls = new HBox(5, CameraConfiguration.createSnapLivePane(false), snapAndSave, autoContrast, FrapFireCtrl.createFireNode());
		controls.getChildren().addAll(roiMode, removeRois);
		// One label per camera, bound to its fps; for example a camera named Cam1 at 12.34 fps
		// shows "Cam1 12.3" in a locale with a dot decimal separator.
		for (Camera camera : SnapAndLiveCtrl.getCameras()) {
			Label fps = new Label(null, new FontIcon(Ionicons.ION_SPEEDOMETER));
			fps.textProperty().bind(SnapAndLiveCtrl.fpsProperty(camera).asString(camera.getCameraName() + " %.1f"));
			controls.getChildren().add(fps);
		}
		SplitPane content = new SplitPane(imageView, new ScrollPane(new HBox(10, multiMdaCtrl.getView(), multiMdaCtrl.getJoystickPane())));
		// Lets the split pane take the height left under the controls.
		VBox.setVgrow(content, Priority.ALWAYS);
		return new VBox(5, controls, content);
	}

	/** The processor catalogue applied to the last data set (the last snap until an acquisition is kept). */
	private Node createProcessingTab() {
		ComboBox<DataProcessorType> types = new ComboBox<>(FXCollections.observableArrayList(DataProcessorType.getAvailableType()));
		ComboBox<DataProcessorAndCharts> chains = new ComboBox<>(Resources.getDataProcAndChartsManager().getElemsReadOnly());
		List<DataProcessorGenerator<?>> generators = new ArrayList<>();
		AtomicReference<DataProcessorParamEditor<JSONObject>> editor = new AtomicReference<>();
		VBox editorPane = new VBox();
		// A single processor type clears the chain choice and becomes the only generator, with its
		// parameter editor shown when createEditor returns one.
		types.valueProperty().addListener((obs, ov, type) -> {
			if (type != null) {
				// Setting the other box to null fires its listener with null, which the null check
				// ignores, so the two boxes do not reset each other back and forth.
				chains.setValue(null);
				generators.clear();
				generators.add(type.getDataProcessorGenerator());
				editor.set(generators.get(0).createEditor());
				editorPane.getChildren().setAll(editor.get() == null ? List.of() : List.of(editor.get().getNode()));
			}
		});
		// A saved chain replaces the generators with its processors in order; no editor is kept,
		// so apply does not change their parameters.
		chains.valueProperty().addListener((obs, ov, chain) -> {
			if (chain != null) {
				types.setValue(null);
				generators.clear();
				generators.addAll(chain.getProcessors());
				editor.set(null);
				editorPane.getChildren().clear();
			}
		});
		MyImageView imageView = new MyImageView();
		MyImageViewCtrl displayer = new MyImageViewCtrl(imageView, () -> AutoContrastMode.MIN_MAX, null);
		ListView<MdaImage> results = new ListView<>();
		results.setCellFactory(list -> new ListCell<>() {
			@Override
			protected void updateItem(MdaImage item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, so empty cells must clear their text or they would show an old
				// image index.
				setText(empty || item == null ? null : item.getImageIndex().toString());
			}
		});
		results.getSelectionModel().selectedItemProperty().addListener((obs, ov, image) -> {
			if (image != null)
				displayer.setImage(image);
		});
		Button apply = new Button(null, new FontIcon(Ionicons.ION_PLAY));
		apply.setOnAction(e -> {
			// Input is the last kept data set; without one, the preview's current image wrapped as
			// a collection; with neither, or no generator, nothing runs.
			MdaImage snap = preAcqImgDisplayer.getImage();
			MdaImageCollection last = ProcessingRun.getLastDataSet() != null ? ProcessingRun.getLastDataSet() : snap == null ? null : ProcessingRun.fromImage(snap);
			// Copied on the FX thread so later combo changes cannot alter the list the background
			// task walks.
			List<DataProcessorGenerator<?>> chain = List.copyOf(generators);
			if (last == null || chain.isEmpty())
				return;
			BackgroundExecutor.execute(() -> {
				try {
					// Only the first generator gets the editor's parameters; the editor is
					// non-null only after a single type was chosen, when the list holds that one
					// generator.
					if (editor.get() != null)
						chain.get(0).setParams(editor.get().get());
					MdaImageCollection res = last;
					// Each step's output feeds the next; with generators A then B, B is applied to
					// A's result.
					for (DataProcessorGenerator<?> generator : chain)
						res = ProcessingRun.apply(generator, res, displayer);
					List<MdaImage> images = res.getImages();
					// The image list is read off the FX thread, then put into the list view on it.
					Platform.runLater(() -> results.getItems().setAll(images));
				} catch (RuntimeException ex) {
					DisplayError.display(Appli.getStage(), ex);
				}
			});
		});
		SplitPane content = new SplitPane(results, imageView);
		// The result list takes a quarter of the width, the image view the rest.
		content.setDividerPositions(0.25);
		VBox.setVgrow(content, Priority.ALWAYS);
		return new VBox(5, new HBox(5, types, chains, apply), editorPane, content);
	}

	/** The simplified protocol tables. */
	private Node createProtocolTab() {
		PositionsParamMultiEdition positions = new PositionsParamMultiEdition();
		ExternalParameterViewContainer parameterView = new ExternalParameterViewContainer();
		TilingParamMultiEdition tiling = new TilingParamMultiEdition(parameterView);
		TimeParamMultiEdition time = new TimeParamMultiEdition();
		// The loaded graph elements; each editor gets a subset of this list, and apply saves the
		// whole list.
		List<GraphElem<AcqNode>> protocol = new ArrayList<>();
		// Reload refills this list in place rather than replacing it, so the apply handler, which
		// captured it, saves what was last loaded.
		Runnable open = () -> run(() -> {
			protocol.clear();
			protocol.addAll(Protocol.load());
			// Each editor gets only the elements of its node type; elements of other types stay in
			// the list but go to no editor.
			positions.setGraphElems(protocol.stream().filter(e -> e.getData().getType() == VeltaLioNodeType.Position).toList());
			tiling.setGraphElems(protocol.stream().filter(e -> e.getData().getType() == VeltaLioNodeType.Tiling).toList());
			time.setGraphElems(protocol.stream().filter(e -> e.getData().getType() == VeltaLioNodeType.Time).toList());
		});
		Button reload = new Button(null, new FontIcon(Ionicons.ION_REFRESH));
		reload.setOnAction(e -> open.run());
		Button apply = new Button(null, new FontIcon(Ionicons.ION_CHECKMARK));
		apply.setOnAction(e -> run(() -> {
			// All three confirms run before the save inside one run() call, so an exception from
			// any of them skips the save and shows the error.
			positions.confirm();
			tiling.confirm();
			time.confirm();
			Protocol.save(protocol);
		}));
		// Loads once while the tab is built; a load error shows a dialog instead of stopping the
		// window's construction.
		open.run();
		ScrollPane content = new ScrollPane(new VBox(5, new HBox(5, reload, apply), positions, tiling, parameterView, time));
		content.setFitToWidth(true);
		return content;
	}

	/** The calibration managers the program holds. */
	private Node createCalibrationTab() {
		List<CalibrationManager<?>> managers = new ArrayList<>();
		if (AllDevices.getFrap() != null)
			managers.addAll(List.of(AllDevices.getFrap().getTirf().getTirfCalibManager(), AllDevices.getFrap().getFrap().getCalibManager()));
		managers.addAll(AllDevices.getDeviceDependencyManagers());
		AllDevices.getStages().forEach(stage -> managers.addAll(List.of(stage.getCalibManager(), stage.getContinuousAcqCalibManager())));
		// Managers that are null are dropped, so the list only holds managers that exist.
		Stream.of(AllDevices.getFlim(), AllDevices.getDarkfieldManager(), AllDevices.getBracketingManager(), AllDevices.getMerfishFocusLockManager(),
				AllDevices.getJetrawCalibrationManager(), AllDevices.getShadingCorrectionManager()).filter(Objects::nonNull).forEach(managers::add);
		ListView<String> names = new ListView<>();
		// Names are added in the same order as managers, so a selected index maps straight to
		// managers.get(index).
		managers.forEach(manager -> names.getItems().add(manager.getName()));
		VBox content = new VBox();
		HBox.setHgrow(content, Priority.ALWAYS);
		// A cleared selection gives index -1, which passes null and only closes the current
		// screen.
		names.getSelectionModel().selectedIndexProperty().addListener((obs, ov, nv) -> openCalibration(nv.intValue() < 0 ? null : managers.get(nv.intValue()), content));
		// A confirmed or cancelled calibration closes its screen
		managers.forEach(manager -> manager.addListener(() -> Platform.runLater(() -> {
			// Checking the open screen's manager keeps another manager's events from closing the
			// wrong screen; clearing the selection reaches openCalibration with null.
			if (!manager.isCalibrating() && calibrationCtrl != null && calibrationCtrl.getView().getCalibManager() == manager)
				names.getSelectionModel().clearSelection();
		})));
		return new HBox(5, names, content);
	}

	/** Shows the calibration screen of the manager (if it has one) and starts it on the current camera. */
	private void openCalibration(CalibrationManager<?> manager, VBox content) {
		// A calibration still running is cancelled before switching, so it does not go on behind
		// the new screen.
		if (calibrationCtrl != null && calibrationCtrl.getView().getCalibManager().isCalibrating())
			calibrationCtrl.cancel();
		// Reset before the new screen is made, so a manager without a screen leaves no controller
		// and an empty panel.
		calibrationCtrl = null;
		content.getChildren().clear();
		var viewAndCtrl = manager == null ? null : manager.createViewAndCtrl();
		if (viewAndCtrl != null) {
			calibrationCtrl = viewAndCtrl.getSecond();
			content.getChildren().add(viewAndCtrl.getFirst().getViewNode());
			List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
			// Starts on the first current camera's name, or null when the camera manager has no
			// camera.
			calibrationCtrl.startCalibration(cameras.isEmpty() ? null : cameras.get(0).getCameraName());
		}
	}

	/** The display settings. */
	private Node createSettingsTab() {
		return new ScrollPane(new VBox(10, OtherSettings.createView(), new Separator(), SnapLiveSettings.get().createView(), new Separator(),
				WavelengthSettingsView.getCurrentSettings().createView(), new Separator(), ObjectiveMetadataView.createView()));
	}

	/** Each shown device's field, grouped by category in the configured order. */
	private void refreshDevicePanel() {
		// Configured categories come first, then unknown ones in the order they are first met;
		// configured [Light, Stage] with devices in Stage, Filter, Filter gives [Light, Stage,
		// Filter].
		List<String> categories = new ArrayList<>(Resources.getOrderedCategories());
		// Devices whose location is HIDDEN get no field.
		List<Device> devices = AllDevices.getAllAvailableDevices().stream()
				.filter(d -> d.getLocation() != DisplayLocationType.HIDDEN).toList();
		devices.stream().map(Device::getCategory).filter(c -> !categories.contains(c)).distinct().forEach(categories::add);
		devicePanel.getChildren().clear();
		// Each old field gets its clear() call before the list forgets it, as a new set of fields
		// replaces it.
		deviceFields.forEach(DeviceField::clear);
		deviceFields.clear();
		for (String category : categories) {
			VBox fields = new VBox(5);
			for (Device device : devices) {
				// A device whose createDeviceField returns null is skipped.
				DeviceField<?> field = category.equals(device.getCategory()) ? device.createDeviceField() : null;
				if (field != null) {
					// Synchronized with its device before it is shown.
					field.synchronizeWithDevice();
					deviceFields.add(field);
					fields.getChildren().add(field.getLabelAndFieldNode());
				}
			}
			// Categories with no field get no titled pane.
			if (!fields.getChildren().isEmpty())
				devicePanel.getChildren().add(new TitledPane(category, fields));
		}
		// Added last, outside the categories, and reused rather than rebuilt.
		if (frapHereField != null)
			devicePanel.getChildren().add(new TitledPane(frapHereField.getDeviceName(), frapHereField.getLabelAndFieldNode()));
	}

	/** Initialise, close or emulate one configured device, or emulate every device the controller did not initialise. */
	private Node createDeviceActions() {
		InscoperDeviceManagerV2 manager = AllDevices.getInscoperDeviceManager();
		ComboBox<String> names = new ComboBox<>();
		names.getItems().setAll(manager.getLoadedDevices());
		// Preselects the first loaded device; each button acts on the name selected when it is
		// clicked.
		names.getSelectionModel().selectFirst();
		Button init = new Button(null, new FontIcon(Ionicons.ION_PLAY));
		init.setOnAction(e -> run(() -> manager.initDevice(names.getValue())));
		Button close = new Button(null, new FontIcon(Ionicons.ION_STOP));
		close.setOnAction(e -> run(() -> manager.closeDevice(names.getValue())));
		Button emulate = new Button(null, new FontIcon(Ionicons.ION_LAPTOP));
		emulate.setOnAction(e -> run(() -> manager.emulateDevice(names.getValue())));
		Button emulateAll = new Button(null, new FontIcon(Ionicons.ION_MONITOR));
		// Emulates, in one call, every device the controller did not initialise.
		emulateAll.setOnAction(e -> run(manager::emulateNotInitializedDevices));
		return new HBox(5, names, init, close, emulate, emulateAll);
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so device calls that declare
	 * Exception fit in a lambda.
	 */
	private interface DeviceAction {
		void run() throws Exception;
	}

	/**
	 * Runs the action on the calling thread; any Exception, checked or not, is shown in a dialog
	 * over the main stage and not rethrown, so the caller goes on as if it had returned.
	 */
	private static void run(DeviceAction action) {
		try {
			action.run();
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
	}

	public TabPane getView() {
		return view;
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String title) {
		TabSelecterCtrl.title = title;
	}

	public static SettingsCtrl getSettingsCtrl() {
		return settingsCtrl;
	}

	/**
	 * Static, so the acquisition tab and other callers share this one preview displayer and its
	 * ROIs.
	 */
	public static ImageDisplayerBaseCtrl getPreAcqImgDisplayer() {
		return preAcqImgDisplayer;
	}

	/**
	 * Static, so every caller shares one multi-acquisition controller, the one whose view and
	 * joystick pane the acquisition tab shows.
	 */
	public static MdaGlobalCtrl getMultiMdaCtrl() {
		return multiMdaCtrl;
	}
}
