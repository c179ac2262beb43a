package basicElement.mda.summary;

/**
 * What a status of a recipe produces: an image of the sequence, an autofocus image, an image only
 * used by a processing step, a background stabilisation image, or no image.
 */
public enum ImageType {
	SEQUENCE, AUTOFOCUS, IMAGE_PROCESS_ONLY, BACKGROUND_STABILIZATION, NO_IMAGE
}
