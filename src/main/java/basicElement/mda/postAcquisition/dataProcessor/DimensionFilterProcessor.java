/*
 * Drops every image whose index in the chosen dimension is not listed, and renumbers the rest by
 * their position in the list. The summary's matching dimension is filtered the same way, and the
 * pixels pass through unchanged.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.List;

/**
 * Keeps the images of the chosen indexes of one dimension, numbered again in the order given.
 */
public class DimensionFilterProcessor implements DataProcessor {
	private final IndexType dimension;
	private final List<Integer> indexes;

	public DimensionFilterProcessor(IndexType dimension, List<Integer> indexes) {
		this.dimension = dimension;
		this.indexes = indexes;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		DimensionSummary dim = res.getDimension(dimension);
		// A summary without this dimension is returned as a plain clone, while processIndex still
		// filters the images.
		if (dim != null) {
			dim.filter(indexes);
		}
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		// indexOf gives the first position, so with indexes [5, 2] a source at 5 becomes 0 and one
		// at 2 becomes 1; a duplicated entry only ever yields its first position.
		int pos = indexes.indexOf(srcIndex.get(dimension));
		if (pos < 0) {
			return List.of();
		}
		ImageIndex index = srcIndex.clone();
		index.set(dimension, pos);
		return List.of(index);
	}
}
