// Stand-in for the maker's utility library (com.inscoper.utils): a yes/no/cancel confirmation dialog.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

public class YesNoCancelWindowCtrl {

	/** Waits for the answer and runs the action given for it (a null action does nothing). */
	public static void showAndWait(Window owner, String message, Runnable onYes, Runnable onNo, Runnable onCancel) {
		Alert alert = new Alert(AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
		alert.setHeaderText(null);
		if (owner != null && owner.isShowing())
			alert.initOwner(owner);
		ButtonType answer = alert.showAndWait().orElse(ButtonType.CANCEL);
		Runnable action = answer == ButtonType.YES ? onYes : answer == ButtonType.NO ? onNo : onCancel;
		if (action != null)
			action.run();
	}
}
