package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.Status;

/**
 * The device values of one index of a dimension. With a repetition count, the same values are
 * taken that many times in a row, each repetition's image index given by the index modifier.
 */
public class DimensionDeviceParameterMap {
	@FunctionalInterface
	public interface IndexModifier {
		ImageIndex apply(SimpleImageParameters imageParameters, int iteration);
	}

	private final int index;
	private final Status status;
	private final int repetitionCount;
	private final IndexModifier indexModifier;

	public DimensionDeviceParameterMap(int index, Status status) {
		this(index, status, 1, null);
	}

	public DimensionDeviceParameterMap(int index, Status status, int repetitionCount, IndexModifier indexModifier) {
		this.index = index;
		this.status = status;
		this.repetitionCount = repetitionCount;
		this.indexModifier = indexModifier;
	}

	public int getIndex() {
		return index;
	}

	public Status getStatus() {
		return status;
	}

	public int getRepetitionCount() {
		return repetitionCount;
	}

	public IndexModifier getIndexModifier() {
		return indexModifier;
	}
}
