// Stand-in for the maker's graph library MultiGraphElemParamEditorTableView (edits the parameters of several graph elements in one table).
package com.inscoper.graph.javafx.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import com.inscoper.graph.GraphElem;
import com.inscoper.graph.ParamEditionFields;
import com.inscoper.utils.fx.pane.ExternalParameterViewContainer;
import com.inscoper.utils.lang.Pair;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * One row list per graph element, all shown in one table. Confirm writes getLocalData back into
 * the elements; cancel reloads the rows from them.
 */
public abstract class MultiGraphElemParamEditorTableView<T, F extends ParamEditionFields> extends BorderPane {
	private final Map<GraphElem<T>, List<F>> items = new LinkedHashMap<>();
	private final TableView<F> tableView = new TableView<>();
	private final HBox confirmCancel;
	private final ExternalParameterViewContainer parameterContainer;

	public MultiGraphElemParamEditorTableView() {
		this(null);
	}

	public MultiGraphElemParamEditorTableView(ExternalParameterViewContainer parameterContainer) {
		this.parameterContainer = parameterContainer;
		Button confirm = new Button(null, new FontIcon(Material.CHECK));
		confirm.setOnAction(e -> confirm());
		Button cancel = new Button(null, new FontIcon(Material.CLOSE));
		cancel.setOnAction(e -> refreshLocalData());
		confirmCancel = new HBox(confirm, cancel);
		setBottom(confirmCancel);
	}

	public abstract Collection<Pair<GraphElem<T>, T>> getLocalData();

	public abstract void refreshLocalData();

	public abstract void onErrorStatusChange();

	/** Shows the rows of these elements. */
	public void setGraphElems(Collection<GraphElem<T>> elems) {
		items.clear();
		for(GraphElem<T> elem : elems) {
			items.put(elem, new ArrayList<>());
		}
		refreshLocalData();
		updateTable();
		showTableView();
	}

	public void confirm() {
		for(Pair<GraphElem<T>, T> pair : getLocalData()) {
			pair.getFirst().setData(pair.getSecond());
		}
		refreshLocalData();
	}

	/** The cell shows the row's get/is + property getter: a Node as graphic, anything else as text. */
	public TableColumn<F, ?> addColumn(String header, String propertyName, String[] styleClasses) {
		TableColumn<F, Object> column = new TableColumn<>(header);
		String suffix = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		column.setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(readProperty(cell.getValue(), suffix)));
		column.setCellFactory(col -> new TableCell<>() {
			@Override
			protected void updateItem(Object item, boolean empty) {
				super.updateItem(item, empty);
				setGraphic(!empty && item instanceof Node node ? node : null);
				setText(empty || item == null || item instanceof Node ? null : item.toString());
			}
		});
		column.getStyleClass().addAll(styleClasses);
		tableView.getColumns().add(column);
		return column;
	}

	private static Object readProperty(Object row, String suffix) {
		for(String prefix : new String[] {"get", "is"}) {
			try {
				Method getter = row.getClass().getMethod(prefix + suffix);
				return getter.invoke(row);
			} catch (NoSuchMethodException e) {
				// try the next prefix
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException("No getter for " + suffix + " in " + row.getClass());
	}

	protected void showTableView() {
		setRoot(tableView);
	}

	public TableView<F> getTableView() {
		return tableView;
	}

	public void setRoot(Node root) {
		setCenter(root);
	}

	public Iterable<GraphElem<T>> getGraphElems() {
		return new ArrayList<>(items.keySet());
	}

	public List<F> getItems(GraphElem<T> elem) {
		return items.getOrDefault(elem, new ArrayList<>());
	}

	public void setItems(GraphElem<T> elem, List<F> rows) {
		items.put(elem, new ArrayList<>(rows));
		updateTable();
	}

	private void updateTable() {
		List<F> all = new ArrayList<>();
		items.values().forEach(all::addAll);
		tableView.getItems().setAll(all);
	}

	public void setConfirmCancelVisibility(boolean visible) {
		confirmCancel.setVisible(visible);
		confirmCancel.setManaged(visible);
	}

	public void displayInParameterView(Node node) {
		if(parameterContainer != null) {
			parameterContainer.setContent(node);
		}
	}

	public void clear() {
		items.clear();
		tableView.getItems().clear();
		if(parameterContainer != null) {
			parameterContainer.resetContent();
		}
	}
}
