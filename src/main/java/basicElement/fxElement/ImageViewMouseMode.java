package basicElement.fxElement;

/**
 * What the mouse does on an image view: move (pan and zoom) the view, or draw ROIs (zoom only).
 */
public enum ImageViewMouseMode {
	SOFTWARE_MOVE, ROI
}
