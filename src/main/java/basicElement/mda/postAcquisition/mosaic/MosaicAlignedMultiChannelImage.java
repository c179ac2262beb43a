/*
 * Presents the per-channel gray mosaics, held as stack sources, as one mosaic. Grid size, tile
 * size and offsets are read from channel 0. Each tile is built on demand as a composite of the
 * channels' tiles at the same grid place, and writing a tile splits it back into its channel
 * sources. The validation flag, stitching state and lock belong to the composite alone.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.roi.PointInt;
import basicElement.stitching.StitchingTask;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Colour composite of one gray mosaic per channel (its sources), on the grid of the first; a tile
 * is the composite of the channels' tiles.
 */
public class MosaicAlignedMultiChannelImage extends MultiChannelImageImpl implements MosaicImage {
	private boolean validated = true;
	private MosaicImage stitchingSource;
	private Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset;
	private final Lock lock = new ReentrantLock();

	public MosaicAlignedMultiChannelImage(int channelSize, ImageIndex index, ChannelColor[] colors) {
		super(channelSize, index, colors);
	}

	/**
	 * Each source must be a MosaicImage, or the cast throws.
	 */
	private MosaicImage channel(int c) {
		return (MosaicImage) srcImages[c];
	}

	@Override
	public int getTileXNumber() {
		return channel(0).getTileXNumber();
	}

	@Override
	public int getTileYNumber() {
		return channel(0).getTileYNumber();
	}

	@Override
	public int getTileWidth() {
		return channel(0).getTileWidth();
	}

	@Override
	public int getTileHeight() {
		return channel(0).getTileHeight();
	}

	@Override
	public PointInt getTileOffset(int x, int y) {
		return channel(0).getTileOffset(x, y);
	}

	/** Composites of the same channel tiles are equal. */
	@Override
	public MdaImage getTile(int x, int y) {
		// A new composite is made on each call; if any channel lacks the tile, null is returned,
		// so partial tiles are never shown.
		MdaImage[] channelTiles = new MdaImage[srcImages.length];
		for (int c = 0; c < srcImages.length; c++) {
			channelTiles[c] = channel(c).getTile(x, y);
			if (channelTiles[c] == null)
				return null;
		}
		MdaImage first = channelTiles[0];
		// Size and pixel type come from channel 0's tile, and colours from this image's current
		// colour ratios.
		return new MultiChannelImageImpl(channelTiles, getColorRatios(), first.getWidth(), first.getHeight(), first.getPixelSize(), first.getBitDepth(), getImageIndex());
	}

	@Override
	public void setTile(MdaImage tile, int x, int y) {
		// Source c of the given tile goes to channel c, so the tile needs at least as many sources
		// as this image has.
		for (int c = 0; c < srcImages.length; c++)
			channel(c).setTile(tile.getSrcImages().get(c), x, y);
	}

	@Override
	public List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight) {
		// The view size is not used; the data is the whole tiles meeting the rectangle.
		return getTileDatas(x, y, w, h);
	}

	@Override
	public boolean isDataValid() {
		// Both this flag and the stack image's own validity must hold.
		return validated && super.isDataValid();
	}

	@Override
	public void setValidateTiles(boolean validate) {
		validated = validate;
	}

	@Override
	public void setStitchingSourceMosaic(MosaicImage source) {
		this.stitchingSource = source;
	}

	@Override
	public MosaicImage getStitchingSourceMosaic() {
		return stitchingSource;
	}

	@Override
	public Lock getLock() {
		return lock;
	}

	@Override
	public Collection<StitchingTask.TileIndexAndGlobalOffset> getStitchingOffset() {
		return stitchingOffset;
	}

	@Override
	public void setStitchingOffset(Collection<StitchingTask.TileIndexAndGlobalOffset> offsets) {
		this.stitchingOffset = offsets;
	}

	@Override
	public int getChannelSize() {
		return srcImages.length;
	}

	@Override
	public void setMemoryClearDelayed(boolean delayed, boolean recursive) {
		// Only the channel mosaics are told, and only when recursive; they are called with
		// recursive false.
		if (recursive)
			for (MdaImage src : srcImages)
				if (src instanceof MosaicImage mosaic)
					mosaic.setMemoryClearDelayed(delayed, false);
	}
}
