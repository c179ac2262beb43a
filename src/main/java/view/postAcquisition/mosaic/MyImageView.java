package view.postAcquisition.mosaic;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * The drawing area of a {@link MyImageViewCtrl}: a canvas filling its place in the layout. Scroll,
 * press and drag go to the controller, and a resize makes it fit the viewport to the new size. The
 * fit size is the part of the canvas the last drawn image covers.
 */
public class MyImageView extends Pane {
	private final Canvas canvas = new Canvas();
	private MyImageViewCtrl ctrl;
	private double fitWidth;
	private double fitHeight;

	public MyImageView() {
		setMinSize(0, 0);
		setPrefSize(600, 500);
		canvas.setManaged(false);
		canvas.widthProperty().bind(widthProperty());
		canvas.heightProperty().bind(heightProperty());
		Rectangle clip = new Rectangle();
		clip.widthProperty().bind(widthProperty());
		clip.heightProperty().bind(heightProperty());
		setClip(clip);
		getChildren().add(canvas);

		canvas.widthProperty().addListener(obs -> resized());
		canvas.heightProperty().addListener(obs -> resized());
		setOnScroll(e -> {
			if (ctrl != null)
				ctrl.scroll(e.getX(), e.getY(), e.getDeltaY());
		});
		setOnMousePressed(e -> {
			if (ctrl != null)
				ctrl.mousePressed(e.getX(), e.getY());
		});
		setOnMouseDragged(e -> {
			if (ctrl != null)
				ctrl.mouseDragged(e.getX(), e.getY());
		});
	}

	void setCtrl(MyImageViewCtrl ctrl) {
		this.ctrl = ctrl;
	}

	private void resized() {
		if (ctrl != null)
			ctrl.adjustViewport(true);
	}

	public void clearRect(double x, double y, double w, double h) {
		canvas.getGraphicsContext2D().clearRect(x, y, w, h);
	}

	public void drawImage(Image image, double x, double y, double w, double h) {
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setImageSmoothing(false);
		g.drawImage(image, x, y, w, h);
	}

	public void drawRect(double x, double y, double w, double h) {
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setStroke(Color.YELLOW);
		g.strokeRect(x, y, w, h);
	}

	public double getFitWidth() {
		return fitWidth;
	}

	public void setFitWidth(double fitWidth) {
		this.fitWidth = fitWidth;
	}

	public double getFitHeight() {
		return fitHeight;
	}

	public void setFitHeight(double fitHeight) {
		this.fitHeight = fitHeight;
	}
}
