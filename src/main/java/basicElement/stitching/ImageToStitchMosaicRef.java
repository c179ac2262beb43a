package basicElement.stitching;

import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.roi.PointInt;

/**
 * Two neighbouring tiles of a mosaic and the offset of the second from the first (in pixels), found
 * by the best normalised correlation of their overlap around the nominal offset. Computed once, on
 * first request.
 */
public class ImageToStitchMosaicRef {
	/** Largest shift from the nominal offset that is searched, in pixels. */
	public static final int MAX_SHIFT = 30;
	private final MosaicImage mosaic;
	private final PointInt tile1;
	private final PointInt tile2;
	private PointInt relativeOffset;
	private double correlation;

	public ImageToStitchMosaicRef(MosaicImage mosaic, PointInt tile1, PointInt tile2) {
		this.mosaic = mosaic;
		this.tile1 = tile1;
		this.tile2 = tile2;
	}

	public synchronized PointInt getRelativeOffset() {
		if (relativeOffset == null) {
			PointInt o1 = mosaic.getTileOffset(tile1.x, tile1.y);
			PointInt o2 = mosaic.getTileOffset(tile2.x, tile2.y);
			computeOffset(mosaic.getTile(tile1.x, tile1.y).getData(), mosaic.getTile(tile2.x, tile2.y).getData(), new PointInt(o2.x - o1.x, o2.y - o1.y));
		}
		return relativeOffset;
	}

	/**
	 * Tries every offset within MAX_SHIFT (and half the nominal overlap) of the nominal one whose
	 * overlap keeps at least half the nominal overlap, and keeps the best correlation.
	 */
	private void computeOffset(ImageData data1, ImageData data2, PointInt nominal) {
		int w1 = data1.getWidth();
		int h1 = data1.getHeight();
		int w2 = data2.getWidth();
		int h2 = data2.getHeight();
		int[] v1 = data1.getIntValues();
		int[] v2 = data2.getIntValues();
		long nominalArea = (long) overlap(nominal.x, w1, w2) * overlap(nominal.y, h1, h2);
		int rx = Math.min(MAX_SHIFT, Math.max(1, overlap(nominal.x, w1, w2) / 2));
		int ry = Math.min(MAX_SHIFT, Math.max(1, overlap(nominal.y, h1, h2) / 2));
		int r = Math.max(rx, ry);
		relativeOffset = nominal;
		correlation = -1;
		for (int dy = nominal.y - r; dy <= nominal.y + r; dy++) {
			for (int dx = nominal.x - r; dx <= nominal.x + r; dx++) {
				if ((long) overlap(dx, w1, w2) * overlap(dy, h1, h2) * 2 < nominalArea)
					continue;
				double c = correlation(v1, w1, h1, v2, w2, h2, dx, dy);
				if (c > correlation) {
					correlation = c;
					relativeOffset = new PointInt(dx, dy);
				}
			}
		}
	}

	private static int overlap(int offset, int size1, int size2) {
		return Math.max(0, Math.min(size1, offset + size2) - Math.max(0, offset));
	}

	/** Normalised correlation (-1 to 1) of image 1 and image 2 placed at (dx, dy) on their overlap. */
	static double correlation(int[] v1, int w1, int h1, int[] v2, int w2, int h2, int dx, int dy) {
		int xMin = Math.max(0, dx);
		int xMax = Math.min(w1, dx + w2);
		int yMin = Math.max(0, dy);
		int yMax = Math.min(h1, dy + h2);
		long n = (long) (xMax - xMin) * (yMax - yMin);
		if (n <= 1)
			return -1;
		double s1 = 0, s2 = 0, s11 = 0, s22 = 0, s12 = 0;
		for (int y = yMin; y < yMax; y++) {
			for (int x = xMin; x < xMax; x++) {
				double a = v1[y * w1 + x];
				double b = v2[(y - dy) * w2 + x - dx];
				s1 += a;
				s2 += b;
				s11 += a * a;
				s22 += b * b;
				s12 += a * b;
			}
		}
		double cov = s12 - s1 * s2 / n;
		double var = (s11 - s1 * s1 / n) * (s22 - s2 * s2 / n);
		return var <= 0 ? 0 : cov / Math.sqrt(var);
	}

	public synchronized double getCorrelation() {
		getRelativeOffset();
		return correlation;
	}

	public synchronized void setRelativeOffset(PointInt relativeOffset, double correlation) {
		this.relativeOffset = relativeOffset;
		this.correlation = correlation;
	}

	public int getxTile1() {
		return tile1.x;
	}

	public int getyTile1() {
		return tile1.y;
	}

	public int getxTile2() {
		return tile2.x;
	}

	public int getyTile2() {
		return tile2.y;
	}

	public PointInt getTileIndex1() {
		return tile1;
	}

	public PointInt getTileIndex2() {
		return tile2;
	}
}
