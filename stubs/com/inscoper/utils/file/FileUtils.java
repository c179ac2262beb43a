// Stand-in for the maker's utility library (com.inscoper.utils): file reading and writing.
package com.inscoper.utils.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

public class FileUtils {
	private static final String SERIALIZED_MAGIC = "\u00AC\u00ED";

	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	/** UTF-8 text; a file that is not (a Java-serialised object) is read byte for byte. */
	public static String readFile(File file) throws IOException {
		try {
			return Files.readString(file.toPath(), StandardCharsets.UTF_8);
		} catch (CharacterCodingException e) {
			return Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
		}
	}

	/** Writes the text, replacing the file; returns false on failure. */
	public static boolean saveFile(File file, String text) {
		try {
			mkParent(file);
			// a Java-serialised object read as text is written back byte for byte
			Files.writeString(file.toPath(), text, text.startsWith(SERIALIZED_MAGIC) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot write " + file + " : " + e);
			return false;
		}
	}

	/** Reads a Java-serialised object; null on failure. */
	public static Object readFileObj(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot read object from " + file + " : " + e);
			return null;
		}
	}

	/** Writes a Java-serialised object; returns false on failure. */
	public static boolean saveFileObj(File file, Object obj) {
		mkParent(file);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot write object to " + file + " : " + e);
			return false;
		}
	}

	private static void mkParent(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
	}
}
