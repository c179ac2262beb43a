/*
 * Lays out a rectangular grid of tiles around a centre and focus and gives each tile its offset
 * from that centre. Changing the tile counts or the centre calls the inherited reset.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.roi.PointDouble;

/**
 * A rectangle of xTileNb by yTileNb tiles centred on a stage position.
 */
public class RectangleMosaicElem extends MosaicElem {
	private int xTileNb = 1;
	private int yTileNb = 1;
	private double centerX;
	private double centerY;
	/**
	 * NaN until setCenter supplies a focus.
	 */
	private double focus = Double.NaN;

	@Override
	public int getXTileNb() {
		return xTileNb;
	}

	@Override
	public int getYTileNb() {
		return yTileNb;
	}

	public void setTileNb(int xTileNb, int yTileNb) {
		this.xTileNb = xTileNb;
		this.yTileNb = yTileNb;
		reset();
	}

	public void setCenter(double x, double y, double focus) {
		this.centerX = x;
		this.centerY = y;
		this.focus = focus;
		reset();
	}

	public double getCenterX() {
		return centerX;
	}

	public double getCenterY() {
		return centerY;
	}

	public double getFocus() {
		return focus;
	}

	@Override
	protected PointDouble getTileOffset(int x, int y) {
		// Indices are shifted so the grid is centred: with 3 tiles and overlap 0.1, index 0 gets
		// -0.9 tile widths and index 1 gets 0.
		return new PointDouble((x - (xTileNb - 1) / 2.0) * tileWidth * (1 - getOverlapX()),
				(y - (yTileNb - 1) / 2.0) * tileHeight * (1 - getOverlapY()));
	}

	@Override
	protected double[] getReference() {
		return new double[] { centerX, centerY, focus };
	}
}
