// Stand-in for the maker's utility library (com.inscoper.utils): a table view.
package com.inscoper.utils.fx.widgets;

import javafx.scene.control.TableView;

public class InscTableView<S> extends TableView<S> {
}
