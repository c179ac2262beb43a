package view.postAcquisition.mosaic;

import basicElement.fxElement.ZoomableImageView;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

/**
 * The drawing area of a {@link MyImageViewCtrl}: scroll, press, drag, release and click go to the
 * controller, and a resize makes it fit the viewport to the new size. The fit size is the part of
 * the canvas the last drawn image covers.
 */
public class MyImageView extends ZoomableImageView {
	private double fitWidth;
	private double fitHeight;

	public MyImageView() {
		setPrefSize(600, 500);
	}

	void setCtrl(MyImageViewCtrl ctrl) {
		setCtrl(new Ctrl() {
			public void scroll(double x, double y, double delta) {
				ctrl.scroll(x, y, delta);
			}

			public void mousePressed(double x, double y) {
				ctrl.mousePressed(x, y);
			}

			public void mouseDragged(double x, double y) {
				ctrl.mouseDragged(x, y);
			}

			public void redraw() {
				ctrl.adjustViewport(true);
			}
		});
		setOnMouseReleased(e -> ctrl.mouseReleased(e.getX(), e.getY()));
		setOnMouseClicked(e -> ctrl.mouseClicked(e.getX(), e.getY(), e.getClickCount()));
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

	/** A ROI outline: a small circle for a point, else the closed polygon of its points. */
	public void drawRoi(double[] xs, double[] ys) {
		GraphicsContext g = canvas.getGraphicsContext2D();
		g.setStroke(Color.CYAN);
		if (xs.length == 1)
			g.strokeOval(xs[0] - 3, ys[0] - 3, 6, 6);
		else
			g.strokePolygon(xs, ys, xs.length);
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
