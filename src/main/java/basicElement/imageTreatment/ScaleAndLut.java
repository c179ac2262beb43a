package basicElement.imageTreatment;

import basicElement.fxElement.AutoContrastMode;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * Display settings of an image: the raw value range stretched over the 256 LUT entries (contrast),
 * the range outside of which pixels are black (threshold), the 256-entry ARGB LUT and special
 * intervals painted in their own colour. A NaN contrast bound stands for the full range of the
 * image bit depth.
 */
public class ScaleAndLut {
	private double constrastMin = Double.NaN;
	private double constrastMax = Double.NaN;
	private double thresholdMin = Double.NEGATIVE_INFINITY;
	private double thresholdMax = Double.POSITIVE_INFINITY;
	private int[] fullLut = generateDefaultLut();
	private LutSpecialInterval[] specialIntervals = new LutSpecialInterval[0];
	private final List<ImageMask> masks = new ArrayList<>();

	public ScaleAndLut() {
	}

	public ScaleAndLut(ScaleAndLut copy) {
		set(copy);
	}

	public ScaleAndLut(double constrastMin, double constrastMax, double thresholdMin, double thresholdMax, int[] lut) {
		this.constrastMin = constrastMin;
		this.constrastMax = constrastMax;
		this.thresholdMin = thresholdMin;
		this.thresholdMax = thresholdMax;
		this.fullLut = lut;
	}

	/**
	 * Black to the colour, in 256 steps.
	 */
	public static int[] generateLut(Color color) {
		int[] lut = new int[256];
		for (int i = 0; i < 256; i++) {
			int r = (int) Math.round(color.getRed() * i);
			int g = (int) Math.round(color.getGreen() * i);
			int b = (int) Math.round(color.getBlue() * i);
			lut[i] = 0xff000000 | r << 16 | g << 8 | b;
		}
		return lut;
	}

	public static int[] generateDefaultLut() {
		return generateLut(Color.WHITE);
	}

	public synchronized void set(ScaleAndLut other) {
		synchronized (other) {
			constrastMin = other.constrastMin;
			constrastMax = other.constrastMax;
			thresholdMin = other.thresholdMin;
			thresholdMax = other.thresholdMax;
			fullLut = other.fullLut.clone();
			specialIntervals = other.specialIntervals.clone();
		}
	}

	public synchronized int[] getFullLut() {
		return fullLut;
	}

	/** The 256-entry ARGB LUT, indexed by an 8-bit value. */
	public int[] getLut() {
		return getFullLut();
	}

	public synchronized void setFullLut(int[] lut) {
		this.fullLut = lut;
	}

	public synchronized double getConstrastMin() {
		return constrastMin;
	}

	public synchronized double getConstrastMax() {
		return constrastMax;
	}

	public synchronized void setConstrast(double min, double max) {
		this.constrastMin = min;
		this.constrastMax = max;
	}

	public synchronized double getThresholdMin() {
		return thresholdMin;
	}

	public synchronized double getThresholdMax() {
		return thresholdMax;
	}

	public synchronized void setSpecialLutInterval(LutSpecialInterval[] intervals) {
		this.specialIntervals = intervals == null ? new LutSpecialInterval[0] : intervals;
	}

	public Collection<ImageMask> getMasks() {
		return masks;
	}

	/**
	 * Sets the contrast as the mode says; NONE leaves it unchanged.
	 */
	public void doAutoContrast(MdaImage image, AutoContrastMode mode) {
		if (mode == AutoContrastMode.MIN_MAX) {
			doAutoContrast(image);
		}
	}

	/**
	 * Sets the contrast to the lowest and highest raw value of the image (all shown channels).
	 */
	public void doAutoContrast(MdaImage image) {
		ImageData data = image.getData();
		if (data == null) {
			return;
		}
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int c = 0; c < data.getChannelNumber(); c++) {
			for (int y = 0; y < data.getHeight(); y++) {
				for (int x = 0; x < data.getWidth(); x++) {
					int v = data.getChannelIntValue(c, x, y);
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		if (min <= max) {
			setConstrast(min, max);
		}
	}

	/**
	 * The raw value stretched from the contrast range to 0-255 and clamped; 0 outside the
	 * threshold. For example, contrast 100-300 gives 127 for 200.
	 */
	public synchronized int scale(int value, int bitDepth) {
		if (value < thresholdMin || value > thresholdMax) {
			return 0;
		}
		double min = Double.isNaN(constrastMin) ? 0 : constrastMin;
		double max = Double.isNaN(constrastMax) ? (1 << bitDepth) - 1 : constrastMax;
		if (max <= min) {
			return value >= max ? 255 : 0;
		}
		int res = (int) ((value - min) * 255 / (max - min));
		return Math.max(0, Math.min(255, res));
	}

	/**
	 * The ARGB colour shown for a raw value: its special interval colour if any, else the LUT
	 * entry of its scaled value.
	 */
	public synchronized int toArgb(int value, int bitDepth) {
		for (LutSpecialInterval interval : specialIntervals) {
			if (interval.contains(value)) {
				Color c = interval.getColor();
				return (int) Math.round(c.getOpacity() * 255) << 24 | (int) Math.round(c.getRed() * 255) << 16
						| (int) Math.round(c.getGreen() * 255) << 8 | (int) Math.round(c.getBlue() * 255);
			}
		}
		return fullLut[scale(value, bitDepth)];
	}
}
