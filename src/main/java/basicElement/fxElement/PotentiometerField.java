/*
 * Draws a round knob on a fixed 80-pixel canvas and turns presses and drags into an angle stored
 * in value. Any change to value, azymutal, azymutalLength or trackPosition redraws through
 * Utilities.runSafe. Each drawing shows a white pointer along the value angle, plus either a dot
 * or an arc on the track.
 */
package basicElement.fxElement;

import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcType;

import utils.Utilities;

/**
 * Rotary knob whose value is an angle in degrees (0 to the right, counter-clockwise). The mark
 * sits on a track at trackPosition (0 centre, 1 edge); in azimuthal mode an arc of
 * azymutalLength degrees centred on the value is drawn on that track.
 */
public class PotentiometerField extends StackPane {
	private static final double SIZE = 80;

	private final DoubleProperty value = new SimpleDoubleProperty();
	private final BooleanProperty azymutal = new SimpleBooleanProperty();
	private final DoubleProperty azymutalLength = new SimpleDoubleProperty();
	private final DoubleProperty trackPosition = new SimpleDoubleProperty(1);
	private final Canvas canvas = new Canvas(SIZE, SIZE);

	public PotentiometerField() {
		getStyleClass().add("potentiometer");
		getChildren().add(canvas);
		for (Observable o : new Observable[] { value, azymutal, azymutalLength, trackPosition })
			o.addListener(obs -> Utilities.runSafe(this::draw));
		canvas.setOnMousePressed(this::mouseMoved);
		canvas.setOnMouseDragged(this::mouseMoved);
		draw();
	}

	private void mouseMoved(MouseEvent e) {
		// Canvas y grows downward, so it is flipped to make angles counter-clockwise from the
		// right; e.g. a press at (40, 0) gives atan2(40, 0) = 90 degrees, straight up.
		double angle = Math.toDegrees(Math.atan2(SIZE / 2 - e.getY(), e.getX() - SIZE / 2));
		// Negative angles from atan2 get 360 added, e.g. -90 becomes 270, so a full turn stays
		// positive.
		value.set(angle < 0 ? angle + 360 : angle);
	}

	private void draw() {
		GraphicsContext g = canvas.getGraphicsContext2D();
		// r leaves 2 pixels of margin so the outline stroke stays inside the canvas.
		double c = SIZE / 2, r = SIZE / 2 - 2;
		g.clearRect(0, 0, SIZE, SIZE);
		g.setFill(Color.DIMGRAY);
		g.fillOval(c - r, c - r, 2 * r, 2 * r);
		g.setStroke(Color.LIGHTGRAY);
		g.setLineWidth(1);
		g.strokeOval(c - r, c - r, 2 * r, 2 * r);

		// trackPosition is clamped to [0, 1] and scaled to r - 4, the pointer length; e.g. 0.5
		// gives 0.5 * 34 = 17 pixels from the centre.
		double track = Math.max(0, Math.min(1, trackPosition.get())) * (r - 4);
		double angle = Math.toRadians(value.get());
		double cos = Math.cos(angle), sin = Math.sin(angle);
		g.setStroke(Color.WHITE);
		g.setLineWidth(2);
		// The end point subtracts the sine because canvas y points down.
		g.strokeLine(c, c, c + (r - 4) * cos, c - (r - 4) * sin);
		g.setStroke(Color.DODGERBLUE);
		g.setFill(Color.DODGERBLUE);
		g.setLineWidth(4);
		// strokeArc takes a start and extent in degrees counter-clockwise, like value, so the arc
		// spans from value - azymutalLength / 2 to value + azymutalLength / 2; otherwise an
		// 8-pixel dot is centred on the track.
		if (azymutal.get())
			g.strokeArc(c - track, c - track, 2 * track, 2 * track, value.get() - azymutalLength.get() / 2,
					azymutalLength.get(), ArcType.OPEN);
		else
			g.fillOval(c + track * cos - 4, c - track * sin - 4, 8, 8);
	}

	public DoubleProperty valueProperty() { return value; }
	public void setValue(double value) { this.value.set(value); }
	public BooleanProperty azymutalProperty() { return azymutal; }
	public DoubleProperty azymutalLengthProperty() { return azymutalLength; }
	public DoubleProperty trackPositionProperty() { return trackPosition; }
}
