// Stand-in for the RIM reconstruction library's entry point (reconstructs one image from a series of speckle frames).
package com.optice.rimeo;

public class RimeoReconstruction {

	/**
	 * Widefield: the mean of the frames; Wiener: that mean sharpened by its laplacian; fastrim: the
	 * standard deviation of the frames, pixel by pixel.
	 */
	public static float[] reconstruct(DagParam param, float[][] frames, int width, int height) {
		int n = frames.length;
		float[] mean = new float[width * height];
		float[] res = new float[mean.length];
		for (float[] frame : frames) {
			for (int i = 0; i < mean.length; i++) {
				mean[i] += frame[i] / n;
			}
		}
		for (int i = 0; i < mean.length; i++) {
			if (param instanceof FastRimParam) {
				double var = 0;
				for (float[] frame : frames) {
					var += (frame[i] - mean[i]) * (frame[i] - mean[i]) / n;
				}
				res[i] = (float) Math.sqrt(var);
			} else if (param instanceof WienerParam) {
				int x = i % width;
				int y = i / width;
				float lap = 4 * mean[i] - mean[y * width + Math.max(0, x - 1)] - mean[y * width + Math.min(width - 1, x + 1)]
						- mean[Math.max(0, y - 1) * width + x] - mean[Math.min(height - 1, y + 1) * width + x];
				res[i] = Math.max(0, mean[i] + lap);
			} else {
				res[i] = mean[i];
			}
		}
		return res;
	}
}
