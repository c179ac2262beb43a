package controller.postAcquisition.mda;

import basicElement.mda.summary.DimensionDeviceParameterMap.IndexModifier;
import basicElement.mda.summary.SimpleImageParameters;

import com.inscoper.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The image lists of a sequence, in order, each with its repetition count. The images of the
 * repetitions of a list get their indexes from the list's index modifier.
 */
public class ImageParameterSequence {
	private final List<Pair<Collection<SimpleImageParameters>, Integer>> sequenceList = new ArrayList<>();
	private final List<IndexModifier> indexModifiers = new ArrayList<>();

	/**
	 * Adds a list run once.
	 */
	public void addImageParamList(Collection<SimpleImageParameters> imageParamList) {
		addImageParamList(imageParamList, 1, null);
	}

	public void addImageParamList(Collection<SimpleImageParameters> imageParamList, int repetition, IndexModifier indexModifier) {
		sequenceList.add(new Pair<>(imageParamList, repetition));
		indexModifiers.add(indexModifier);
	}

	public Collection<Pair<Collection<SimpleImageParameters>, Integer>> getSequenceListWithRepetition() {
		return sequenceList;
	}

	/** Every image parameter once, in the order the lists were added. */
	public List<SimpleImageParameters> getImageParamList() {
		List<SimpleImageParameters> res = new ArrayList<>();
		for (Pair<Collection<SimpleImageParameters>, Integer> pair : sequenceList)
			res.addAll(pair.getFirst());
		return res;
	}

	/**
	 * The image parameters in the order the sequence runs them: each list as many times as its
	 * repetition, a repetition's images indexed by the list's index modifier.
	 */
	public List<SimpleImageParameters> getRunImageParamList() {
		List<SimpleImageParameters> res = new ArrayList<>();
		for (int i = 0; i < sequenceList.size(); i++) {
			Pair<Collection<SimpleImageParameters>, Integer> pair = sequenceList.get(i);
			IndexModifier modifier = indexModifiers.get(i);
			for (int iteration = 0; iteration < pair.getSecond(); iteration++) {
				for (SimpleImageParameters param : pair.getFirst()) {
					if (modifier == null) {
						res.add(param);
					} else {
						SimpleImageParameters copy = new SimpleImageParameters(param.getImageType(), modifier.apply(param, iteration), param.getSubImageIdx(), param.getStatus());
						copy.setCamera(param.getCamera(), param.getExposure());
						res.add(copy);
					}
				}
			}
		}
		return res;
	}
}
