// Stand-in for the SPARQ restoration library (out-of-focus background removal of one image).
package com.inscoper.sparq;

public class SparqLibrary {

	/**
	 * With noise correction the image is taken to photons (gain) less the readout noise; the
	 * out-of-focus part, a box blur as wide as the target thickness (pixels) weighted by the ratio,
	 * is removed; the guard band is cleared; a non-zero scale factor scales the result.
	 */
	public static float[] restore(float[] image, int width, int height, int nGuardband, float waveletGaussiansRatio, float targetThickness,
			int nCorrect, float cameraGain, float readoutNoise, float fScaleFactor) {
		float[] src = image.clone();
		if (nCorrect != 0) {
			for (int i = 0; i < src.length; i++) {
				src[i] = Math.max(0, src[i] / cameraGain - readoutNoise);
			}
		}
		int r = Math.max(1, Math.round(targetThickness / 2));
		float[] res = new float[src.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double sum = 0;
				int count = 0;
				for (int j = Math.max(0, y - r); j <= Math.min(height - 1, y + r); j++) {
					for (int i = Math.max(0, x - r); i <= Math.min(width - 1, x + r); i++) {
						sum += src[j * width + i];
						count++;
					}
				}
				boolean guard = x < nGuardband || y < nGuardband || x >= width - nGuardband || y >= height - nGuardband;
				float value = guard ? 0 : (float) Math.max(0, src[y * width + x] - waveletGaussiansRatio * sum / count);
				res[y * width + x] = fScaleFactor > 0 ? value * fScaleFactor : value;
			}
		}
		return res;
	}
}
