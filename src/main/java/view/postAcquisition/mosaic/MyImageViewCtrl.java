/*
 * Turns mouse input on a MyImageView into pans, zooms and ROIs, and renders the visible tiles of
 * the current image onto that view. Each public mouse method converts view coordinates to image
 * pixels with toPixelPoint and passes them to the base class's matching ...OnImage method. Changes
 * to the image, viewport, LUT, masks, sub-image or ROIs all end in refresh. refresh queues a
 * render task on a one-by-one runner. That task builds the list of tiles and masks, then draws
 * them together with borders and ROIs in one block. The tile cache is shared between tasks and is
 * invalidated by counting cacheVersion.
 */
package view.postAcquisition.mosaic;

import basicElement.fxElement.AutoContrastMode;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.imageTreatment.ImageMask;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.roi.PointDouble;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataPolygon;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;
import com.inscoper.utils.number.parser.clamp.NumberClamp;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.image.Image;

import utils.RectangleDouble;
import utils.RectangleInt;
import utils.RunThreadOneByOne;
import utils.Utilities;

/**
 * Viewport values are fractions of the image (0 to 1), not pixels; refresh multiplies them by the
 * image size. Rendered tiles are cached by their pixel rectangle only, so any change to image,
 * LUT, mask or sub-image must count a new cacheVersion.
 */
public class MyImageViewCtrl extends ImageDisplayerBaseCtrl {
	/** Invalidations counted, and the one the cached tiles were drawn for. */
	private volatile int cacheVersion;
	/**
	 * Written only inside synchronized(cache) by render tasks; when it differs from the version a
	 * task read, the cache still holds tiles of an earlier image or LUT.
	 */
	private int cachedVersion;
	/**
	 * As a WeakHashMap, an entry can be dropped by the garbage collector once nothing else
	 * references its key, so a lookup can miss and the tile is then converted again.
	 */
	private Map<RectangleInt, Image> cache = new WeakHashMap<>();

	private MyImageView view;
	/**
	 * Image pixel of the last press; panning measures movement from it and ROI rectangles start at
	 * it.
	 */
	private double offsetX, offsetY;
	/**
	 * Set only by a drag outside SOFTWARE_MOVE mode, so a ROI drag is not also taken as a point
	 * click.
	 */
	private boolean dragged;
	/**
	 * These multiply the viewport size: scrolling with a positive delta shrinks it to two thirds
	 * (zoom in), and a negative or zero delta grows it by half.
	 */
	private static final double ZOOM_IN_FACTOR = 1 / 1.5, ZOOM_OUT_FACTOR = 1.5;
	/**
	 * Smallest number of image pixels a zoom may leave visible, along the axis that reaches it
	 * first.
	 */
	private static final int MIN_PIXELS = 100;
	/**
	 * Render tasks run one after another on this runner, not on the caller's thread.
	 */
	private RunThreadOneByOne refresher = new RunThreadOneByOne(true);
	private BooleanProperty borderVisible;
	/**
	 * Ignores its argument and returns the base class's current sub-image.
	 */
	private final UnaryOperator<MdaImage> defaultSubImageGetter = image -> getSubImage();
	private UnaryOperator<MdaImage> subImageGetter = defaultSubImageGetter;
	/**
	 * Time of the last render start, used to allow at most one render per 100 ms.
	 */
	private long lastdisplayTimeStamp;
	private Supplier<AutoContrastMode> autoContrastMode;
	private ObjectProperty<ImageViewMouseMode> mouseMode;

	public MyImageViewCtrl(MyImageView view, Supplier<AutoContrastMode> autoContrastMode,
			ObjectProperty<ImageViewMouseMode> mouseMode) {
		this.view = view;
		// A null mode gets a private property fixed at SOFTWARE_MOVE, so mouseMode.get() can
		// always be called.
		this.mouseMode = mouseMode == null ? new SimpleObjectProperty<>(ImageViewMouseMode.SOFTWARE_MOVE) : mouseMode;
		this.autoContrastMode = autoContrastMode;
		view.setCtrl(this);
	}

