package controller.postAcquisition.mda;

import basicElement.mda.summary.SimpleImageParameters;

import com.inscoper.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The image lists of a sequence, in order, each with its repetition count.
 */
public class ImageParameterSequence {
	private final List<Pair<Collection<SimpleImageParameters>, Integer>> sequenceList = new ArrayList<>();

	/**
	 * Adds a list run once.
	 */
	public void addImageParamList(Collection<SimpleImageParameters> imageParamList) {
		sequenceList.add(new Pair<>(imageParamList, 1));
	}

	public Collection<Pair<Collection<SimpleImageParameters>, Integer>> getSequenceListWithRepetition() {
		return sequenceList;
	}
}
