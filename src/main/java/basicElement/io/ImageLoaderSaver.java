package basicElement.io;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import javafx.concurrent.Task;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes images to disk.
 */
public class ImageLoaderSaver {
	public static final String TIFF_EXTENSION = ".tif";
	public static final String METADATA_FILE = "metadata.json";

	protected ImageLoaderSaver() {
	}

	/** Forgets the data kept for images; nothing is kept here. */
	public void clear() {
	}

	/**
	 * The task creates the folder path and writes in it the images, in list order, as the pages of
	 * one TIFF file named after the folder, and metadata.json holding the summary and each image's
	 * tags.
	 */
	public static Task<Void> generateTiffStackSaveService(List<MdaImage> images, String path, MdaSummary summary) {
		return new Task<>() {
			@Override
			protected Void call() throws Exception {
				File dir = new File(path);
				if (!dir.isDirectory() && !dir.mkdirs()) {
					throw new IOException("Cannot create " + dir);
				}
				writeTiffStack(images, new File(dir, dir.getName() + TIFF_EXTENSION));

				JSONObject metadata = new JSONObject();
				metadata.put("Summary", summary.toJson());
				JSONArray tags = new JSONArray();
				for (MdaImage image : images) {
					tags.put(image.getTags());
				}
				metadata.put("Images", tags);
				Files.writeString(new File(dir, METADATA_FILE).toPath(), metadata.toString(2), StandardCharsets.UTF_8);
				return null;
			}
		};
	}

	public static void writeTiffStack(List<MdaImage> images, File file) throws IOException {
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
		if (!writers.hasNext()) {
			throw new IOException("No TIFF writer");
		}
		ImageWriter writer = writers.next();
		Files.deleteIfExists(file.toPath());
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (MdaImage image : images) {
				writer.writeToSequence(new IIOImage(image.getData().toBufferedImage(), null, null), null);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}
}
