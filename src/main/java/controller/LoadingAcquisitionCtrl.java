package controller;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * Start-up loading state: the device values are read from the controller only once loading has
 * ended (set by the start-up code).
 */
public class LoadingAcquisitionCtrl {
	private static final BooleanProperty loadingEnded = new SimpleBooleanProperty(false);

	public static BooleanProperty getLoadingEnded() {
		return loadingEnded;
	}
}
