// Stand-in for the maker's utility library (com.inscoper.utils): logs an error and shows it in a dialog on the FX thread without blocking the caller.
package com.inscoper.utils.fx.widgets;

import java.io.PrintWriter;
import java.io.StringWriter;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.stage.Window;

public class DisplayError {

	public static void display(Window owner, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		Logger.log(ELogLevel.LOG_ERROR, trace.toString());
		show(owner, e.getMessage() != null ? e.getMessage() : e.toString());
	}

	public static void display(Window owner, String message) {
		Logger.log(ELogLevel.LOG_ERROR, message);
		show(owner, message);
	}

	private static void show(Window owner, String message) {
		try {
			Platform.runLater(() -> {
				Alert alert = new Alert(AlertType.ERROR, message);
				alert.setHeaderText(null);
				if (owner != null && owner.isShowing())
					alert.initOwner(owner);
				alert.show();
			});
		} catch (IllegalStateException noToolkit) {
			// no FX toolkit running: the error is only logged
		}
	}
}
