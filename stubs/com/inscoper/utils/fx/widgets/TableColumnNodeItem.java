// Stand-in for the maker's utility library (com.inscoper.utils): a table column showing a node given by each row.
package com.inscoper.utils.fx.widgets;

import java.util.function.Function;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;

public class TableColumnNodeItem<S, N extends Node> extends TableColumn<S, N> {

	/** The default cell shows a Node value as its graphic. */
	public TableColumnNodeItem(Function<S, N> nodeOf) {
		setCellValueFactory(cd -> new SimpleObjectProperty<>(nodeOf.apply(cd.getValue())));
		setSortable(false);
	}
}