	public void scroll(double x, double y, double deltaY) {
		PointDouble pointPixel = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mouseScrolledOnImage(pointPixel.x, pointPixel.y, deltaY);
	}

	@Override
	protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
		Viewport curViewport = getViewport();
		MdaImage image = getImage();

		if (curViewport != null && image != null) {
			if (mouseMode.get() == ImageViewMouseMode.SOFTWARE_MOVE || mouseMode.get() == ImageViewMouseMode.ROI) {
				double scale;
				if (delta > 0)
					scale = ZOOM_IN_FACTOR;
				else
					scale = ZOOM_OUT_FACTOR;

				// Worked example: image 1000 wide, viewport width 0.5 (500 pixels): 100 / 0.5 /
				// 1000 = 0.2, so zooming in cannot leave fewer than 100 pixels across. Growth past
				// the whole image is capped later by clampViewportInView.
				double minScale = Math.min(MIN_PIXELS / curViewport.getWidth() / image.getWidth(),
						MIN_PIXELS / curViewport.getHeight() / image.getHeight());
				double maxScale = Math.max(image.getWidth() / curViewport.getWidth(),
						image.getHeight() / curViewport.getHeight());

				scale = NumberClamp.clamp(scale, minScale, maxScale);

				// Keeps the image point under the cursor at the same place: cursor at pixel 500 of
				// 1000 (0.5), old X 0.25, width 0.5, scale 2/3 gives X 0.333 and width 0.333, so
				// the cursor stays halfway across the viewport.
				double viewportX = ((x / image.getWidth()) - (x / image.getWidth() - curViewport.getX()) * scale);
				double viewportY = ((y / image.getHeight()) - (y / image.getHeight() - curViewport.getY()) * scale);
				double viewportWidth = scale * curViewport.getWidth();
				double viewportHeight = scale * curViewport.getHeight();

				Viewport newViewport = clampViewportInView(viewportX, viewportY, viewportWidth, viewportHeight);
				setViewport(newViewport);
			}
		}

