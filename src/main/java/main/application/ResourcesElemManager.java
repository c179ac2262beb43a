package main.application;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * The elements read from the files of one resource directory.
 */
public class ResourcesElemManager<T> {
	private final ObservableList<T> elems = FXCollections.observableArrayList();
	private final ObservableList<T> elemsReadOnly = FXCollections.unmodifiableObservableList(elems);

	/**
	 * Replaces the elements by those parsed from the files of dir accepted by filter, in name
	 * order. The parser gets the file and its content and returns null for a file it cannot read;
	 * such files are left out.
	 */
	public void initilizeResources(File dir, BiFunction<File, String, T> parser, FileFilter filter) {
		List<T> loaded = new ArrayList<>();
		File[] files = dir.listFiles(filter);
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				try {
					T elem = parser.apply(file, FileUtils.readFile(file));
					if (elem != null) {
						loaded.add(elem);
					}
				} catch (IOException e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + file + " : " + e.getMessage());
				}
			}
		}
		elems.setAll(loaded);
	}

	public ObservableList<T> getElemsReadOnly() {
		return elemsReadOnly;
	}
}
