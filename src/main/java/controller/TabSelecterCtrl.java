package controller;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.deviceManager.InscoperDeviceManagerV2;
import basicElement.fxElement.deviceField.DeviceField;

import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.utils.fx.widgets.DisplayError;

import controller.configuration.mda.MdaGlobalCtrl;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Appli;
import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Holds the tab pane of the main window; each part of the program joins it as a tab.
 */
public class TabSelecterCtrl {
	private static String title = "";
	private static final SettingsCtrl settingsCtrl = new SettingsCtrl();
	private static final ImageDisplayerBaseCtrl preAcqImgDisplayer = new ImageDisplayerBaseCtrl() {};
	private static final MdaGlobalCtrl multiMdaCtrl = new MdaGlobalCtrl();
	private final TabPane view = new TabPane();
	private final VBox devicePanel = new VBox();
	private final List<DeviceField<?>> deviceFields = new ArrayList<>();

	public TabSelecterCtrl() {
		view.getTabs().add(new Tab("Devices", new VBox(createDeviceActions(), new ScrollPane(devicePanel))));
		view.getTabs().add(new Tab("Acquisition", createAcquisitionTab()));
		view.getTabs().add(new Tab("Calibration", createCalibrationTab()));
		view.getTabs().add(new Tab("Settings", createSettingsTab()));
		view.getTabs().forEach(tab -> tab.setClosable(false));
		refreshDevicePanel();
		Runnable refresh = () -> Platform.runLater(this::refreshDevicePanel);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(refresh);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(refresh);
	}

	/** Snap and live, the preview displayer. */
	private Node createAcquisitionTab() {
		return new VBox();
	}

	/** The calibration managers the program holds. */
	private Node createCalibrationTab() {
		return new VBox();
	}

	/** The display settings. */
	private Node createSettingsTab() {
		return new VBox();
	}

	/** Each shown device's field, grouped by category in the configured order. */
	private void refreshDevicePanel() {
		List<String> categories = new ArrayList<>(Resources.getOrderedCategories());
		List<Device> devices = AllDevices.getAllAvailableDevices().stream()
				.filter(d -> d.getLocation() != DisplayLocationType.HIDDEN).toList();
		devices.stream().map(Device::getCategory).filter(c -> !categories.contains(c)).distinct().forEach(categories::add);
		devicePanel.getChildren().clear();
		deviceFields.forEach(DeviceField::clear);
		deviceFields.clear();
		for (String category : categories) {
			VBox fields = new VBox(5);
			for (Device device : devices) {
				DeviceField<?> field = category.equals(device.getCategory()) ? device.createDeviceField() : null;
				if (field != null) {
					field.synchronizeWithDevice();
					deviceFields.add(field);
					fields.getChildren().add(field.getLabelAndFieldNode());
				}
			}
			if (!fields.getChildren().isEmpty())
				devicePanel.getChildren().add(new TitledPane(category, fields));
		}
	}

	/** Initialise, close or emulate one configured device, or emulate every device the controller did not initialise. */
	private Node createDeviceActions() {
		InscoperDeviceManagerV2 manager = AllDevices.getInscoperDeviceManager();
		ComboBox<String> names = new ComboBox<>();
		names.getItems().setAll(manager.getLoadedDevices());
		names.getSelectionModel().selectFirst();
		Button init = new Button(null, new FontIcon(Ionicons.ION_PLAY));
		init.setOnAction(e -> run(() -> manager.initDevice(names.getValue())));
		Button close = new Button(null, new FontIcon(Ionicons.ION_STOP));
		close.setOnAction(e -> run(() -> manager.closeDevice(names.getValue())));
		Button emulate = new Button(null, new FontIcon(Ionicons.ION_LAPTOP));
		emulate.setOnAction(e -> run(() -> manager.emulateDevice(names.getValue())));
		Button emulateAll = new Button(null, new FontIcon(Ionicons.ION_MONITOR));
		emulateAll.setOnAction(e -> run(manager::emulateNotInitializedDevices));
		return new HBox(5, names, init, close, emulate, emulateAll);
	}

	private interface DeviceAction {
		void run() throws Exception;
	}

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

	public static SettingsCtrl getSettingsCtrl() {
		return settingsCtrl;
	}

	public static ImageDisplayerBaseCtrl getPreAcqImgDisplayer() {
		return preAcqImgDisplayer;
	}

	public static MdaGlobalCtrl getMultiMdaCtrl() {
		return multiMdaCtrl;
	}
}
