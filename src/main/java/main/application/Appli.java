/*
 * Starts the JavaFX program. start loads the resources and configuration, brings up the device
 * drivers, wires the snap-and-live controller to the settings, current camera and preview
 * displayer, then builds and shows the main window. stop halts lives, the auto-update thread and
 * the drivers, in that order.
 */
package main.application;

import basicElement.device.AllDevices;

import controller.LoadingAcquisitionCtrl;
import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * The JavaFX application: loads the configuration, starts the devices and opens the main window.
 */
public class Appli extends Application {
	/**
	 * Set at the start of start, so getStage returns null before the application has started.
	 */
	private static Stage stage;

	public static void main(String[] args) {
		launch(args);
	}

	public static Stage getStage() {
		return stage;
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		stage = primaryStage;
		Resources.initialize();
		AllDevices.updateConfig(Resources.getMicroscopeConfig(), Resources.getConfigPathFile().getConfigFile());
		AllDevices.initAllDrivers();
		LoadingAcquisitionCtrl.getLoadingEnded().set(true);
		Resources.reloadResourceFiles();
		SnapAndLiveCtrl.initializeSettingsCtrl(TabSelecterCtrl.getSettingsCtrl());
		SnapAndLiveCtrl.setCameras(CameraConfigurationCtrl.getCurrentCamera());
		SnapAndLiveCtrl.addDisplayer(null, TabSelecterCtrl.getPreAcqImgDisplayer());
		new MainWindow(primaryStage);
		primaryStage.show();
	}

	@Override
	public void stop() {
		// Lives are stopped before the drivers are closed.
		SnapAndLiveCtrl.stopAllLives();
		AllDevices.stopAutoUpdateThread();
		AllDevices.closeAllDrivers();
	}
}
