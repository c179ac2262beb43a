// Stand-in for the controller box's API (a simulated controller): a camera that fills its buffer with synthetic frames.
package com.inscoper.api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Camera {
	private static final int STREAM_BUFFER_MAX = 100;
	private static final int SPOT_CELL = 24;

	private final Bridge bridge;
	private final String id;
	private int width;
	private int height;
	private int bitDepth;
	private SubDeviceId stageX;
	private SubDeviceId stageY;
	private SubDeviceId focus;
	private SubDeviceId exposure;
	private double bestFocus;
	private double focusSlopeX;

	private final ArrayDeque<CameraImage> buffer = new ArrayDeque<>();
	private final long startNanos = System.nanoTime();
	private long imageNumber;
	private volatile Thread stream;
	volatile boolean armed;

	Camera(Bridge bridge, String id) {
		this.bridge = bridge;
		this.id = id;
	}

	void configure(JSONObject json) {
		width = json.optInt("Width", 256);
		height = json.optInt("Height", 256);
		bitDepth = json.optInt("BitDepth", 16);
		stageX = id(json.optJSONObject("StageX"));
		stageY = id(json.optJSONObject("StageY"));
		focus = id(json.optJSONObject("Focus"));
		exposure = id(json.optJSONObject("Exposure"));
		bestFocus = json.optDouble("BestFocus", 0);
		focusSlopeX = json.optDouble("FocusSlopeX", 0);
	}

	private static SubDeviceId id(JSONObject json) {
		return json == null ? null : new SubDeviceId(json.getString("DeviceId"), json.getString("SubDeviceId"));
	}

	public String getId() {
		return id;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRemainingImageCount() {
		synchronized (buffer) {
			return buffer.size();
		}
	}

	/** Oldest frame, removed from the buffer; null when empty. */
	public CameraImage popNextImage() {
		synchronized (buffer) {
			return buffer.poll();
		}
	}

	/** Oldest frame, waiting for it as long as it takes (the program gives no timeout: 0). */
	public CameraImage popNextImage(long timeoutMs) throws InterruptedException {
		synchronized (buffer) {
			while (buffer.isEmpty()) {
				buffer.wait();
			}
			return buffer.poll();
		}
	}

	/** Newest frame; it and all older frames leave the buffer. Null when empty. */
	public CameraImage getLastImage() {
		synchronized (buffer) {
			CameraImage last = buffer.peekLast();
			buffer.clear();
			return last;
		}
	}

	public void clearBuffer() {
		synchronized (buffer) {
			buffer.clear();
		}
	}

	public boolean isSequenceRunning() {
		return stream != null;
	}

	/** Free-running stream: one frame per exposure period until stopSequenceAcquisition. */
	public synchronized void startContinuousSequenceAcquisition() {
		if (stream != null) {
			return;
		}
		Thread t = new Thread(() -> {
			try {
				while (stream == Thread.currentThread()) {
					snapFrame(List.of("LIVE"), true);
					Thread.sleep(framePeriodMs());
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}, "Camera-" + id);
		t.setDaemon(true);
		stream = t;
		t.start();
	}

	public synchronized void stopSequenceAcquisition() {
		Thread t = stream;
		stream = null;
		if (t != null) {
			t.interrupt();
		}
	}

	/** Exposure value read as µs, as ms within 10..1000; 50 without an exposure sub-device. */
	long framePeriodMs() {
		double ms = bridge.numberValue(exposure, 50000) / 1000;
		return (long) Math.max(10, Math.min(1000, ms));
	}

	void snapFrame(List<String> tags, boolean fromStream) {
		double x = bridge.numberValue(stageX, 0);
		double y = bridge.numberValue(stageY, 0);
		double best = bestFocus + focusSlopeX * x;
		Object pixels = render(x, y, bridge.numberValue(focus, best), best);
		Map<String, Object> metadata = new LinkedHashMap<>();
		metadata.put("Camera", id);
		metadata.put("Tags", new ArrayList<>(tags));
		synchronized (buffer) {
			if (fromStream && stream != Thread.currentThread()) {
				return; // stopped while this frame was drawn
			}
			metadata.put("ImageNumber", imageNumber++);
			metadata.put("ElapsedTime-ms", (System.nanoTime() - startNanos) / 1e6);
			buffer.add(new CameraImage(pixels, width, height, bitDepth, metadata));
			while (fromStream && buffer.size() > STREAM_BUFFER_MAX) {
				buffer.poll();
			}
			buffer.notifyAll();
		}
	}

	/**
	 * Spots scattered over the stage plane (one stage unit = one pixel, centred on x, y), blurred as the
	 * focus moves away from the sample's best focus there (BestFocus tilted along X by FocusSlopeX per stage unit).
	 */
	private Object render(double x, double y, double z, double best) {
		double sigma = 1.5 + Math.min(12, Math.abs(z - best));
		double amplitude = 2.25 / (sigma * sigma);
		int radius = (int) Math.ceil(3 * sigma);
		double left = x - width / 2.0;
		double top = y - height / 2.0;
		double[] acc = new double[width * height];
		long cx0 = (long) Math.floor((left - radius) / SPOT_CELL);
		long cy0 = (long) Math.floor((top - radius) / SPOT_CELL);
		long cx1 = (long) Math.floor((left + width + radius) / SPOT_CELL);
		long cy1 = (long) Math.floor((top + height + radius) / SPOT_CELL);
		for (long cy = cy0; cy <= cy1; cy++) {
			for (long cx = cx0; cx <= cx1; cx++) {
				long h = cx * 0x9E3779B97F4A7C15L ^ cy * 0xC2B2AE3D27D4EB4FL;
				h = (h ^ (h >>> 29)) * 0xBF58476D1CE4E5B9L;
				h ^= h >>> 32;
				double sx = cx * SPOT_CELL + 4 + (h & 15) - left;
				double sy = cy * SPOT_CELL + 4 + ((h >> 4) & 15) - top;
				double b = amplitude * (0.4 + ((h >> 8) & 255) / 425.0);
				for (int j = Math.max(0, (int) (sy - radius)); j <= Math.min(height - 1, (int) (sy + radius)); j++) {
					for (int i = Math.max(0, (int) (sx - radius)); i <= Math.min(width - 1, (int) (sx + radius)); i++) {
						double dx = i - sx;
						double dy = j - sy;
						acc[j * width + i] += b * Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma));
					}
				}
			}
		}
		int max = (1 << bitDepth) - 1;
		if (bitDepth > 8) {
			short[] pixels = new short[acc.length];
			for (int k = 0; k < acc.length; k++) {
				pixels[k] = (short) (max * (0.05 + 0.8 * Math.min(1, acc[k])));
			}
			return pixels;
		}
		byte[] pixels = new byte[acc.length];
		for (int k = 0; k < acc.length; k++) {
			pixels[k] = (byte) (max * (0.05 + 0.8 * Math.min(1, acc[k])));
		}
		return pixels;
	}
}
