package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;

/**
 * 8-bit colour composite of channels: each channel's value goes through its LUT (contrast and
 * colour), and each colour component is the maximum over the used channels.
 */
public class MultiChannelImageData extends RGBAMergedImageData {

	public MultiChannelImageData(ImageData[] datas, ChannelColor[] colors, ScaleAndLut[] luts) {
		super(compose(datas, colors, luts), datas.length == 0 ? 0 : datas[0].getWidth(), datas.length == 0 ? 0 : datas[0].getHeight(), 8);
	}

	private static int[] compose(ImageData[] datas, ChannelColor[] colors, ScaleAndLut[] luts) {
		if (datas.length == 0)
			return new int[0];
		int width = datas[0].getWidth();
		int[] argb = new int[width * datas[0].getHeight()];
		for (int c = 0; c < datas.length; c++) {
			if (datas[c] == null || (colors != null && c < colors.length && colors[c] != null && !colors[c].isUsed()))
				continue;
			for (int i = 0; i < argb.length; i++) {
				int v = luts[c].toArgb(datas[c].getIntValue(i % width, i / width), datas[c].getBitDepth());
				int p = argb[i];
				argb[i] = 0xff000000 | Math.max(p & 0xff0000, v & 0xff0000) | Math.max(p & 0xff00, v & 0xff00) | Math.max(p & 0xff, v & 0xff);
			}
		}
		return argb;
	}
}
