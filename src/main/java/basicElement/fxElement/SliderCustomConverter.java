/*
 * Wraps a Slider with an optional label of the converted value and a pane of marker buttons
 * rebuilt whenever the given markers list changes. Marker buttons move the slider to their stored
 * position. The add and remove context menus edit that same list, and the rebuild then shows the
 * edit. Both menus open only while contextMenuAccessible is true, and sliderVisible hides the
 * slider and frees its layout space.
 */
package basicElement.fxElement;

import com.inscoper.utils.converter.DoubleConverter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

/**
 * Slider with, when a converter is given, a label showing the converted value, and a row of
 * "go to" marker buttons. While the context menu is accessible (expert mode), a right click on the
 * slider adds a marker at the current value and a right click on a marker removes it; the markers
 * list given is edited in place.
 */
public class SliderCustomConverter extends VBox {

	/**
	 * One marker's fixed text and slider position; the add menu labels it with the formatted value
	 * at the moment it is added.
	 */
	public static class SliderButtonGoto {
		private final String text;
		private final double position;

		public SliderButtonGoto(String text, double position) {
			this.text = text;
			this.position = position;
		}

		public String getText() { return text; }
		public double getPosition() { return position; }
	}

	private final Slider slider = new Slider();
	private final DoubleConverter converter;
	private final ObservableList<SliderButtonGoto> markers;
	private final FlowPane markersPane = new FlowPane();
	private final BooleanProperty contextMenuAccessible = new SimpleBooleanProperty();
	private final BooleanProperty sliderVisible = new SimpleBooleanProperty(true);
	/**
	 * -1, JavaFX's computed-size value, until setSliderWidth is called; setOrientation reapplies
	 * it to the new axis.
	 */
	private double sliderWidth = -1;

	public SliderCustomConverter(DoubleConverter converter, ObservableList<SliderButtonGoto> markers) {
		this.converter = converter;
		this.markers = markers;
		getStyleClass().add("sliderCustomConverter");
		slider.visibleProperty().bind(sliderVisible);
		// managed is bound as well, so a hidden slider takes no room in the layout.
		slider.managedProperty().bind(sliderVisible);
		getChildren().add(slider);

		if (converter != null) {
			Label label = new Label();
			slider.valueProperty().addListener((obs, ov, nv) -> label.setText(format(nv.doubleValue())));
			// Sets the first text now, because the listener only fires on later changes.
			label.setText(format(slider.getValue()));
			getChildren().add(label);
		}

		MenuItem add = new MenuItem(null, new FontIcon(Material.ADD));
		// Stores the raw slider value but shows it formatted, e.g. 0.12345 with no converter
		// becomes the text 0.123.
		add.setOnAction(e -> markers.add(new SliderButtonGoto(format(getValue()), getValue())));
		ContextMenu menu = new ContextMenu(add);
		slider.setOnContextMenuRequested(e -> {
			if (contextMenuAccessible.get())
				menu.show(slider, e.getScreenX(), e.getScreenY());
		});

		// Every list change, including one made outside this slider, rebuilds all buttons.
		markers.addListener((ListChangeListener<SliderButtonGoto>) c -> updateMarkers());
		updateMarkers();
		getChildren().add(markersPane);
	}

	private String format(double value) {
		double shown = converter == null ? value : converter.convert(value);
		// Rounds to three decimals: e.g. 2.71828 gives 2718 thousandths and shows as 2.718.
		return String.valueOf(Math.round(shown * 1000) / 1000d);
	}

	private void updateMarkers() {
		// Buttons and their menus are rebuilt from scratch, each menu tied to its own marker.
		markersPane.getChildren().clear();
		for (SliderButtonGoto marker : markers) {
			Button btn = new Button(marker.getText());
			btn.getStyleClass().add("button-secondary");
			btn.setOnAction(e -> setValue(marker.getPosition()));
			MenuItem remove = new MenuItem(null, new FontIcon(Material.DELETE));
			// SliderButtonGoto does not override equals, so this removes this very object, not
			// another marker with the same text and position.
			remove.setOnAction(e -> markers.remove(marker));
			ContextMenu menu = new ContextMenu(remove);
			btn.setOnContextMenuRequested(e -> {
				if (contextMenuAccessible.get())
					menu.show(btn, e.getScreenX(), e.getScreenY());
			});
			markersPane.getChildren().add(btn);
		}
		// An empty list hides the pane and frees its space.
		markersPane.setVisible(!markers.isEmpty());
		markersPane.setManaged(!markers.isEmpty());
	}

	public void setMin(double min) { slider.setMin(min); }
	public void setMax(double max) { slider.setMax(max); }

	public void setOrientation(Orientation orientation) {
		slider.setOrientation(orientation);
		// Reapplies the stored size so it lands on the axis that now runs along the slider.
		setSliderWidth(sliderWidth);
	}

	public void setSliderWidth(double width) {
		sliderWidth = width;
		// A vertical slider takes the value as its preferred height, so the value always sets the
		// slider's length.
		if (slider.getOrientation() == Orientation.VERTICAL)
			slider.setPrefHeight(width);
		else
			slider.setPrefWidth(width);
	}

	public void setColor(Color color) {
		// A null color leaves the style as it is. Otherwise each 0-to-1 component becomes two hex
		// digits, e.g. red 1.0 gives ff, and sets -fx-base, replacing any other inline style;
		// alpha is dropped.
		if (color != null)
			slider.setStyle("-fx-base: " + String.format("#%02x%02x%02x", (int) Math.round(color.getRed() * 255),
					(int) Math.round(color.getGreen() * 255), (int) Math.round(color.getBlue() * 255)) + ";");
	}

	public BooleanProperty contextMenuAccessibleProperty() { return contextMenuAccessible; }
	public BooleanProperty sliderVisibleProperty() { return sliderVisible; }
	public double getValue() { return slider.getValue(); }
	public void setValue(double value) { slider.setValue(value); }
	public DoubleProperty valueProperty() { return slider.valueProperty(); }
}
