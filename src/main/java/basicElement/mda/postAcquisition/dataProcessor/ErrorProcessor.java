package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.MdaSummary;

import java.util.List;

/**
 * Stands for a processing that could not be read: it gives no image.
 */
public class ErrorProcessor implements DataProcessor {
	private final String message;

	public ErrorProcessor(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		return List.of();
	}
}
