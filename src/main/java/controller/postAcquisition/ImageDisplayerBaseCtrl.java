/*
 * Coordinates a tree of image displayers that share the images, viewport, sub-image index, ROI
 * list and LUT notifications held by the root displayer. Public update methods on any node forward
 * up through mainImageDisplayer to the root. The root changes its state, flags the whole tree as
 * updating, and walks the child lists depth first. On each node it calls the protected do-nothing
 * hooks that subclasses override, unless listeners are disabled on that node. Images are stored
 * per camera name and viewports per ROI group, each falling back to the last value set, and
 * coordinate helpers convert between canvas positions and image pixels through the current
 * viewport. Each node guards its child list with a read-write lock: propagation holds read locks,
 * and attaching or detaching takes the parent's write lock.
 */
package controller.postAcquisition;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointDouble;
import basicElement.roi.RoiData;

import controller.ListenerManager;
import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ImageDisplayerBaseCtrl extends ListenerManager {

	/**
	 * Starts true, so a displayer reports updating until a propagation through its tree first
	 * clears it; setUpdating sets it on a whole subtree.
	 */
	private boolean updating = true;

	/**
	 * Parent in the tree; null means this displayer is a root and owns the images, viewports, ROIs
	 * and sub-image index that the others read.
	 */
	private ImageDisplayerBaseCtrl mainImageDisplayer;
	/**
	 * Filled on every node by onImageChangedTmp, but getImage always reads the root's copy.
	 */
	private DisplayerParam<MdaImage> curImages = new DisplayerParam<>();

	/**
	 * Selects which related image getSubImage returns: negative values index the sibling images
	 * (-1 is the first), zero and above index the source images; see extractSubImage.
	 */
	private int subImageIndex = -1;

	private String cameraName;
	/**
	 * Keyed by ROI camera group rather than camera name, so cameras sharing a group share one
	 * viewport.
	 */
	private DisplayerParam<Viewport> viewport = new DisplayerParam<>();

	/**
	 * Children notified after this displayer during every propagation; guarded by lock.
	 */
	private List<ImageDisplayerBaseCtrl> subDisplayer = new ArrayList<>();

	/**
	 * Read lock is held while iterating subDisplayer, write lock while adding or removing.
	 * ReentrantReadWriteLock cannot upgrade a held read lock, so a hook run during propagation
	 * must not attach or detach displayers on an ancestor whose read lock the same thread still
	 * holds.
	 */
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	private List<RoiCameraPosition> rois = new ArrayList<>();

	private boolean disable = false;

	/**
	 * Effective flag checked before each hook call: true when this displayer is disabled,
	 * otherwise inherited from its parent, and pushed down to every current descendant.
	 */
	private boolean listenersDisabled = false;

	public ImageDisplayerBaseCtrl() {
		this(null);
	}

	public ImageDisplayerBaseCtrl(ImageDisplayerBaseCtrl imageDisplayer) {
		// init runs from the constructor before the displayer is attached, and for a subclass it
		// runs before that subclass's field initializers, so an override cannot rely on them.
		init();
		setImageDisplayer(imageDisplayer);
	}

	protected void init() {
		// Do nothing
	}

	/**
	 * Disabling silences hooks here and in all descendants; enabling restores the parent's
	 * effective flag, or false for a root.
	 */
	public void setDisable(boolean disable) {
		this.disable = disable;

		boolean newListenerDisabled = false;

		if (disable)
			newListenerDisabled = true;
		else if (mainImageDisplayer != null)
			newListenerDisabled = mainImageDisplayer.listenersDisabled;

		setListenersDisabled(newListenerDisabled);
	}

	private void setListenersDisabled(boolean listenersDisabled) {
		this.listenersDisabled = listenersDisabled;

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer)
			displayer.setListenersDisabled(listenersDisabled);

		unlockReader();
	}

	/**
	 * Reattaches this displayer under a new parent, or detaches it with null. When the parent
	 * actually changes, it replays the state seen from the new root to this node: the
	 * displayer-change and image-change hooks run directly, then refresh and the ROI delta go
	 * through the recursive paths. The old image and ROI list are captured before detaching
	 * because both are read through the current parent.
	 */
	public final void setImageDisplayer(ImageDisplayerBaseCtrl imageDisplayer) {
		ImageDisplayerBaseCtrl oldMain = mainImageDisplayer;
		MdaImage oldImage = getImage();
		// Copied because getRoisCamera returns the root's live list.
		List<RoiCameraPosition> oldRois = new ArrayList<>(getRoisCamera());

		if (mainImageDisplayer != null)
			mainImageDisplayer.removeSubDisplayer(this);

		mainImageDisplayer = imageDisplayer;

		if (mainImageDisplayer != null)
			mainImageDisplayer.addSubDisplayer(this);

		// Detaching is treated as moving to an empty ROI list, so every old ROI is reported as
		// removed.
		List<RoiCameraPosition> newRois = mainImageDisplayer == null ? new ArrayList<>()
				: new ArrayList<>(mainImageDisplayer.getRoisCamera());

		Set<RoiCameraPosition> commonRois = new HashSet<>();

		for (RoiCameraPosition roi : oldRois) {
			if (newRois.contains(roi)) {
				commonRois.add(roi);
			}
		}

		for (RoiCameraPosition roi : newRois) {
			if (oldRois.contains(roi)) {
				commonRois.add(roi);
			}
		}

		// Example: old {A, B} and new {B, C} give common {B}, roisToAdd [C] and roisToRemove [A].
		List<RoiCameraPosition> roisToRemove = new ArrayList<>(oldRois);
		List<RoiCameraPosition> roisToAdd = new ArrayList<>(newRois);

		roisToAdd.removeAll(commonRois);
		roisToRemove.removeAll(commonRois);

		// These hook calls run regardless of listenersDisabled, and the recursive ones still see
		// the old parent's flag because it is updated only at the end.
		if (oldMain != mainImageDisplayer) {
			onImageDisplayerChanged();
			onImageChanged(getCameraName(), oldImage, getImage());
			refreshTmp();
			roiChangedTmp(roisToAdd, Collections.emptyList(), roisToRemove, newRois);
		}

		// Inherit the new parent's effective flag unless this displayer is disabled itself;
		// detaching leaves the flag as it was.
		if (mainImageDisplayer != null && !disable)
			setListenersDisabled(mainImageDisplayer.listenersDisabled);
	}

	private void addSubDisplayer(ImageDisplayerBaseCtrl displayer) {
		lockWriter();
		subDisplayer.add(displayer);
		unlockWriter();
	}

	private void removeSubDisplayer(ImageDisplayerBaseCtrl displayer) {
		lockWriter();
		subDisplayer.remove(displayer);
		unlockWriter();
	}

	protected void onImageDisplayerChanged() {
		// Do nothing
	}

	public final void setViewport(Viewport viewport) {
		setViewport(null, viewport);
	}

	/**
	 * Forwarded to the root, which stores the viewport on every node under the camera's ROI group
	 * and notifies hooks while the tree is flagged as updating.
	 */
	public final void setViewport(String camera, Viewport viewport) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.setViewport(camera, viewport);
		} else {
			setUpdating(true);
			try {
				onViewportChangedTmp(camera, viewport);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	public Viewport getViewport() {
		return getViewport(null);
	}

	/**
	 * Maps a camera name to the key used for viewports: the camera's ROI group when AllDevices
	 * knows the camera and it has one, otherwise the name itself.
	 */
	private static String getRoiCameraGroup(String cameraName) {
		Camera camera = AllDevices.getCamera(cameraName);

		if (camera != null) {
			String roiGroup = camera.getRoiGroup();

			if (roiGroup != null)
				return roiGroup;
		}

		return cameraName;
	}

	/**
	 * Read from the root; a group with no stored viewport falls back to the last viewport set for
	 * any camera.
	 */
	public Viewport getViewport(String camera) {
		if (mainImageDisplayer != null) {
			return mainImageDisplayer.getViewport(camera);
		}

		return viewport.get(getRoiCameraGroup(camera));
	}

	/**
	 * Returns the part of an ivWidth x ivHeight canvas covered by the displayed region when its
	 * aspect ratio is kept. The displayed ratio is viewport width times image width over viewport
	 * height times image height, since viewport values are multiplied by image size elsewhere.
	 * Example: canvas 800x400 (ratio 2), full 1x1 viewport on a 1000x1000 image (ratio 1) gives
	 * width 800/2*1 = 400, so 400x400. Without image or viewport the canvas size is returned
	 * unchanged.
	 */
	private PointDouble getEffIvSize(double ivWidth, double ivHeight) {
		MdaImage imageLoc = getImage();
		Viewport viewportLoc = getViewport();

		if (viewportLoc != null && imageLoc != null) {
			double imageRatio = (viewportLoc.getWidth() * imageLoc.getWidth())
					/ (viewportLoc.getHeight() * imageLoc.getHeight());
			double canvasRatio = ivWidth / ivHeight;

			// Canvas wider than the image: width shrinks to height times imageRatio; otherwise
			// height shrinks to width divided by imageRatio.
			if (imageRatio < canvasRatio)
				ivWidth = (ivWidth / canvasRatio) * imageRatio;
			else
				ivHeight = (ivHeight * canvasRatio) / imageRatio;
		}

		return new PointDouble(ivWidth, ivHeight);
	}

	/**
	 * Divides the canvas point by the effective size to get a fraction of the view, scales it by
	 * the viewport size, adds the viewport origin, then multiplies by the image size; no offset
	 * for unused canvas margin is applied. Example: effective 400x400, viewport x 0.25 and width
	 * 0.5, image width 1000, x 200 gives (0.5*0.5+0.25)*1000 = 500. Returns (0,0) without viewport
	 * or image.
	 */
	public PointDouble toPixelPoint(double viewWidth, double viewHeight, double x, double y) {
		PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
		Viewport curViewport = getViewport();
		MdaImage image = getImage();

		return curViewport == null || image == null ? new PointDouble(0, 0)
				: new PointDouble(
						((x / effIvSize.getX()) * curViewport.getWidth() + curViewport.getX()) * image.getWidth(),
						((y / effIvSize.getY()) * curViewport.getHeight() + curViewport.getY()) * image.getHeight());
	}

	/**
	 * Inverse of toPixelPoint: with the values above, pixel 500 maps back to
	 * (500-250)*400/0.5/1000 = 200. Expects both a viewport and an image to be present.
	 */
	public PointDouble toDisplayPoint(double viewWidth, double viewHeight, double x, double y) {
		PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);

		return new PointDouble((x - (getViewport().getX() * getImage().getWidth())) * effIvSize.getX()
				/ getViewport().getWidth() / getImage().getWidth(),
				(y - (getViewport().getY() * getImage().getHeight())) * effIvSize.getY() / getViewport().getHeight()
						/ getImage().getHeight());
	}

	/**
	 * Same scaling as toPixelPoint without the viewport origin, since a distance does not depend
	 * on position; expects a viewport and an image.
	 */
	public PointDouble toPixelDistance(double viewWidth, double viewHeight, double x, double y) {
		PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);

		return new PointDouble((x / effIvSize.getX()) * getViewport().getWidth() * getImage().getWidth(),
				(y / effIvSize.getY()) * getViewport().getHeight() * getImage().getHeight());
	}

	/**
	 * Inverse of toPixelDistance; returns (0,0) when the image or viewport is missing.
	 */
	public PointDouble toDisplayDistance(double viewWidth, double viewHeight, double x, double y) {
		PointDouble effIvSize = getEffIvSize(viewWidth, viewHeight);
		MdaImage image = getImage();
		Viewport curViewport = getViewport();

		return image == null || curViewport == null ? new PointDouble(0, 0)
				: new PointDouble((x * effIvSize.getX()) / curViewport.getWidth() / image.getWidth(),
						(y * effIvSize.getY()) / curViewport.getHeight() / image.getHeight());
	}

	protected void onViewportChanged(String camera, Viewport rect) {
		// Do nothing
	}

	/**
	 * Stores the viewport on this node before its hook and before recursing, so hooks and children
	 * see the new value; an exception from one child is printed and the remaining children still
	 * run.
	 */
	private final void onViewportChangedTmp(String camera, Viewport rect) {
		viewport.set(getRoiCameraGroup(camera), rect);

		if (!listenersDisabled)
			onViewportChanged(camera, rect);

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.onViewportChangedTmp(camera, rect);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();
	}

	private void unlockWriter() {
		lock.writeLock().unlock();
	}

	private void lockWriter() {
		lock.writeLock().lock();
	}

	private void unlockReader() {
		lock.readLock().unlock();
	}

	private void lockReader() {
		lock.readLock().lock();
	}

	/**
	 * Applies this displayer's own sub-image index to the image for its camera; null when no such
	 * related image exists.
	 */
	public final ScaleAndLut getLut() {
		MdaImage subImage = getSubImage();
		return subImage == null ? null : subImage.getLut();
	}

	/**
	 * Same lookup for another camera's image, still using this displayer's sub-image index.
	 */
	public final ScaleAndLut getLut(String camera) {
		MdaImage subImage = extractSubImage(getSubImageIndex(), getImage(camera));
		return subImage == null ? null : subImage.getLut();
	}

	/**
	 * Live key view of this displayer's own image map, filled as images propagate through it.
	 */
	public final Set<String> getCameras() {
		return curImages.cameraParam.keySet();
	}

	/**
	 * Transmit the lut change to all the displayer and listener
	 */
	public final void updateLut() {
		// No LUT state is changed here; the root only flags the tree as updating and runs
		// onLutChanged on each node whose listeners are enabled.
		if (mainImageDisplayer != null) {
			mainImageDisplayer.updateLut();
		} else {
			setUpdating(true);

			try {
				onLutChangedTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	private final void onLutChangedTmp() {
		if (!listenersDisabled)
			onLutChanged();

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.onLutChangedTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();
	}

	protected void onLutChanged() {
		// Do nothing
	}

	/**
	 * @return the list of ROI defined on the currently selected displayed image.
	 */
	public final List<RoiData> getRoisData() {
		List<RoiData> res = new ArrayList<>();

		for (RoiCameraPosition roiCam : getRoisCamera()) {
			res.add(roiCam.getRoi());
		}

		return res;
	}

	/**
	 * @return the list of ROI defined on the currently selected displayed image.
	 */
	public final List<RoiCameraPosition> getRoisCamera() {
		// Returns the root's list itself, not a copy, so callers that keep or iterate it across
		// ROI changes copy it first, as removeAllRois and setImageDisplayer do.
		if (mainImageDisplayer != null) {
			return mainImageDisplayer.getRoisCamera();
		}

		return rois;
	}

	public final void addRoi(RoiCameraPosition roiCam) {
		updateRoi(Arrays.asList(roiCam), null, null);
	}

	public final void removeRoi(RoiCameraPosition roiCam) {
		updateRoi(null, null, Arrays.asList(roiCam));
	}

	public final void removeAllRois() {
		updateRoi(null, null, new ArrayList<>(getRoisCamera()));
	}

	public final void changeRoi(RoiCameraPosition roiCam) {
		updateRoi(null, Arrays.asList(roiCam), null);
	}

	/**
	 * Forwarded to the root, which copies the three collections (null counts as empty) and filters
	 * them against its list so hooks get only real changes. Example: rois [A], added [A, B],
	 * changed [C], removed [A] leaves added [B], changed [] and removed [A], and rois becomes [B].
	 * Changed entries only cause a notification and leave the list as it is. Nothing is notified
	 * when all three end up empty.
	 */
	public final void updateRoi(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.updateRoi(added, changed, removed);
		} else {
			added = added != null ? new ArrayList<>(added) : new ArrayList<>();
			changed = changed != null ? new ArrayList<>(changed) : new ArrayList<>();
			removed = removed != null ? new ArrayList<>(removed) : new ArrayList<>();

			added.removeAll(rois);
			changed.retainAll(rois);
			removed.retainAll(rois);

			if (!added.isEmpty() || !changed.isEmpty() || !removed.isEmpty()) {
				// The list is updated before the hooks run, so their all argument already reflects
				// the change.
				rois.addAll(added);
				rois.removeAll(removed);

				// The tree stays flagged as updating across the hooks and the shown-device updates
				// below, which run even if a hook threw.
				setUpdating(true);

				try {
					roiChangedTmp(added, changed, removed, rois);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Updating the shown state of the corresponding device
				for (RoiCameraPosition roi : added)
					roi.getRoi().getShownDevice().setValue(true);

				for (RoiCameraPosition roi : removed)
					roi.getRoi().getShownDevice().setValue(false);

				setUpdating(false);
			}
		}
	}

	/**
	 * The same collection objects reach every node, and all is the root's live ROI list.
	 */
	private void roiChangedTmp(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		if (!listenersDisabled)
			roiChanged(added, changed, removed, all);

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.roiChangedTmp(added, changed, removed, all);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();
	}

	/**
	 * Called when the roi list has changed
	 */
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		// Do nothing
	}

	/**
	 * Sets the flag on this node and all current descendants. Every root-level update wraps its
	 * propagation in true then false, and the surrounding catch keeps a thrown Exception from
	 * leaving the tree flagged.
	 */
	protected final void setUpdating(boolean enable) {
		updating = enable;
		lockReader();
		for (ImageDisplayerBaseCtrl sub : subDisplayer) {
			sub.setUpdating(enable);
		}
		unlockReader();
	}

	/**
	 * Stores the intervals on the LUT of the root's current image, looked up with the root's
	 * camera name, then notifies; with no image the hooks still run.
	 */
	public final void updateSpecialLutInterval(LutSpecialInterval[] intervals) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.updateSpecialLutInterval(intervals);
		} else {
			MdaImage image = getImage();

			if (image != null)
				image.getLut().setSpecialLutInterval(intervals);

			setUpdating(true);

			try {
				onSpecialLutIntervalChangedTmp(intervals);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	private void onSpecialLutIntervalChangedTmp(LutSpecialInterval[] intervals) {
		if (!listenersDisabled)
			onSpecialLutIntervalChanged(intervals);

		lock.readLock().lock();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.onSpecialLutIntervalChangedTmp(intervals);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lock.readLock().unlock();
	}

	protected void onSpecialLutIntervalChanged(LutSpecialInterval[] intervals) {
		// Do nothing
	}

	/**
	 * Pure notification, like updateLut: no mask state is held in this class.
	 */
	public final void updateImageMask() {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.updateImageMask();
		} else {
			setUpdating(true);

			try {
				updateImageMaskTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	private void updateImageMaskTmp() {
		if (!listenersDisabled)
			onImageMaskChanged();

		lock.readLock().lock();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.updateImageMaskTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lock.readLock().unlock();
	}

	protected void onImageMaskChanged() {
		// Do nothing
	}

	public final boolean isUpdating() {
		return updating;
	}

	/**
	 * Reads the camera from the image's metadata tags through MMTags; a null image stores null
	 * under this displayer's own camera name.
	 */
	public final void setImage(MdaImage image) {
		String camera = null;

		if (image != null)
			camera = MMTags.getCamera(image.getTags());
		else
			camera = getCameraName();

		setImage(camera, image);
	}

	/**
	 * Forwarded to the root. The sub-image index is checked against the image currently stored for
	 * the camera, before the new one is stored, and is reset to -1 (first sibling) when it selects
	 * nothing there. That reset runs as its own propagation before the image one.
	 */
	public final void setImage(String camera, MdaImage image) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.setImage(camera, image);
		} else {
			MdaImage curImage = curImages.get(camera);
			if (extractSubImage(getSubImageIndex(), curImage) == null)
				setSubImageIndex(-1);

			setUpdating(true);

			try {
				onImageChangedTmp(camera, image);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);

		}
	}

	private final void onImageChangedTmp(String camera, MdaImage newImage) {
		// Set the new image, do it before calling any function to get a clean and
		// consistent state
		MdaImage curOldImage = curImages.get(camera);
		curImages.set(camera, newImage);

		try {
			// Otherwise the image is still stored here and passed on to children, but this node's
			// hook is skipped.
			if (!listenersDisabled && RoiCameraPosition.isIndexOk(getCameraName(), camera))
				onImageChanged(camera, curOldImage, newImage);
		} catch (Exception e) {
			e.printStackTrace();
		}

		lockReader();

		for (ImageDisplayerBaseCtrl sub : subDisplayer) {
			sub.onImageChangedTmp(camera, newImage);
		}

		unlockReader();
	}

	/**
	 * Forwarded to the root; nothing happens when the index equals the root's current index.
	 */
	public final void setSubImageIndex(int index) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.setSubImageIndex(index);
		} else {
			setUpdating(true);

			try {
				if (index != this.getSubImageIndex()) {
					onSubImageIndexChangedTmp(this.getSubImageIndex(), index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	/**
	 * Writes the index on each node before its hook, so getSubImage inside a hook already uses the
	 * new index.
	 */
	private final void onSubImageIndexChangedTmp(int oldIndex, int newIndex) {
		subImageIndex = newIndex;

		if (!listenersDisabled)
			onSubImageIndexChanged(oldIndex, newIndex);

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.onSubImageIndexChangedTmp(oldIndex, newIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();
	}

	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		// Do nothing
	}

	protected void onSubImageIndexChanged(int oldIndex, int newIndex) {
		// Do nothing
	}

	public ImageDisplayerBaseCtrl getMainImageDisplayer() {
		return mainImageDisplayer;
	}

	public final MdaImage getImage() {
		ImageDisplayerBaseCtrl mainDisplayer;

		// Walks up to the root and reads its image for this displayer's camera name; a name with
		// no stored image falls back to the last image set for any camera.
		for (mainDisplayer = this; mainDisplayer.mainImageDisplayer != null; mainDisplayer = mainDisplayer.mainImageDisplayer)
			;

		return mainDisplayer.curImages.get(getCameraName());
	}

	public final MdaImage getSubImage() {
		return extractSubImage(getSubImageIndex(), getImage());
	}

	/**
	 * Negative indexes select sibling images, with -1 as index 0 and -3 as index 2; zero and above
	 * select source images directly. A null image, or an index past the end of the list, gives
	 * null: with two siblings, -3 gives null.
	 */
	private static MdaImage extractSubImage(int subImageIndexLoc, MdaImage image) {
		if (image != null) {
			List<MdaImage> imageList;
			int index;

			if (subImageIndexLoc < 0) {
				imageList = image.getSiblingImages();
				index = -subImageIndexLoc - 1;
			} else {
				imageList = image.getSrcImages();
				index = subImageIndexLoc;
			}

			if (index < imageList.size()) {
				return imageList.get(index);
			}
		}

		return null;
	}

	/**
	 * Return the current image given the camera name
	 *
	 * @param camera name of the desired camera
	 * @return current image for the camera, the last set image if no image is
	 *         found for this camera
	 */
	public final MdaImage getImage(String camera) {
		ImageDisplayerBaseCtrl mainDisplayer;

		for (mainDisplayer = this; mainDisplayer.mainImageDisplayer != null; mainDisplayer = mainDisplayer.mainImageDisplayer)
			;

		return mainDisplayer.curImages.get(camera);
	}

	public final int getSubImageIndex() {
		return subImageIndex;
	}

	/**
	 * Forwarded to the root, which runs refresh on every node whose listeners are enabled.
	 */
	public final void requestRefresh() {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.requestRefresh();
		} else {
			setUpdating(true);

			try {
				refreshTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	protected void refresh() {
		// Do nothing
	}

	private final void refreshTmp() {
		if (!listenersDisabled)
			refresh();

		lockReader();

		for (ImageDisplayerBaseCtrl displayer : subDisplayer) {
			try {
				displayer.refreshTmp();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();
	}

	public final void mouseScrolledOnImage(final double x, final double y, final double delta) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.mouseScrolledOnImage(x, y, delta);
		} else {
			setUpdating(true);

			try {
				onMouseScrolledOnImageRec(x, y, delta);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
		// Do nothing
		return true;
	}

	/**
	 * Depth first: this node's hook runs, then its children in order. A false from any hook stops
	 * the remaining children here and, through the return value, at every ancestor, so the rest of
	 * the tree is skipped. Example: root with children S1 and S2; if S1 or any of its descendants
	 * returns false, S2 is never visited. A disabled node passes true, and a child that throws
	 * leaves the previous value in place.
	 */
	private final boolean onMouseScrolledOnImageRec(final double x, final double y, final double delta) {
		boolean eventValid = true;

		if (!listenersDisabled)
			eventValid = onMouseScrolledOnImage(x, y, delta);

		lockReader();

		Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();

		while (ite.hasNext() && eventValid) {
			ImageDisplayerBaseCtrl displayer = ite.next();

			try {
				eventValid = displayer.onMouseScrolledOnImageRec(x, y, delta);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();

		return eventValid;
	}

	public final void mouseMovedOnImage(double x, double y) {
		processMouseEvent(x, y, ImageDisplayerBaseCtrl::onMouseMovedOnImage);
	}

	protected boolean onMouseMovedOnImage(double x, double y) {
		return true;
	}

	public final void mouseDraggedOnImage(double x, double y) {
		processMouseEvent(x, y, ImageDisplayerBaseCtrl::onMouseDraggedOnImage);
	}

	protected boolean onMouseDraggedOnImage(double x, double y) {
		return true;
	}

	public final void mousePressedOnImage(double x, double y) {
		processMouseEvent(x, y, ImageDisplayerBaseCtrl::onMousePressedOnImage);
	}

	protected boolean onMousePressedOnImage(double x, double y) {
		return true;
	}

	public final void mouseReleasedOnImage(double x, double y) {
		processMouseEvent(x, y, ImageDisplayerBaseCtrl::onMouseReleasedOnImage);
	}

	protected boolean onMouseReleasedOnImage(double x, double y) {
		return true;
	}

	public final void mouseClickedOnImage(final double x, final double y, final int clickCount) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.mouseClickedOnImage(x, y, clickCount);
		} else {
			setUpdating(true);

			try {
				onMouseClickedOnImageRec(x, y, clickCount);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	protected boolean onMouseClickedOnImage(double x, double y, int delta) {
		// Do nothing
		return true;
	}

	/**
	 * Same stopping rule as onMouseScrolledOnImageRec, with the click count passed to
	 * onMouseClickedOnImage as its third argument.
	 */
	private final boolean onMouseClickedOnImageRec(final double x, final double y, final int clickCount) {
		boolean eventValid = true;

		if (!listenersDisabled)
			eventValid = onMouseClickedOnImage(x, y, clickCount);

		lockReader();

		Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();

		while (ite.hasNext() && eventValid) {
			ImageDisplayerBaseCtrl displayer = ite.next();

			try {
				eventValid = displayer.onMouseClickedOnImageRec(x, y, clickCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();

		return eventValid;
	}

	/**
	 * Lets the move, drag, press and release events share one traversal: each passes a method
	 * reference to its protected hook, which is invoked on each node so subclass overrides apply.
	 */
	private interface MouseEventConsumer {
		boolean process(ImageDisplayerBaseCtrl displayer, double x, double y);
	}

	/**
	 * Forwarded to the root, then run as a single updating propagation.
	 */
	private final void processMouseEvent(double x, double y, MouseEventConsumer consumer) {
		if (mainImageDisplayer != null) {
			mainImageDisplayer.processMouseEvent(x, y, consumer);
		} else {
			setUpdating(true);

			try {
				processMouseEventRec(x, y, consumer);
			} catch (Exception e) {
				e.printStackTrace();
			}

			setUpdating(false);
		}
	}

	/**
	 * Same stopping rule as the scroll traversal: a false result ends the walk of the whole
	 * remaining tree.
	 */
	private final boolean processMouseEventRec(double x, double y, MouseEventConsumer consumer) {
		boolean eventValid = true;

		if (!listenersDisabled)
			eventValid = consumer.process(this, x, y);

		lockReader();

		Iterator<ImageDisplayerBaseCtrl> ite = subDisplayer.iterator();

		while (ite.hasNext() && eventValid) {
			ImageDisplayerBaseCtrl displayer = ite.next();

			try {
				eventValid = displayer.processMouseEventRec(x, y, consumer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		unlockReader();

		return eventValid;
	}

	/**
	 * Drops this node's images and viewports and detaches it from its parent; the ROI list is left
	 * as it is. If the node was attached, the detach reports the old root's image as the old image
	 * and null, from the cleared store, as the new one.
	 */
	@Override
	public void clear() {
		super.clear();
		curImages.clear();
		viewport.clear();
		setImageDisplayer(null);
	}

	public void noImage() {
		// Stores null under this displayer's camera name at the root.
		setImage(null);
	}

	/**
	 * @return the cameraName
	 */
	public String getCameraName() {
		return cameraName;
	}

	/**
	 * @param cameraName the cameraName to set
	 */
	public void setCameraName(String cameraName) {
		// Pushes the same name to every descendant, so the whole subtree looks up images for one
		// camera.
		this.cameraName = cameraName;

		lockReader();

		for (ImageDisplayerBaseCtrl sub : subDisplayer){
			sub.setCameraName(cameraName);
		}

		unlockReader();
	}

	/**
	 * Per-camera value store with a fallback: get returns the mapped value when the key is
	 * present, even a stored null, and otherwise the last value set for any camera. Example: after
	 * set("A", a) and set("B", b), get("A") is a, while get("C") and get(null) are b.
	 */
	private static class DisplayerParam<T> {
		T lastParam;
		Map<String, T> cameraParam = new HashMap<>();

		public void set(String cameraName, T param) {
			cameraParam.put(cameraName, param);
			lastParam = param;
		}

		private T get(String camera) {
			if (camera != null && cameraParam.containsKey(camera))
				return cameraParam.get(camera);

			return lastParam;
		}

		private void clear() {
			lastParam = null;
			cameraParam.clear();
		}
	}
}
