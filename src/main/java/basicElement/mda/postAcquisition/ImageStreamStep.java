package basicElement.mda.postAcquisition;

/**
 * A step of the stream of images of a running acquisition, handed to the acquisition modifiers
 * with each image.
 */
public class ImageStreamStep {
}
