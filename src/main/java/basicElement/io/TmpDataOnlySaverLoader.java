/*
 * Stores the pixel data of images in one temporary file each. save writes four ints (width,
 * height, pixel size, bit depth) and then the pixel object. load reads them back in the same order
 * to rebuild the data, and clear deletes every file. The image-to-file map is the only shared
 * state and is locked on itself, while file writing and reading happen outside the lock.
 */
package basicElement.io;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps the pixel data of images (no tags) in temporary files, read back on demand and deleted by
 * {@link #clear()}.
 */
public class TmpDataOnlySaverLoader extends ImageLoaderSaver {
	/**
	 * Keyed by identity, not equals, so two images that compare equal still get separate files.
	 */
	private final Map<MdaImage, File> files = new IdentityHashMap<>();

	public void save(MdaImage image, ImageData data) {
		try {
			File file = File.createTempFile("tile", ".raw");
			// Also removed when the JVM exits if clear is never called.
			file.deleteOnExit();
			// The header order here must match the reads in load.
			try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file.toPath()))) {
				out.writeInt(data.getWidth());
				out.writeInt(data.getHeight());
				out.writeInt(data.getPixelSize());
				out.writeInt(data.getBitDepth());
				out.writeObject(data.getPixels());
			}
			// Saving the same image again replaces its entry, and the previous file is deleted
			// below so only the newest copy stays on disk.
			File old;
			synchronized (files) {
				old = files.put(image, file);
			}
			if (old != null)
				old.delete();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Null when the image was not saved here. */
	public ImageData load(MdaImage image) {
		File file;
		synchronized (files) {
			file = files.get(image);
		}
		if (file == null)
			return null;
		// Reads the four ints in the order save wrote them, then the pixel object.
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file.toPath()))) {
			int width = in.readInt();
			int height = in.readInt();
			int pixelSize = in.readInt();
			int bitDepth = in.readInt();
			return ImageData.create(in.readObject(), width, height, pixelSize, bitDepth);
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void clear() {
		synchronized (files) {
			// Files are deleted before the map is emptied, since afterwards nothing refers to
			// them.
			files.values().forEach(File::delete);
			files.clear();
		}
	}
}
