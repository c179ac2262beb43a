package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.ArrayList;
import java.util.List;

/**
 * The tiling dimension: its mosaic elements, and as positions the tiles of the active ones, each
 * mosaic's tiles in its path order. In mosaic mode the tiles of a mosaic form one image.
 */
public class MosaicSummary extends AbstractMultiPositionsSummary {
	private List<MosaicElem> mosaicElems;
	private boolean mosaicMode;

	public MosaicSummary(String name, List<MosaicElem> mosaicElems, int order, boolean used) {
		super(name, order, tiles(mosaicElems), used);
		this.mosaicElems = new ArrayList<>(mosaicElems);
	}

	private static List<PositionObj> tiles(List<MosaicElem> mosaicElems) {
		List<PositionObj> positions = new ArrayList<>();
		for (MosaicElem elem : mosaicElems)
			if (elem.isActive())
				positions.addAll(elem.getPositions());
		return positions;
	}

	public List<MosaicElem> getMosaicElems() {
		return mosaicElems;
	}

	/** With copies of the mosaic elements. */
	@Override
	public MosaicSummary clone() {
		MosaicSummary copy = (MosaicSummary) super.clone();
		copy.mosaicElems = new ArrayList<>();
		for (MosaicElem elem : mosaicElems)
			copy.mosaicElems.add(elem.clone());
		return copy;
	}

	public void setMosaicMode(boolean mosaicMode) {
		this.mosaicMode = mosaicMode;
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.position;
	}
}
