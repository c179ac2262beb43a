package basicElement.mda.postAcquisition;

import basicElement.mda.summary.MdaSummary;

import java.util.List;

/**
 * A data set: the description of an acquisition and its images.
 */
public class MdaImageCollection {
	private final MdaSummary summary;
	private final List<MdaImage> images;

	public MdaImageCollection(MdaSummary summary, List<MdaImage> images) {
		this.summary = summary;
		this.images = images;
	}

	public MdaSummary getSummary() {
		return summary;
	}

	public List<MdaImage> getImages() {
		return images;
	}
}
