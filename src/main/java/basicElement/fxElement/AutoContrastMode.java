package basicElement.fxElement;

/**
 * How a shown image's contrast follows its pixels: NONE keeps the LUT contrast, MIN_MAX stretches
 * the lowest to the highest pixel value of each shown image.
 */
public enum AutoContrastMode {
	NONE, MIN_MAX
}
