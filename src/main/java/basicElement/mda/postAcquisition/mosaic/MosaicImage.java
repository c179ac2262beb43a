package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.roi.PointInt;
import basicElement.stitching.ImageToStitchMosaicRef;
import basicElement.stitching.StitchingTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * An image made of a grid of tiles, each at its pixel position (neighbours may overlap). It keeps
 * what stitching it needs: the mosaic it is stitched from and the tile offsets found once.
 */
public interface MosaicImage extends MdaImage {
	int getTileXNumber();

	int getTileYNumber();

	/** The size of a whole tile. */
	int getTileWidth();

	int getTileHeight();

	/** Null where no tile is. */
	MdaImage getTile(int x, int y);

	void setTile(MdaImage tile, int x, int y);

	/** The nominal pixel position of tile (x, y). */
	PointInt getTileOffset(int x, int y);

	/** Tiles not validated yet (before stitching) make the image invalid. */
	void setValidateTiles(boolean validate);

	void setStitchingSourceMosaic(MosaicImage source);

	MosaicImage getStitchingSourceMosaic();

	Lock getLock();

	Collection<StitchingTask.TileIndexAndGlobalOffset> getStitchingOffset();

	void setStitchingOffset(Collection<StitchingTask.TileIndexAndGlobalOffset> offsets);

	/** Channels in each tile. */
	int getChannelSize();

	void setMemoryClearDelayed(boolean delayed, boolean recursive);

	default int getSrcImagesSize() {
		return getSrcImages().size();
	}

	default MdaImage getSrc(int index) {
		return getSrcImages().get(index);
	}

	/** The tiles at their nominal positions (new points on each call). */
	default Iterable<ImageAndOffset> getImageAndOffset() {
		List<ImageAndOffset> res = new ArrayList<>();
		for (int y = 0; y < getTileYNumber(); y++)
			for (int x = 0; x < getTileXNumber(); x++)
				if (getTile(x, y) != null)
					res.add(new ImageAndOffset(getTile(x, y), getTileOffset(x, y)));
		return res;
	}

	/** The pairs of present neighbouring tiles: each tile with the one right of it and below it. */
	default List<ImageToStitchMosaicRef> getImageToStitch() {
		List<ImageToStitchMosaicRef> res = new ArrayList<>();
		for (int y = 0; y < getTileYNumber(); y++) {
			for (int x = 0; x < getTileXNumber(); x++) {
				if (getTile(x, y) == null)
					continue;
				if (x + 1 < getTileXNumber() && getTile(x + 1, y) != null)
					res.add(new ImageToStitchMosaicRef(this, new PointInt(x, y), new PointInt(x + 1, y)));
				if (y + 1 < getTileYNumber() && getTile(x, y + 1) != null)
					res.add(new ImageToStitchMosaicRef(this, new PointInt(x, y), new PointInt(x, y + 1)));
			}
		}
		return res;
	}

	/** The data of the tiles meeting the pixel rectangle (x, y, w, h), in grid order. */
	default List<ImageDataAndOffset> getTileDatas(int x, int y, int w, int h) {
		List<ImageDataAndOffset> res = new ArrayList<>();
		for (int ty = 0; ty < getTileYNumber(); ty++) {
			for (int tx = 0; tx < getTileXNumber(); tx++) {
				MdaImage tile = getTile(tx, ty);
				PointInt o = getTileOffset(tx, ty);
				if (tile != null && o.x < x + w && o.x + tile.getWidth() > x && o.y < y + h && o.y + tile.getHeight() > y)
					res.add(new ImageDataAndOffset(o.x, o.y, tile.getWidth(), tile.getHeight(), tile.getData()));
			}
		}
		return res;
	}
}
