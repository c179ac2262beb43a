// Stand-in for the maker's utility library (com.inscoper.utils): a table column with a button removing its row.
package com.inscoper.utils.fx.widgets;

import java.util.function.Consumer;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;

public class TableColumnRemoveItem<S> extends TableColumn<S, Button> {

	public TableColumnRemoveItem(Consumer<S> remove) {
		setCellValueFactory(cd -> {
			Button button = new Button(null, new FontIcon(Ionicons.ION_CLOSE));
			button.getStyleClass().add("removeBtn");
			button.setOnAction(e -> remove.accept(cd.getValue()));
			return new SimpleObjectProperty<>(button);
		});
		setSortable(false);
	}
}
