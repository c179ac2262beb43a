/*
 * Edits a two-dimensional integer point device with up to three controls. Optional X and Y
 * spinners are kept in two-way sync with the device. The joystick is either a multi-axis control
 * built on the device or an XY joystick whose steps move the point by an offset. An optional
 * square preview canvas sets the point on a left click and offers a centering menu on a right
 * click. The preview is redrawn from the device value on each device change, mapping the device
 * range onto 150 canvas pixels through FrapSettings' display conversion.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.FrapHereDevice;
import basicElement.fxElement.joystick.FrapJoystick;
import basicElement.fxElement.joystick.XYJoystick;
import basicElement.roi.PointDouble;
import basicElement.roi.PointInt;

import com.inscoper.utils.fx.widgets.SpinnerInteger;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import utils.RectangleInt;

import view.displaySettings.FrapSettings;

public class FrapHereDeviceField extends DeviceField<FrapHereDevice> {

	private static final int PREVIEW_FRAP_SIZE = 150;

	private Canvas previewFrap;
	private Node frapJoystick;
	private Pane valueFieldsPane;

	/**
	 * Outlined on the preview in device coordinates when not null.
	 */
	private RectangleInt previewRectangle;

	private boolean fieldUpdating = false; //true while updating synchronized fields to avoid updates to device

	private ContextMenu contextMenu;

	public FrapHereDeviceField(FrapHereDevice device, boolean showValueFields, boolean showMapField, boolean useMultiJoystick) {
		super(device);

		Node xField = null, yField = null;

		if(showValueFields) {
			PointInt value = device.getValue();
			SpinnerInteger xSpinner = new SpinnerInteger(device.getMinX(), device.getMaxX(), value.getX());
			SpinnerInteger ySpinner = new SpinnerInteger(device.getMinY(), device.getMaxY(), value.getY());
			// Either spinner writes both coordinates to the device; the flag blocks re-entry while
			// the device listener is pushing values back into the spinners.
			ChangeListener<? super Integer> fieldListener = (obs,o,n) -> {
					if(!fieldUpdating) {
						fieldUpdating = true;
						device.setValue(new PointInt(xSpinner.getValue(), ySpinner.getValue()));
						fieldUpdating = false;
					}
			};
			xSpinner.valueProperty().addListener(fieldListener);
			ySpinner.valueProperty().addListener(fieldListener);
			// Without the flag, setting the X spinner would write a point that still has the old Y
			// before the Y spinner is updated.
			device.addValueListener(()-> {
				fieldUpdating = true;
				xSpinner.setValue(device.getValue().getX());
				ySpinner.setValue(device.getValue().getY());
				fieldUpdating = false;
			});
			Label xLabel = new Label(device.getName()+" X"), yLabel = new Label(device.getName()+" Y");
			xField = new HBox(xLabel, xSpinner);
			yField = new HBox(yLabel, ySpinner);
			((Pane) xField).getStyleClass().add("fieldContainer");
			((Pane) yField).getStyleClass().add("fieldContainer");
			xLabel.getStyleClass().add("name-label");
			yLabel.getStyleClass().add("name-label");
		}

		if(useMultiJoystick) {
			frapJoystick = new FrapJoystick(device);
			if(xField != null) {
				valueFieldsPane = new VBox(xField, yField);
				valueFieldsPane.getStyleClass().add("deviceBox");
			}
		} else {
			frapJoystick = new XYJoystick(500d, null); //TODO real floor and ceiling
			((XYJoystick)frapJoystick).setFactorUpdateConsumer((double[] steps) -> {
				// Joystick steps go through FrapSettings.getRealOffset, are added to the current
				// point and truncated to int; setValue skips the write while listeners are
				// disabled.
				double xStep = steps[0], yStep = steps[1];
				PointDouble realOffset = FrapSettings.getRealOffset(xStep, yStep);
				PointInt curPosition = device.getValue();
				setValue(new PointInt((int)(curPosition.getX() + realOffset.x), (int)(curPosition.getY() + realOffset.y)));
			});

			if(xField != null) {
				((XYJoystick) frapJoystick).addExtraNode(0, xField);
				((XYJoystick) frapJoystick).addExtraNode(1, yField);
			}
		}

		if(showMapField) {
			previewFrap = new Canvas(PREVIEW_FRAP_SIZE,PREVIEW_FRAP_SIZE);

			previewFrap.setCursor(Cursor.HAND);              //TODO setup cursor
			previewFrap.setOnMouseClicked(e -> {
				if(e.getButton() == MouseButton.PRIMARY) {
					// Scales canvas pixels to the device span: with X from 0 to 1000, a click at
					// x=75 gives 75*1000/150 = 500 before FrapSettings.getRealPoint converts it.
					double x = e.getX() * (device.getMaxX()-device.getMinX())/PREVIEW_FRAP_SIZE;
					double y = e.getY() * (device.getMaxY()-device.getMinY())/PREVIEW_FRAP_SIZE;
					PointDouble realPoint = FrapSettings.getRealPoint(x, y);
					setValue(new PointInt((int)realPoint.getX(), (int)realPoint.getY()));
				} else if(e.getButton() == MouseButton.SECONDARY) {
					if(contextMenu == null) {
						// The menu is built on the first right click and reused after that.
						contextMenu = new ContextMenu();
						MenuItem centerSpotItem = new MenuItem("Center spot");
						centerSpotItem.setOnAction(event -> {
							// Integer midpoint of each range, for example X from 0 to 1001 gives
							// 500.
							setValue(new PointInt((device.getMaxX() + device.getMinX())/2, (device.getMaxY() + device.getMinY())/2));
						});
						contextMenu.getItems().add(centerSpotItem);
					}
					// Hiding first lets the menu reopen at the new click position.
					if(contextMenu.isShowing())
						contextMenu.hide();
					contextMenu.show(previewFrap,e.getScreenX(),e.getScreenY());
				}
			});
		}

		// Registered even without a canvas; updatePreviewFrap then computes the position but draws
		// nothing.
		device.addValueListener(() -> updatePreviewFrap());
		updatePreviewFrap();

		updateReadOnly();
	}

	private void updatePreviewFrap() {
		PointInt point = device.getValue();
		PointDouble displayPoint = FrapSettings.getDisplayPoint(point.getX(), point.getY());
		double width = device.getMaxX()-device.getMinX();
		double height = device.getMaxY()-device.getMinY();
		// Pixels per device unit, for example a width of 1000 gives 0.15.
		double xFactor = PREVIEW_FRAP_SIZE/width;
		double yFactor = PREVIEW_FRAP_SIZE/height;
		double x = displayPoint.getX() * xFactor;
		double y = displayPoint.getY() * yFactor;

		if(previewFrap != null) {
			previewFrap.getGraphicsContext2D().setFill(Color.BLACK);
			previewFrap.getGraphicsContext2D().fillRect(0,0,PREVIEW_FRAP_SIZE,PREVIEW_FRAP_SIZE);
			previewFrap.getGraphicsContext2D().setFill(Color.WHITE);
			// A 5-pixel dot roughly centred on the point, over a black background and a white
			// border.
			previewFrap.getGraphicsContext2D().fillOval(x-3,y-3, 5,5);
			previewFrap.getGraphicsContext2D().setStroke(Color.WHITE);
			previewFrap.getGraphicsContext2D().strokeRect(0,0, previewFrap.getWidth(),previewFrap.getHeight());
			if(previewRectangle != null) {
				previewFrap.getGraphicsContext2D().setStroke(Color.WHITE);
				// The rectangle is scaled like the dot and widened by one pixel on each side so it
				// stays outside the selected area.
				previewFrap.getGraphicsContext2D().strokeRect(previewRectangle.getX() * xFactor - 1,previewRectangle.getY() * yFactor - 1,
				        previewRectangle.getWidth() * xFactor + 2,previewRectangle.getHeight() * yFactor + 2);
			}
		}
	}

	public void setPreviewImageRectangle(RectangleInt previewRectangle) {
		this.previewRectangle = previewRectangle;
		updatePreviewFrap();
	}

	@Override
	public PointInt getValue() {
		return getDevice().getValue();
	}

	@Override
	public void setValue(Object value) {
		// Skips the write while the base class is filling the field from the device, so it is not
		// sent back.
		if(!isListenerDisabled())
			getDevice().setValue(value);
	}

	@Override
	public Node getFieldNodeImpl() {
		// Builds a new HBox on each call; adding the same child nodes moves them out of any
		// earlier box, since a JavaFX node has only one parent.
		HBox frapControlPane = new HBox();
		if(previewFrap != null)
			frapControlPane.getChildren().add(previewFrap);
		frapControlPane.getChildren().add(frapJoystick);
		if(valueFieldsPane != null)
			frapControlPane.getChildren().add(valueFieldsPane);
		frapControlPane.getStyleClass().add("frapControlPane");
		return frapControlPane;
	}
}
