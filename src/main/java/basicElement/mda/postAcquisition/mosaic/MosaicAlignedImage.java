/*
 * Keeps a gray mosaic as a 2D array of tile images, together with the grid geometry (tile size and
 * overlap) that places them. Tiles are put in and read by grid index under the object's monitor.
 * Reading by pixel rectangle goes through the MosaicImage default getTileDatas, which getData uses
 * to paste the tiles into one array. Completeness counts the non-null tiles against the expected
 * number, and the stitching state (source mosaic, offsets, lock) is kept here for the stitching
 * code.
 */
package basicElement.mda.postAcquisition.mosaic;

import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.roi.PointInt;
import basicElement.stitching.StitchingTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import utils.RectangleDouble;

/**
 * Gray mosaic on a regular grid: tile (x, y) sits at (x (tileWidth - overlapX), y (tileHeight -
 * overlapY)); where tiles overlap, the later one in the grid is shown. An image cut for storage
 * has tiles of TILE_SIZE pixels and no overlap.
 */
public class MosaicAlignedImage extends MdaImageImpl implements MosaicImage {
	/**
	 * The same tile edge is used by MultiImageAlignedData for its own grid.
	 */
	public static final int TILE_SIZE = 512;
	private MdaImage[][] tiles = new MdaImage[0][0];
	private int tileWidth;
	private int tileHeight;
	private int overlapX;
	private int overlapY;
	private int pyramidLevel;
	/**
	 * tileNb is the grid's tile count and expectedTile the count to wait for; completion uses the
	 * smaller of the two.
	 */
	private int tileNb;
	private int expectedTile;
	private boolean validated = true;
	private boolean memoryClearDelayed;
	private TmpDataOnlySaverLoader pyramidLoaderSaver;
	private MosaicImage stitchingSource;
	private Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset;
	private Lock lock = new ReentrantLock();

	public MosaicAlignedImage(int width, int height, int pixelSize, int bitDepth, ImageIndex index) {
		super(index);
		setImageDimension(width, height, pixelSize, bitDepth);
		JSONObject tags = new JSONObject();
		MMTags.setPixelType(tags, pixelSize, bitDepth);
		setTags(tags);
		// The image gets a storage grid at once; a later init replaces it.
		initWidthHeight(width, height);
	}

	/** A grid of xTileNb x yTileNb tiles of tileWidth x tileHeight pixels overlapping by overlapX, overlapY pixels. */
	public void init(int tileWidth, int tileHeight, int xTileNb, int yTileNb, int overlapX, int overlapY) {
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.overlapX = overlapX;
		this.overlapY = overlapY;
		tiles = new MdaImage[xTileNb][yTileNb];
		tileNb = expectedTile = xTileNb * yTileNb;
		// Adjacent tiles share the overlap pixels: 3 tiles of 512 with overlap 50 make 3 * 512 - 2
		// * 50 = 1436 pixels.
		width = xTileNb * tileWidth - (xTileNb - 1) * overlapX;
		height = yTileNb * tileHeight - (yTileNb - 1) * overlapY;
	}

	/** A width x height image cut into tiles of TILE_SIZE. */
	public void initWidthHeight(int width, int height) {
		int xNb = (width + TILE_SIZE - 1) / TILE_SIZE;
		int yNb = (height + TILE_SIZE - 1) / TILE_SIZE;
		// A size below TILE_SIZE makes a single tile of that size.
		init(Math.min(TILE_SIZE, width), Math.min(TILE_SIZE, height), xNb, yNb, 0, 0);
		// init counted whole tiles, so the real size is put back and the last tiles reach past the
		// edge. Example: width 1000 gives 2 tiles of 512, which init makes 1024, reset here to
		// 1000.
		this.width = width;
		this.height = height;
	}

	public void setPyramidLevel(int pyramidLevel) {
		this.pyramidLevel = pyramidLevel;
	}

	public void setTileNb(int tileNb) {
		this.tileNb = tileNb;
	}

	/** The mosaic is complete once this many tiles are there. */
	public void setExpectedTile(int expectedTile) {
		this.expectedTile = expectedTile;
	}

