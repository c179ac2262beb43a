package controller.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;

/**
 * Applies a processor to a data set, following the {@link DataProcessor} contract, and keeps the
 * last data set taken, which processings are applied to.
 */
public class ProcessingRun {
	private static MdaImageCollection lastDataSet;

	public static synchronized MdaImageCollection getLastDataSet() {
		return lastDataSet;
	}

	public static synchronized void setLastDataSet(MdaImageCollection dataSet) {
		lastDataSet = dataSet;
	}

	/** A data set of one image at one time point, as a snap is saved. */
	public static MdaImageCollection fromImage(MdaImage image) {
		MdaSummary summary = new MdaSummary(true);
		summary.getTime().setUsed(true);
		summary.refreshSortedList();
		return new MdaImageCollection(summary, List.of(image));
	}

	/** The target images in the order they were made. */
	public static MdaImageCollection apply(DataProcessor processor, MdaImageCollection src) {
		MdaSummary srcSummary = src.getSummary();
		MdaSummary curSummary = processor.processSummary(srcSummary, src);
		Map<ImageIndex, MdaImage> targets = new LinkedHashMap<>();
		boolean newDataSet = true;
		for (MdaImage image : src.getImages()) {
			List<MdaImage> toUpdate = new ArrayList<>();
			for (ImageIndex index : processor.processIndex(srcSummary, image.getImageIndex(), curSummary)) {
				toUpdate.add(targets.computeIfAbsent(index, i -> {
					MdaImage target = processor.createImage(srcSummary, image, i, curSummary, false);
					target.setIndex(i);
					return target;
				}));
			}
			processor.processImage(srcSummary, image, curSummary, toUpdate, newDataSet, Runnable::run, (output, progress) -> {
			});
			newDataSet = false;
		}
		return new MdaImageCollection(curSummary, new ArrayList<>(targets.values()));
	}

	/** Processes with a new processor of the generator and shows the first image of the result. */
	public static MdaImageCollection apply(DataProcessorGenerator<?> generator, MdaImageCollection src, ImageDisplayerBaseCtrl displayer) {
		MdaImageCollection res = apply(generator.generate(), src);
		if (!res.getImages().isEmpty()) {
			displayer.setImage(res.getImages().get(0));
		}
		return res;
	}
}
