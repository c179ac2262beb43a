// Stand-in for the LiveSR super-resolution native library's Java wrapper (initialisation always succeeds).
package com.gataca;

public class LiveSRJavaWrapper {
	/** 0 means the library is ready. */
	public static int init() {
		return 0;
	}

	/** The reconstruction of a burst of frames: here their mean, pixel by pixel. */
	public static float[] process(float[][] frames, int width, int height) {
		float[] res = new float[width * height];
		for (float[] frame : frames) {
			for (int i = 0; i < res.length; i++) {
				res[i] += frame[i] / frames.length;
			}
		}
		return res;
	}
}
