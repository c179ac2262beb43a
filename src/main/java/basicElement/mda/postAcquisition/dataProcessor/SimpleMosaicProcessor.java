package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;

import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Puts the tiles of each mosaic of the tiling into one mosaic image at their nominal positions
 * (the tile grid with the mosaic's overlap), with no registration. The mosaic takes the position
 * index of its mosaic element; images outside the tiling pass unchanged.
 */
public class SimpleMosaicProcessor implements DataProcessor {
	public static final String OVERLAP_X_TAG = "Tiling Overlap X (%)";
	public static final String OVERLAP_Y_TAG = "Tiling Overlap Y (%)";

	/** The active mosaic elements, in the order of their positions. */
	static List<MosaicElem> activeElems(MosaicSummary mosaic) {
		return mosaic.getMosaicElems().stream().filter(MosaicElem::isActive).toList();
	}

	/** {mosaic element, tile column, tile row} of a position index; null outside the tiling. */
	static int[] tileOf(MdaSummary summary, int position) {
		if (summary.getMosaic() == null)
			return null;
		List<MosaicElem> elems = activeElems(summary.getMosaic());
		for (int e = 0; e < elems.size(); e++) {
			MosaicElem elem = elems.get(e);
			if (position < elem.getPositionNb()) {
				int[] tile = elem.getPathMode().order(elem.getXTileNb(), elem.getYTileNb()).get(position);
				return new int[] { e, tile[0], tile[1] };
			}
			position -= elem.getPositionNb();
		}
		return null;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		if (res.getMosaic() != null)
			res.getMosaic().setMosaicMode(true);
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		ImageIndex index = srcIndex.clone();
		int[] tile = tileOf(srcSummary, srcIndex.get(IndexType.position));
		if (tile != null)
			index.set(IndexType.position, tile[0]);
		return List.of(index);
	}

	/** The overlap tags of the image, else the mosaic's overlap, are put on the mosaic's tags. */
	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		int[] tile = tileOf(srcSummary, imageAdded.getImageIndex().get(IndexType.position));
		if (tile == null)
			return new MdaImageWrapper(imageAdded);
		MosaicElem elem = activeElems(srcSummary.getMosaic()).get(tile[0]);
		int w = imageAdded.getWidth();
		int h = imageAdded.getHeight();
		JSONObject tags = imageAdded.getTags() == null ? new JSONObject() : new JSONObject(imageAdded.getTags().toString());
		double overlapX = tags.optDouble(OVERLAP_X_TAG, elem.getOverlapX() * 100);
		double overlapY = tags.optDouble(OVERLAP_Y_TAG, elem.getOverlapY() * 100);
		tags.put(OVERLAP_X_TAG, overlapX).put(OVERLAP_Y_TAG, overlapY);
		MosaicAlignedImage mosaic = new MosaicAlignedImage(w, h, imageAdded.getPixelSize(), imageAdded.getBitDepth(), newImageIndex);
		mosaic.init(w, h, elem.getXTileNb(), elem.getYTileNb(), (int) Math.round(w * overlapX / 100), (int) Math.round(h * overlapY / 100));
		MMTags.setWidth(tags, mosaic.getWidth());
		MMTags.setHeight(tags, mosaic.getHeight());
		mosaic.setTags(tags);
		mosaic.setLut(new ScaleAndLut(imageAdded.getLut()));
		return mosaic;
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		int[] tile = tileOf(srcSummary, imageAdded.getImageIndex().get(IndexType.position));
		for (MdaImage image : imagesToUpdate)
			if (tile != null && image instanceof MosaicAlignedImage mosaic)
				mosaic.setTile(imageAdded, tile[1], tile[2]);
	}
}
