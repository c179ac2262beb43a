package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;

/**
 * A processing this program cannot run yet: applying it fails.
 */
public class NotAvailableProcessor implements DataProcessor {

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		throw new UnsupportedOperationException("Unsupported processing : " + getClass().getSimpleName());
	}
}
