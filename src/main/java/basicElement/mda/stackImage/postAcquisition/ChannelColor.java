/*
 * Tracks one display channel's colour as a base lookup table and pushes its effective table to
 * every registered ScaleAndLut. Changing the colour, the table or the used flag re-sends the
 * effective table to all of them. An unused channel reports a table built from black, so it
 * renders dark.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.paint.Color;

import utils.Utilities;

public class ChannelColor {
	/**
	 * Shared table that getEffBaseLut returns while the channel is unused.
	 */
	private static final int[] NOT_USED_LUT = ScaleAndLut.generateLut(Color.BLACK);
	private String name;
	private int[] baseLut;
	private boolean used;
	private List<ScaleAndLut> luts = new ArrayList<>();

	public ChannelColor(String name, Color color, boolean used) {
		super();
		this.name = name;
		this.baseLut = ScaleAndLut.generateLut(color);
		this.used = used;
	}

	public int[] getEffBaseLut() {
		return used ? baseLut : NOT_USED_LUT;
	}

	public int[] getRealBaseLut() {
		return baseLut;
	}

	public void setColor(Color color) {
		setBaseLut(ScaleAndLut.generateLut(color));
	}

	public void setBaseLut(int[] baseLut) {
		this.baseLut = baseLut;
		updateLuts();
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "{" + name + ", " + Arrays.toString(baseLut) + "}";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUsed(boolean used) {
		this.used = used;
		updateLuts();
	}

	public boolean isUsed() {
		return used;
	}

	/**
	 * Registering adopts the lut's current full table as this channel's base, then writes the
	 * effective table back, so an unused channel blacks out the new lut at once.
	 */
	public void registeredLut(ScaleAndLut lut) {
		if (lut != null) {
			this.luts.add(lut);
			this.baseLut = lut.getFullLut();
			updateLut(lut);
		}
	}

	public void unregisteredLut(ScaleAndLut lut) {
		this.luts.remove(lut);
	}

	private void updateLuts() {
		int[] effBaseLut = getEffBaseLut();
		for (ScaleAndLut lut : luts) {
			lut.setFullLut(effBaseLut);
		}
	}

	private void updateLut(ScaleAndLut lut) {
		lut.setFullLut(getEffBaseLut());
	}

	public Color getEffColor() {
		return getColor(getEffBaseLut());
	}

	public Color getRealColor() {
		return getColor(getRealBaseLut());
	}

	/**
	 * The colour is read from the table's last entry, its brightest value; for example, 255 red
	 * gives a red component of 255/255 = 1.0.
	 */
	private static final Color getColor(int[] lut) {
		if (lut == null) {
			return Color.BLACK;
		}
		int lastVal = lut[lut.length - 1];
		return new Color(Utilities.getRed(lastVal) / 255., Utilities.getGreen(lastVal) / 255.,
				Utilities.getBlue(lastVal) / 255., 1);
	}
}
