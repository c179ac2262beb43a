/*
 * Builds the time-lapse grid: a spinner for the number of time points (0 up to Integer.MAX_VALUE,
 * 0 by default), an interval field, a total-time field, a burst checkbox, and the validate button
 * below them. The widgets are public fields, read and written directly by whatever drives this
 * pane.
 */
package view.configuration.mda;

import basicElement.fxElement.DurationField;

import com.inscoper.utils.fx.widgets.SpinnerInteger;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The time-lapse pane: number of points, interval and total duration (ms), burst mode.
 */
public class TimeView extends MdaPane {
	public final SpinnerInteger nbPoints = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
	public final DurationField interval = new DurationField();
	public final DurationField totalTime = new DurationField();
	public final CheckBox burstMode = new CheckBox();

	public TimeView() {
		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		grid.setHgap(5);
		grid.setVgap(5);
		grid.addRow(0, new FontIcon(Ionicons.ION_IMAGES), nbPoints);
		grid.addRow(1, new FontIcon(Ionicons.ION_IOS_STOPWATCH), interval);
		grid.addRow(2, new FontIcon(Ionicons.ION_CLOCK), totalTime);
		grid.addRow(3, new FontIcon(Ionicons.ION_FLASH), burstMode);
		// Column 1 places the button under the inputs rather than under the icons.
		grid.add(getValidateBtn(), 1, 4);
		getRoot().getChildren().add(grid);
	}
}
