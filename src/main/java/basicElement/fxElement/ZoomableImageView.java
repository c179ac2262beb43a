package basicElement.fxElement;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * Image area that fills its place in the layout: scroll, press and drag go to its {@link Ctrl}
 * (for a {@link ZoomableImageViewCtrl}, scrolling zooms and dragging pans), and so does a resize.
 */
public class ZoomableImageView extends Pane {
	/** What the view tells its controller, in view coordinates. */
	public interface Ctrl {
		void scroll(double x, double y, double delta);

		void mousePressed(double x, double y);

		void mouseDragged(double x, double y);

		/** The view has a new size. */
		void redraw();
	}

	protected final Canvas canvas = new Canvas();
	private Ctrl ctrl;

	public ZoomableImageView() {
		getStyleClass().add("zoomableImageView");
		setMinSize(0, 0);
		setPrefSize(400, 300);
		canvas.setManaged(false);
		canvas.widthProperty().bind(widthProperty());
		canvas.heightProperty().bind(heightProperty());
		Rectangle clip = new Rectangle();
		clip.widthProperty().bind(widthProperty());
		clip.heightProperty().bind(heightProperty());
		setClip(clip);
		getChildren().add(canvas);

		canvas.widthProperty().addListener(obs -> redraw());
		canvas.heightProperty().addListener(obs -> redraw());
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

	protected void setCtrl(Ctrl ctrl) {
		this.ctrl = ctrl;
	}

	private void redraw() {
		if (ctrl != null)
			ctrl.redraw();
	}

	/** Draws the source part of the image at the top left of the view, cleared around it. */
	void draw(Image image, double sx, double sy, double sw, double sh, double width, double height) {
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setFill(Color.BLACK);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.setImageSmoothing(false);
		if (image != null)
			g.drawImage(image, sx, sy, sw, sh, 0, 0, width, height);
	}
}
