/*
 * Splits each mosaic image back into its tiles. processSummary turns mosaic mode off. processIndex
 * expands a mosaic's position, which is the number of an active mosaic element, into the
 * consecutive positions of that element's tiles. createImage then fetches, for each new position,
 * the tile at the column and row that SimpleMosaicProcessor.tileOf gives. It takes the tile from
 * the stitching source mosaic when there is one. Images that are not mosaics are wrapped
 * unchanged.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives back the tiles of each mosaic (of the mosaic it was stitched from, if any) as images of
 * their own positions; a missing tile gives an empty image.
 */
public class SimpleMosaicUndoProcessor implements DataProcessor {

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		if (res.getMosaic() != null)
			res.getMosaic().setMosaicMode(false);
		return res;
	}

	/** The first position of mosaic element e. */
	private static int firstPosition(MdaSummary summary, int e) {
		int first = 0;
		for (MosaicElem elem : SimpleMosaicProcessor.activeElems(summary.getMosaic()).subList(0, e))
			first += elem.getPositionNb();
		return first;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int e = srcIndex.get(IndexType.position);
		// A position past the last active element belongs to no mosaic and keeps its single index.
		if (srcSummary.getMosaic() == null || e >= SimpleMosaicProcessor.activeElems(srcSummary.getMosaic()).size())
			return List.of(srcIndex.clone());
		List<ImageIndex> res = new ArrayList<>();
		int first = firstPosition(srcSummary, e);
		// E.g. with elements of 6 and 4 positions, element 1 starts at 6 and yields positions 6 to
		// 9.
		for (int p = 0; p < SimpleMosaicProcessor.activeElems(srcSummary.getMosaic()).get(e).getPositionNb(); p++) {
			ImageIndex index = srcIndex.clone();
			index.set(IndexType.position, first + p);
			res.add(index);
		}
		return res;
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		if (!(imageAdded instanceof MosaicImage mosaic))
			return new MdaImageWrapper(imageAdded);
		MosaicImage tiles = mosaic.getStitchingSourceMosaic() != null ? mosaic.getStitchingSourceMosaic() : mosaic;
		// The new per-tile position is mapped back to its element, column and row through the
		// summary after splitting.
		int[] tile = SimpleMosaicProcessor.tileOf(curSummary, newImageIndex.get(IndexType.position));
		MdaImage image = tile == null ? null : tiles.getTile(tile[1], tile[2]);
		// A missing tile, or a position outside the tiling, gives a NoData image of the tile size
		// at the mosaic's bit depth and pixel size.
		return image != null ? new MdaImageWrapper(image)
				: new MdaImageImpl(new NoData(tiles.getTileWidth(), tiles.getTileHeight(), mosaic.getBitDepth(), mosaic.getPixelSize(), mosaic.getPixelSize()));
	}
}
