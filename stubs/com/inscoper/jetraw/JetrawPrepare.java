// Stand-in for the Jetraw compression library's image preparation (requantisation on the camera noise scale).
package com.inscoper.jetraw;

public class JetrawPrepare {

	/**
	 * Each value is put on the square-root (shot noise) scale of the camera identified, rounded
	 * there, and taken back, so values closer than the noise become equal. The identifier gives
	 * the gain as "name:gain" (gain 1 without it).
	 */
	public static int[] prepareImage(int[] pixels, int width, int height, String identifier) {
		if (identifier == null || identifier.isEmpty()) {
			throw new IllegalArgumentException("No camera identifier");
		}
		int sep = identifier.lastIndexOf(':');
		double gain = sep < 0 ? 1 : Double.parseDouble(identifier.substring(sep + 1));
		int[] res = new int[width * height];
		for (int i = 0; i < res.length; i++) {
			double level = Math.round(2 * Math.sqrt(Math.max(0, pixels[i]) / gain + 0.375));
			res[i] = (int) Math.round(Math.max(0, (level * level / 4 - 0.375) * gain));
		}
		return res;
	}
}
