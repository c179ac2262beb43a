// Stand-in for the controller box's API (a simulated controller): one frame of a camera buffer.
package com.inscoper.api;

import java.util.Map;

public class CameraImage {
	private final Object pixels;
	private final int width;
	private final int height;
	private final int bitDepth;
	private final Map<String, Object> metadata;

	CameraImage(Object pixels, int width, int height, int bitDepth, Map<String, Object> metadata) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
		this.metadata = metadata;
	}

	/** short[] (bit depth above 8) or byte[], row by row. */
	public Object getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getBitDepth() {
		return bitDepth;
	}

	public int getBytesPerPixel() {
		return pixels instanceof short[] ? 2 : 1;
	}

	/** "Camera" (device id), "ImageNumber" (Long, strictly increasing), "ElapsedTime-ms" (Double), "Tags" (List of String). */
	public Map<String, Object> getMetadata() {
		return metadata;
	}
}