	/**
	 * Synchronized like getTile and setTile, so the count sees a consistent grid.
	 */
	public synchronized int getReceivedTileNum() {
		int n = 0;
		for (MdaImage[] column : tiles)
			for (MdaImage tile : column)
				if (tile != null)
					n++;
		return n;
	}

	public void setPyramidLoaderSaver(TmpDataOnlySaverLoader loaderSaver) {
		this.pyramidLoaderSaver = loaderSaver;
	}

	@Override
	public int getTileXNumber() {
		return tiles.length;
	}

	@Override
	public int getTileYNumber() {
		return tiles.length == 0 ? 0 : tiles[0].length;
	}

	@Override
	public int getTileWidth() {
		return tileWidth;
	}

	@Override
	public int getTileHeight() {
		return tileHeight;
	}

	@Override
	public synchronized MdaImage getTile(int x, int y) {
		return tiles[x][y];
	}

	@Override
	public synchronized void setTile(MdaImage tile, int x, int y) {
		tiles[x][y] = tile;
	}

	@Override
	public PointInt getTileOffset(int x, int y) {
		// Example: with tileWidth 512 and overlapX 50, tile x = 2 starts at 2 * 462 = 924.
		return new PointInt(x * (tileWidth - overlapX), y * (tileHeight - overlapY));
	}

	@Override
	public boolean isDataCompleted() {
		// Example: a 2 x 2 grid with expectedTile set to 3 is complete once 3 tiles are set.
		return getReceivedTileNum() >= Math.min(expectedTile, tileNb);
	}

	@Override
	public boolean isDataValid() {
		return validated && isDataCompleted();
	}

	@Override
	public void setValidateTiles(boolean validate) {
		validated = validate;
	}

	/** The whole mosaic as one gray image. */
	@Override
	public ImageData getData() {
		int[] values = new int[width * height];
		// getTileDatas lists tiles row by row, so a later tile's pixels overwrite an earlier
		// one's; the bounds checks clip tiles that reach past the mosaic.
		for (ImageDataAndOffset piece : getDatas(0, 0, width, height, width, height)) {
			ImageData data = piece.getData();
			for (int y = 0; y < data.getHeight() && piece.getY() + y < height; y++)
				for (int x = 0; x < data.getWidth() && piece.getX() + x < width; x++)
					values[(piece.getY() + y) * width + piece.getX() + x] = data.getIntValue(x, y);
		}
		// Pixel size is held to 1 or 2 bytes.
		return GrayImageData.of(values, width, height, Math.min(2, Math.max(1, pixelSize)), bitDepth);
	}

	@Override
	public List<ImageDataAndOffset> getDatas(int x, int y, int w, int h, int viewWidth, int viewHeight) {
		return getTileDatas(x, y, w, h);
	}

	@Override
	public Collection<RectangleDouble> getBorders(int x, int y, int w, int h) {
		List<RectangleDouble> res = new ArrayList<>();
		for (ImageDataAndOffset piece : getDatas(x, y, w, h, w, h))
			res.add(new RectangleDouble(piece.getX(), piece.getY(), piece.getWidth(), piece.getHeight()));
		return res;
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
		return 1;
	}

	/** While delayed, a clear keeps the tiles' data. */
	@Override
	public void setMemoryClearDelayed(boolean delayed, boolean recursive) {
		memoryClearDelayed = delayed;
	}

	@Override
	public void clear(boolean hardClear) {
		// Only a hard clear does anything, and it clears only the saved pyramid data; while
		// delayed, nothing is cleared.
		if (!memoryClearDelayed && hardClear && pyramidLoaderSaver != null)
			pyramidLoaderSaver.clear();
	}

	/** Own tile grid, lock and stitching state; the tiles themselves are shared. */
	@Override
	public MosaicAlignedImage clone() {
		MosaicAlignedImage copy = (MosaicAlignedImage) super.clone();
		// Each column is copied, so setTile on the copy leaves the original's grid alone, while
		// both reference the same tile images.
		copy.tiles = new MdaImage[tiles.length][];
		for (int x = 0; x < tiles.length; x++)
			copy.tiles[x] = tiles[x].clone();
		// The copy gets its own lock and starts with no stitching source or offsets.
		copy.lock = new ReentrantLock();
		copy.stitchingSource = null;
		copy.stitchingOffset = null;
		return copy;
	}
}
