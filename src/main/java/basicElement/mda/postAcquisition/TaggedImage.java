package basicElement.mda.postAcquisition;

import org.json.JSONObject;

/**
 * A camera frame: the pixel array (byte[] or short[] for gray, interleaved or per-channel arrays
 * for RGBA, see {@link basicElement.io.MMTags#getBytesPerPixel}) and its metadata.
 */
public class TaggedImage {
	public Object pixels;
	public JSONObject metadata;

	public TaggedImage(Object pixels, JSONObject metadata) {
		this.pixels = pixels;
		this.metadata = metadata;
	}
}
