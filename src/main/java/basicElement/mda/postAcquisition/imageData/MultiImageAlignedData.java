package basicElement.mda.postAcquisition.imageData;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;

import java.awt.image.BufferedImage;

/**
 * Gray data of a large image cut into tiles of {@link MosaicAlignedImage#TILE_SIZE} pixels (the
 * grid of a MosaicAlignedImage of the same size). A tile is made when one of its pixels is first
 * written; unwritten pixels are 0.
 */
public class MultiImageAlignedData extends ImageData {
	private final int pixelSize;
	private final MdaImage[][] tiles;
	private int channelNumber = 1;

	public MultiImageAlignedData(int width, int height, int pixelSize, int bitDepth) {
		super(width, height, bitDepth);
		this.pixelSize = pixelSize;
		int size = MosaicAlignedImage.TILE_SIZE;
		tiles = new MdaImage[(width + size - 1) / size][(height + size - 1) / size];
	}

	public void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
	}

	/** The tiles, indexed [x][y]; null where nothing was written. */
	public MdaImage[][] getData() {
		return tiles;
	}

	@Override
	public int getPixelSize() {
		return pixelSize;
	}

	/** Only gray tiles are made: one channel is stored whatever was asked. */
	@Override
	public int getChannelNumber() {
		return Math.min(1, channelNumber);
	}

	@Override
	public int getChannelIntValue(int chan, int x, int y) {
		int size = MosaicAlignedImage.TILE_SIZE;
		MdaImage tile = tiles[x / size][y / size];
		return tile == null ? 0 : tile.getData().getChannelIntValue(chan, x % size, y % size);
	}

	@Override
	public void setChannelIntValue(int chan, int x, int y, int value) {
		int size = MosaicAlignedImage.TILE_SIZE;
		int tx = x / size;
		int ty = y / size;
		MdaImage tile;
		synchronized (tiles) {
			tile = tiles[tx][ty];
			if (tile == null) {
				int w = Math.min(size, width - tx * size);
				int h = Math.min(size, height - ty * size);
				tile = new MdaImageImpl(GrayImageData.of(new int[w * h], w, h, Math.min(pixelSize, 2), bitDepth));
				tiles[tx][ty] = tile;
			}
		}
		tile.getData().setChannelIntValue(chan, x % size, y % size, value);
	}

	/** The pixels as one gray array. */
	@Override
	public Object getPixels() {
		return GrayImageData.of(getIntValues(), width, height, Math.min(pixelSize, 2), bitDepth).getPixels();
	}

	@Override
	public BufferedImage toBufferedImage() {
		return GrayImageData.of(getIntValues(), width, height, Math.min(pixelSize, 2), bitDepth).toBufferedImage();
	}
}
