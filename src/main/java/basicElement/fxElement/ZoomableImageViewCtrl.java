package basicElement.fxElement;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointDouble;

import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import javafx.scene.image.Image;

import utils.Utilities;

/**
 * Shows the current image of its main displayer in a {@link ZoomableImageView}. The viewport
 * (fractions of the image) is shared with the displayer tree: scrolling zooms about the cursor,
 * dragging pans.
 */
public class ZoomableImageViewCtrl extends ImageDisplayerBaseCtrl implements ZoomableImageView.Ctrl {
	private static final double ZOOM_IN_FACTOR = 1 / 1.5, ZOOM_OUT_FACTOR = 1.5;
	private static final int MIN_PIXELS = 10;

	private final ZoomableImageView view;
	private double pressX, pressY;

	public ZoomableImageViewCtrl(ZoomableImageView view) {
		this.view = view;
		view.setCtrl(this);
	}

	@Override
	public void scroll(double x, double y, double delta) {
		PointDouble p = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		zoom(p.getX(), p.getY(), delta);
	}

	@Override
	public void mousePressed(double x, double y) {
		PointDouble p = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mousePressedOnImage(p.getX(), p.getY());
	}

	@Override
	public void mouseDragged(double x, double y) {
		PointDouble p = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mouseDraggedOnImage(p.getX(), p.getY());
	}

	/**
	 * Zooms the shared viewport once, from this view only: a scroll on a linked view is not handed
	 * down to this one, whose image follows the viewport.
	 */
	private void zoom(double x, double y, double delta) {
		Viewport vp = getViewport();
		MdaImage image = getImage();
		if (vp != null && image != null) {
			double scale = delta > 0 ? ZOOM_IN_FACTOR : ZOOM_OUT_FACTOR;
			// keeps at least MIN_PIXELS image pixels in view
			scale = Math.max(scale, Math.min(MIN_PIXELS / (vp.getWidth() * image.getWidth()),
					MIN_PIXELS / (vp.getHeight() * image.getHeight())));
			// the image point under the cursor stays under it
			double fx = x / image.getWidth(), fy = y / image.getHeight();
			setViewport(clamp(fx - (fx - vp.getX()) * scale, fy - (fy - vp.getY()) * scale, vp.getWidth() * scale,
					vp.getHeight() * scale));
		}
	}

	@Override
	protected boolean onMousePressedOnImage(double x, double y) {
		pressX = x;
		pressY = y;
		return true;
	}

	@Override
	protected boolean onMouseDraggedOnImage(double x, double y) {
		Viewport vp = getViewport();
		MdaImage image = getImage();
		if (vp != null && image != null) {
			// the pixel grabbed at the press comes back under the cursor
			Viewport moved = clamp(vp.getX() + (pressX - x) / image.getWidth(),
					vp.getY() + (pressY - y) / image.getHeight(), vp.getWidth(), vp.getHeight());
			if (moved.getX() != vp.getX() || moved.getY() != vp.getY())
				setViewport(moved);
		}
		return false;
	}

	private static Viewport clamp(double x, double y, double width, double height) {
		width = Math.min(width, 1);
		height = Math.min(height, 1);
		return new Viewport(Math.max(0, Math.min(x, 1 - width)), Math.max(0, Math.min(y, 1 - height)), width, height);
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		if (newImage != null && getViewport() == null)
			setViewport(new Viewport(0.0, 0.0, 1.0, 1.0));
		else
			refresh();
	}

	@Override
	protected void onViewportChanged(String camera, Viewport rect) {
		super.onViewportChanged(camera, rect);
		refresh();
	}

	@Override
	protected void onLutChanged() {
		refresh();
	}

	@Override
	protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
		super.onSubImageIndexChanged(oldIndex, newIndex);
		refresh();
	}

	@Override
	protected void onImageDisplayerChanged() {
		super.onImageDisplayerChanged();
		refresh();
	}

	@Override
	protected void refresh() {
		Utilities.runSafe(this::redraw);
	}

	/** Draws the viewport part of the current image scaled to fit the view, keeping its ratio. */
	@Override
	public void redraw() {
		MdaImage image = getSubImage();
		Viewport vp = getViewport();
		if (image == null || vp == null || image.getData() == null) {
			view.draw(null, 0, 0, 0, 0, 0, 0);
			return;
		}
		Image fxImage = image.getData().getFXImage(image.getLut() == null ? new ScaleAndLut() : image.getLut());
		double sx = vp.getX() * image.getWidth(), sy = vp.getY() * image.getHeight();
		double sw = vp.getWidth() * image.getWidth(), sh = vp.getHeight() * image.getHeight();
		double factor = Math.min(view.getWidth() / sw, view.getHeight() / sh);
		view.draw(fxImage, sx, sy, sw, sh, sw * factor, sh * factor);
	}
}