		return true;
	}

	public void mousePressed(double x, double y) {
		PointDouble pointPixel = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mousePressedOnImage(pointPixel.x, pointPixel.y);
	}

	@Override
	protected boolean onMousePressedOnImage(double x, double y) {
		// A new press resets dragged, so each gesture is judged on its own.
		offsetX = x;
		offsetY = y;
		dragged = false;
		return true;
	}

	public void mouseDragged(double x, double y) {
		PointDouble pointPixel = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mouseDraggedOnImage(pointPixel.x, pointPixel.y);
	}

	@Override
	protected boolean onMouseDraggedOnImage(double x, double y) {
		// offsetX is not updated while panning: after each move the pointer lies again over the
		// pressed pixel, so x minus offsetX stays the total offset still to apply, unless clamping
		// stopped the viewport.
		if (mouseMode.get() == ImageViewMouseMode.SOFTWARE_MOVE) {
			Viewport viewport = getViewport();
			MdaImage image = getImage();
			double moveX = offsetX - x;
			double moveY = offsetY - y;

			if (viewport != null && image != null) {
				double oldX = viewport.getX();
				double oldY = viewport.getY();
				// Pixel movement is turned into a fraction of the image, in the direction opposite
				// to the mouse.
				double viewportX = moveX / image.getWidth() + viewport.getX();
				double viewportY = moveY / image.getHeight() + viewport.getY();
				Viewport newViewport = clampViewportInView(viewportX, viewportY, viewport.getWidth(),
						viewport.getHeight());

				// At an image edge the clamp can leave the position unchanged; then no new
				// viewport is set and nothing is re-rendered.
				if (oldX != newViewport.getX() || oldY != newViewport.getY())
					setViewport(newViewport);
			}
			return false;
		}
		dragged = true;
		return true;
	}

	public void mouseReleased(double x, double y) {
		PointDouble pointPixel = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mouseReleasedOnImage(pointPixel.x, pointPixel.y);
	}

	/** In ROI mode, a drag adds the rectangle from the pressed pixel to this one. */
	@Override
	protected boolean onMouseReleasedOnImage(double x, double y) {
		if (mouseMode.get() == ImageViewMouseMode.ROI && dragged) {
			RoiDataPolygon rectangle = new RoiDataPolygon();
			rectangle.setFixedPointNumber(true);
			// Corners go in order around the rectangle: pressed point, same row at release x,
			// release point, then release row at press x.
			rectangle.addRealPoint(new PointDouble(offsetX, offsetY));
			rectangle.addRealPoint(new PointDouble(x, offsetY));
			rectangle.addRealPoint(new PointDouble(x, y));
			rectangle.addRealPoint(new PointDouble(offsetX, y));
			addImageRoi(rectangle);
		}
		return true;
	}

	public void mouseClicked(double x, double y, int clickCount) {
		PointDouble pointPixel = toPixelPoint(view.getWidth(), view.getHeight(), x, y);
		mouseClickedOnImage(pointPixel.x, pointPixel.y, clickCount);
	}

	/** In ROI mode, a single click that was no drag adds a point. */
	@Override
	protected boolean onMouseClickedOnImage(double x, double y, int clickCount) {
		// A press and release with no drag in between, on its first click, gives a point ROI.
		if (mouseMode.get() == ImageViewMouseMode.ROI && !dragged && clickCount == 1)
			addImageRoi(new RoiDataPoint(x, y));
		return true;
	}

	/** The ROI is placed on the camera of the image shown; without image there is none. */
	private void addImageRoi(RoiData roi) {
		MdaImage image = getImage();
		if (image != null)
			addRoi(new RoiCameraPosition(MMTags.getCamera(image.getTags()), roi, null));
	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		// ROIs are drawn by the render task, so any ROI change redraws the whole view.
		refresh();
	}

	/** Outlines of the ROIs of the image's camera, over the image. */
	private void drawRois(double ivWidth, double ivHeight, MdaImage image) {
		// Only ROIs whose camera matches the image's camera tag are drawn; their pixel points are
		// converted to display coordinates.
		for (RoiCameraPosition roi : getRoisCamera()) {
			if (RoiCameraPosition.isIndexOk(roi.getCamera(), MMTags.getCamera(image.getTags()))) {
				List<PointDouble> points = roi.getRoi().getRealPoints();
				double[] xs = new double[points.size()], ys = new double[points.size()];
				for (int i = 0; i < points.size(); i++) {
					PointDouble point = toDisplayPoint(ivWidth, ivHeight, points.get(i).x, points.get(i).y);
					xs[i] = point.x;
					ys[i] = point.y;
				}
				view.drawRoi(xs, ys);
			}
		}
	}

	/**
	 * Widens the viewport, or makes it taller, until its pixel aspect ratio matches the view's,
	 * then keeps it inside the image. Example: image 1000x500, viewport 0.5x0.5 (ratio 2), view
	 * 800x200 (ratio 4): width becomes 0.5*4/2 = 1.0, so X is forced to 0.
	 */
	private Viewport clampViewportInView(double x, double y, double width, double height) {
		MdaImage image = getImage();
		int imageWidth, imageHeight;
		if (image != null) {
			imageWidth = image.getWidth();
			imageHeight = image.getHeight();
		} else {
			// Without an image, pixel sizes of 1 make the ratio that of the fractions themselves.
			imageWidth = 1;
			imageHeight = 1;
		}

		double viewportRatio = width * imageWidth / height / imageHeight;
		double canvasRatio = view.getWidth() / view.getHeight();
		double newWidth = width, newHeight = height;
		// A view of zero height gives an infinite or NaN ratio; the size is then only clamped.
		if (Double.isFinite(canvasRatio)) {
			if (viewportRatio < canvasRatio)
				newWidth = width * canvasRatio / viewportRatio;
			else
				newHeight = height / canvasRatio * viewportRatio;
		}

		// clamp
		newWidth = Math.min(newWidth, 1);
		// No side may exceed the whole image.
		newHeight = Math.min(newHeight, 1);
		double maxX = 1 - newWidth;
		double maxY = 1 - newHeight;
		// The origin is kept so that the viewport does not pass the right or bottom edge; a
		// full-size viewport is placed at 0.
		double newX = maxX <= 0 ? 0 : NumberClamp.clamp(x, 0, maxX);
		double newY = maxY <= 0 ? 0 : NumberClamp.clamp(y, 0, maxY);
		return new Viewport(newX, newY, newWidth, newHeight);
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		// The tiles cached so far are of the former image, whichever way the new one is shown.
		synchronized (cache) {
			cacheVersion++;
		}
		// No image: blank the view. First image, or no viewport yet: show the whole image.
		// Otherwise keep the viewport and redraw.
		if (newImage == null)
			view.clearRect(0, 0, view.getWidth(), view.getHeight());
		else if (oldImage == null || getViewport() == null)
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
	protected void refresh() {
		boolean test = false;
		// Nothing is drawn while the view is not attached to a scene.
		if (view.getScene() != null && !test) {
			long start = System.currentTimeMillis();

			double ivWidth = view.getWidth();
			double ivHeight = view.getHeight();
			// Read before the image: an image is stored before its version is counted, so tiles
			// cached under this version are never of an older image set by another thread.
			int version = cacheVersion;
			// The image actually rendered and sized is the one returned by subImageGetter, which
			// may differ from getImage.
			MdaImage curImage = subImageGetter == null ? getImage() : subImageGetter.apply(getImage());
			Viewport viewport = getViewport();

			// Without image, viewport or view size, the whole view is cleared instead.
			if (!(curImage == null || viewport == null || ivWidth == 0 || ivHeight == 0)) {
				// Fractions become pixels of the rendered image: viewport X 0.25 on a 2000-wide
				// image starts at pixel 500.
				double viewportX = viewport.getX() * curImage.getWidth();
				double viewportY = viewport.getY() * curImage.getHeight();
				double viewportWidth = viewport.getWidth() * curImage.getWidth();
				double viewportHeight = viewport.getHeight() * curImage.getHeight();

				// The task uses the image, sizes and version captured now, even if they change
				// before it runs.
				refresher.add(() -> {
					// Auto contrast is computed on the runner thread, before any tile is converted
					// with this LUT.
					ScaleAndLut lut = curImage.getLut();
					if (lut != null)
						lut.doAutoContrast(curImage, autoContrastMode.get());

					// at most one display every 100 ms
					while (System.currentTimeMillis() - lastdisplayTimeStamp < 100) {
						try {
							long sleep = 100 - (System.currentTimeMillis() - lastdisplayTimeStamp);
							Thread.sleep(sleep);
						} catch (Exception e) {
						}
					}
					lastdisplayTimeStamp = System.currentTimeMillis();

					boolean printPerf = false;
					int pixelTotal = 0;
					List<ImageAndPosition> imagesToRender = new ArrayList<>();
					try {
						long conversionDuration = 0, drawDuration = 0;
						double maxX = 0, maxY = 0;
						// The tiles covering the pixel viewport are requested, with the view size
						// passed as well; each tile comes with its offset in image pixels.
						List<ImageDataAndOffset> datas = curImage.getDatas((int) viewportX, (int) viewportY,
								(int) viewportWidth, (int) viewportHeight, (int) ivWidth, (int) ivHeight);
						for (ImageDataAndOffset dataAndOffset : datas) {
							double x = dataAndOffset.getX() - viewportX;
							double y = dataAndOffset.getY() - viewportY;
							// One factor for both axes, the smaller one, so the whole viewport
							// fits: view 800x400 and viewport 1000x1000 pixels gives 0.4, so a
							// 200-pixel tile is drawn 80 wide.
							double factor = Math.min(ivWidth / viewportWidth, ivHeight / viewportHeight);
							double w = factor * dataAndOffset.getWidth();
							double h = factor * dataAndOffset.getHeight();

							PointDouble displayOrigin = toDisplayDistance(ivWidth, ivHeight, x, y);
							long startConvert = System.currentTimeMillis();

							Image fxImage = null;
							ImageData data = dataAndOffset.getData();
							// A tile without data is neither drawn nor counted in the drawn area.
							if (data == null) {
								continue;
							}

							// The cache is cleared lazily here, by the first rendering task queued after
							// an invalidation, so a task already running does not take it.
							synchronized (cache) {
								if (cachedVersion != version)
									cache.clear();
								cachedVersion = version;
							}

							// calc cache key

							RectangleInt keyCache = new RectangleInt(dataAndOffset.getX(), dataAndOffset.getY(),
									dataAndOffset.getWidth(), dataAndOffset.getHeight());

							if (cache.containsKey(keyCache))
								fxImage = cache.get(keyCache);

							// Without a LUT no tile image is made; the tile is not drawn but still
							// extends the drawn area.
							if (fxImage == null && lut != null) {
								fxImage = data.getFXImage(lut);
								cache.put(keyCache, fxImage);
							}

							conversionDuration += System.currentTimeMillis() - startConvert;
							if (fxImage != null) {
								long startDraw = System.currentTimeMillis();
								imagesToRender.add(new ImageAndPosition(displayOrigin.x, displayOrigin.y, w, h, fxImage));
								drawDuration += System.currentTimeMillis() - startDraw;
								pixelTotal += fxImage.getWidth() * fxImage.getHeight();
							}

							// The right and bottom edges of the drawn tiles, used to clear what
							// lies outside them.
							maxX = Math.max(maxX, displayOrigin.x + w);
							maxY = Math.max(maxY, displayOrigin.y + h);
						}

						Collection<RectangleDouble> borders;
						// Tile borders are fetched only when shown; the property is never created
						// just to read it.
						if (isBorderVisible()) {
							borders = curImage.getBorders((int) viewportX, (int) viewportY, (int) viewportWidth,
									(int) viewportHeight);
						}
						else {
							borders = Collections.emptyList();
						}
						
						if (lut != null) {
							// Masks are placed at image pixel (0,0) and scaled like the image;
							// they go after the tiles, so they are drawn over them.
							for (ImageMask mask : lut.getMasks()) {
								Image imageMask = mask.getImageMask();
								PointDouble point = toDisplayPoint(ivWidth, ivHeight, 0, 0);
								PointDouble size = toDisplayDistance(ivWidth, ivHeight, imageMask.getWidth(),
										imageMask.getHeight());
								imagesToRender.add(new ImageAndPosition(point.getX(), point.getY(), size.getX(),
										size.getY(), imageMask));
							}
						}

						// A non-finite edge counts as 0, so the strips to clear then cover the
						// whole view.
						final double maxXFinal = Double.isFinite(maxX) ? maxX : 0;
						final double maxYFinal = Double.isFinite(maxY) ? maxY : 0;
						// All changes to the view happen in this one block, after the tile list is
						// complete.
						Utilities.runSafeAndWaitEnd(() -> {
							// Clears the strip right of the drawn area and the band below it, then
							// sizes the fit to the drawn area, at most the view size.
							view.clearRect(maxXFinal, 0, ivWidth - maxXFinal, maxYFinal);
							view.clearRect(0, maxYFinal, ivWidth, ivHeight - maxYFinal);
							view.setFitWidth(Math.min(maxXFinal, ivWidth));
							view.setFitHeight(Math.min(maxYFinal, ivHeight));

							// Drawing order: tiles, then masks, then borders, then ROIs on top.
							for (ImageAndPosition imgPos : imagesToRender) {
								view.drawImage(imgPos.image, imgPos.x, imgPos.y, imgPos.width, imgPos.height);
							}
							for (RectangleDouble rect : borders) {
								PointDouble point = toDisplayPoint(ivWidth, ivHeight, rect.getX(), rect.getY());
								PointDouble size = toDisplayDistance(ivWidth, ivHeight, rect.getWidth(),
										rect.getHeight());
								view.drawRect(point.getX(), point.getY(), size.getX(), size.getY());
							}
							drawRois(ivWidth, ivHeight, curImage);
						});

						if (printPerf)
							Logger.log(ELogLevel.LOG_TRACE,
									"updateCanvas  : " + (int) view.getWidth() + "x" + (int) view.getHeight() + " -> "
											+ (((int) view.getWidth()) * ((int) view.getHeight())) + "\n"
											+ "\timage : " + "(" + pixelTotal + " pixels): "
											+ (System.currentTimeMillis() - start) + "ms ("
											+ (conversionDuration + "/" + drawDuration) + ")");
					} catch (Exception e) {
						// A failing render is printed and leaves the view as the last render left
						// it.
						e.printStackTrace();
					}
				});
			} else {
				view.clearRect(0, 0, ivWidth, ivHeight);
			}
		}
	}

	public void setBorderVisible(boolean b) {
		borderVisibleProperty().set(b);
	}

	public boolean isBorderVisible() {
		// A property not yet created reads as false without being created.
		return borderVisible != null && borderVisibleProperty().get();
	}

	public BooleanProperty borderVisibleProperty() {
		if (borderVisible == null)
			borderVisible = new SimpleBooleanProperty();
		return borderVisible;
	}

	/**
	 * Reapplies clampViewportInView, for example after the view was resized. The viewport is set
	 * again when forced, when the clamp changed it, when the viewport is wider than the view, or
	 * when the drawn area is smaller than the view in both directions.
	 */
	public void adjustViewport(boolean force) {
		Viewport oldViewport = getViewport();
		if (oldViewport != null && getImage() != null) {
			Viewport newViewport = clampViewportInView(oldViewport.getX(), oldViewport.getY(), oldViewport.getWidth(),
					oldViewport.getHeight());
			boolean differentViewport = !oldViewport.equals(newViewport);
			// not filling view
			boolean ratio = newViewport.getWidth() / newViewport.getHeight() > view.getWidth() / view.getHeight();
			// too much fitting, at the top for example
			boolean dontFill = view.getFitWidth() < view.getWidth() && view.getFitHeight() < view.getHeight();
			if (force || differentViewport || ratio || dontFill)
				setViewport(newViewport);
		}
	}

	@Override
	protected void onLutChanged() {
		// Cached tiles were converted with the former LUT, so they must not be reused.
		synchronized (cache) {
			cacheVersion++;
		}
		refresh();
	}

	@Override
	protected void onImageDisplayerChanged() {
		super.onImageDisplayerChanged();
		refresh();
	}

	public void setSubImageGetter(UnaryOperator<MdaImage> subImageGetter) {
		// null restores the default getter; setting the same getter again neither invalidates nor
		// redraws.
		if (subImageGetter == null) {
			subImageGetter = defaultSubImageGetter;
		}
		if (this.subImageGetter != subImageGetter) {
			this.subImageGetter = subImageGetter;
			synchronized (cache) {
				cacheVersion++;
			}
			refresh();
		}
	}

	@Override
	protected void onSpecialLutIntervalChanged(LutSpecialInterval[] interval) {
		super.onSpecialLutIntervalChanged(interval);
		// Handled like a LUT change: invalidate the cache, then redraw.
		onLutChanged();
	}

	@Override
	protected void onImageMaskChanged() {
		super.onImageMaskChanged();
		// Handled like a LUT change: invalidate the cache, then redraw.
		onLutChanged();
	}

	@Override
	protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
		super.onSubImageIndexChanged(oldIndex, newIndex);
		// Tiles of the former sub-image share the same pixel keys, so the cache must be
		// invalidated.
		synchronized (cache) {
			cacheVersion++;
		}
		refresh();
	}

	/**
	 * One image to draw, with its origin and size in display coordinates.
	 */
	private static final class ImageAndPosition {
		private final double x, y, width, height;
		private final Image image;

		public ImageAndPosition(double x, double y, double width, double height, Image image) {
			super();
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.image = image;
		}
	}
}
