/*
 * Keeps one checkbox and one spinner per index type, time then position, in arrays indexed like
 * TYPES. getOccurencePredicates reads them into predicates, and setOccurencePredicates writes
 * predicates back into them.
 */
package view.configuration.mda;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.AcquisitionModifier.ChangePredicate;

import com.inscoper.utils.fx.widgets.SpinnerInteger;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Pane of an acquisition modifier: when it fires, every N time points and/or every N positions.
 */
public class AcquisitionModifierView extends MdaPane {
	private static final IndexType[] TYPES = { IndexType.time, IndexType.position };
	private final CheckBox[] used = new CheckBox[TYPES.length];
	private final SpinnerInteger[] frequency = new SpinnerInteger[TYPES.length];
	protected final GridPane grid = new GridPane();

	public AcquisitionModifierView() {
		grid.getStyleClass().add("paramGrid");
		grid.setHgap(5);
		grid.setVgap(5);
		for (int i = 0; i < TYPES.length; i++) {
			used[i] = new CheckBox();
			// Frequency ranges from 1 upward and starts at 1. The spinner is disabled while its
			// checkbox is clear.
			frequency[i] = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
			frequency[i].disableProperty().bind(used[i].selectedProperty().not());
			grid.addRow(i, new FontIcon(TYPES[i] == IndexType.time ? Ionicons.ION_IOS_STOPWATCH : Ionicons.ION_ANDROID_PIN), new HBox(5, used[i], frequency[i]));
		}
		getRoot().getChildren().add(grid);
	}

	public List<ChangePredicate> getOccurencePredicates() {
		List<ChangePredicate> res = new ArrayList<>();
		// Only checked rows produce a predicate; an unchecked row gives nothing, whatever its
		// spinner shows.
		for (int i = 0; i < TYPES.length; i++)
			if (used[i].isSelected())
				res.add(new ChangePredicate(TYPES[i], frequency[i].getValue()));
		return res;
	}

	public void setOccurencePredicates(List<ChangePredicate> predicates) {
		for (int i = 0; i < TYPES.length; i++) {
			// Each row is cleared first, so a type absent from the list ends unchecked while its
			// spinner keeps its old value. With two predicates of one type, the last one's
			// frequency wins.
			used[i].setSelected(false);
			for (ChangePredicate predicate : predicates)
				if (predicate.getType() == TYPES[i]) {
					used[i].setSelected(true);
					frequency[i].setValue(predicate.getFrequency());
				}
		}
	}
}
