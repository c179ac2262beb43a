/*
 * Stitches mosaic tiles into one image using tile offsets computed on a reference channel and
 * focus plane. processIndex maps each source index to the output indexes it feeds, and createImage
 * makes an unvalidated stitching target, or a plain clone when there is nothing to stitch.
 * processImage records the source mosaic on its target, computes global offsets once on the
 * reference mosaic and caches them there, then merges each pending mosaic in the update list. Each
 * mosaic's lock guards offset computation and merging, and processSummary switches the output
 * summary to mosaic mode with zero base overlap.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.stitching.StitchingErrorProcess;
import basicElement.stitching.StitchingTask;

import com.inscoper.api.ELogLevel;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class StitchMosaicProcessor implements DataProcessor {

	/**
	 * Passed unchanged to the global offset computation.
	 */
	private double correlationThreshold;
	/**
	 * The value -1 makes any channel count as the reference (see isRefImage).
	 */
	private int channelRef;
	/**
	 * The value -1 makes any focus plane count as the reference.
	 */
	private int focusRef;
	/**
	 * Passed to the offset computation to decide how failing tiles are handled.
	 */
	private StitchingErrorProcess errorProcess;

	/**
	 * Note the argument order: focus reference comes before channel reference.
	 */
	public StitchMosaicProcessor(final double correlationThreshold, final int focusRef, final int channelRef, final StitchingErrorProcess invalidTileProcess) {
		super();
		this.correlationThreshold = correlationThreshold;
		this.focusRef = focusRef;
		this.channelRef = channelRef;
		this.errorProcess = invalidTileProcess;

	}

	@Override
	public MdaSummary processSummary(final MdaSummary summary, final MdaImageCollection srcImgCollection) {
		final MdaSummary newSummary = summary.clone();
		newSummary.getMosaic().setMosaicMode(true);
		for (final MosaicElem mosaicElem : newSummary.getMosaic().getMosaicElems()) {
			mosaicElem.setOverlapBase(0.0);
			mosaicElem.setOverlapOptimized(false);
		}
		return newSummary;
	}

	@Override
	public void processImage(final MdaSummary srcSummary, final MdaImage imageAdded, final MdaSummary curSummary, final List<MdaImage> imagesToUpdate, final boolean newDataSet, final Executor executor, final DataProcessProgression onProgress) {
		// Non-mosaic images pass through with no processing.
		if(!(imageAdded instanceof MosaicImage)) {
			return;
		}
		final MosaicImage mosaicAdded = (MosaicImage) imageAdded;
		final JSONObject tags = imageAdded.getTags();
		// A missing overlap tag reads as 0, which sends the image into the no-stitch branch when
		// both axes are missing.
		final double overlapX = tags.optDouble("Tiling Overlap X (%)", 0);
		final double overlapY = tags.optDouble("Tiling Overlap Y (%)", 0);

		// no overlap or single tile: nothing to stitch
		if ((overlapX == 0.0 && overlapY == 0.0) || (mosaicAdded.getTileXNumber() == 1 && mosaicAdded.getTileYNumber() == 1)) {
			// Tiles are marked validated on the added mosaic and on each mosaic in the update
			// list, and no offsets are computed.
			mosaicAdded.setValidateTiles(true);
			for(final MdaImage imageToUpdate : imagesToUpdate) {
				if (imageToUpdate instanceof MosaicImage) {
					((MosaicImage) imageToUpdate).setValidateTiles(true);
				}
			}
			return;
		}

		// The list is scanned once, and if several entries match, the last match wins for both the
		// reference and the target.
		MosaicImage refMosaic = null;
		MosaicImage targetMosaic = null;
		for(final MdaImage imageToUpdate : imagesToUpdate) {
			if (imageToUpdate instanceof MosaicImage && isRefImage(imageToUpdate.getImageIndex())) {
				refMosaic = (MosaicImage) imageToUpdate;
			}
			if (imageToUpdate instanceof MosaicImage && imageToUpdate.getImageIndex().equals(imageAdded.getImageIndex())) {
				targetMosaic = (MosaicImage) imageToUpdate;
			}
		}

		if(targetMosaic != null) {
			synchronized(targetMosaic) {
				targetMosaic.setStitchingSourceMosaic(mosaicAdded);
			}
		}

		Collection<StitchingTask.TileIndexAndGlobalOffset> stitchingOffset = null;
		if (refMosaic != null) {
			// The lock is held while offsets are read and possibly computed, so a second call on
			// the same reference waits and then finds the cached offsets.
			refMosaic.getLock().lock();
			try {
				// Memory clearing is held off while the mosaic is in use and turned back on in the
				// finally block, even if the computation throws.
				refMosaic.setMemoryClearDelayed(true, true);
				stitchingOffset = refMosaic.getStitchingOffset();
				// Offsets are computed only when not cached and the reference's source mosaic has
				// arrived; otherwise stitchingOffset stays null and nothing is merged on this
				// call.
				if (stitchingOffset == null && refMosaic.getStitchingSourceMosaic() != null) {
					Logger.log(ELogLevel.LOG_INFO, "Computing offsets : " + refMosaic.getStitchingSourceMosaic().getImageIndex());
					stitchingOffset = StitchingTask.computeGlobalOffset(refMosaic.getStitchingSourceMosaic(), correlationThreshold,
							errorProcess, executor, progress -> {
								if (onProgress != null) {
									for (int imageIdx = 0; imageIdx < imagesToUpdate.size(); imageIdx++) {
										// The computation fills the first half of each image's
										// progress: a reported value of 0.6 becomes 0.3 for every
										// image index.
										onProgress.updateProgress(imageIdx, progress / 2.0);
									}
								}
							});
					refMosaic.setStitchingOffset(stitchingOffset);
				}
			} finally {
				refMosaic.setMemoryClearDelayed(false, true);
				refMosaic.getLock().unlock();
			}
		}

		if (stitchingOffset != null) {
			int imageIdx = 0;
			for(MdaImage imageToUpdate : imagesToUpdate) {
				if (imageToUpdate instanceof MosaicImage) {
					MosaicImage mosaicToUpate = (MosaicImage) imageToUpdate;
					mosaicToUpate.getLock().lock();
					try {
						mosaicToUpate.setMemoryClearDelayed(true, true);
						// Only mosaics whose source has arrived and whose data is not yet complete
						// are merged; the others are skipped.
						if (mosaicToUpate.getStitchingSourceMosaic() != null && !imageToUpdate.isDataCompleted()) {
							Logger.log(ELogLevel.LOG_INFO, "Merging : " + mosaicToUpate.getImageIndex());
							// The lambda needs an effectively final copy of the loop counter.
							final int imageIdxLoc = imageIdx;
							StitchingTask.mergeImages(mosaicToUpate.getStitchingSourceMosaic(), mosaicToUpate,
									stitchingOffset, executor, progress -> {
										if (onProgress != null) {
											// Merging fills the second half of the progress: a
											// reported value of 0.6 becomes 0.5 + 0.3 = 0.8.
											onProgress.updateProgress(imageIdxLoc, 1 / 2.0 + progress / 2.0);
										}
									});
						}
					} finally {
						mosaicToUpate.setMemoryClearDelayed(false, true);
						mosaicToUpate.getLock().unlock();
					}
				}
				// The counter advances for every entry, including non-mosaics, so progress indexes
				// match positions in imagesToUpdate.
				imageIdx++;
			}
		}
		// Tiles are validated on each mosaic in the list, whether or not a merge happened on this
		// call.
		for(MdaImage imageToUpdate : imagesToUpdate) {
			if (imageToUpdate instanceof MosaicImage) {
				MosaicImage mosaic = (MosaicImage) imageToUpdate;
				mosaic.setValidateTiles(true);
			}
		}
	}

	@Override
	public boolean isImageLockNeeded() {
		return true;
	}

	/**
	 * A reference value of -1 acts as a wildcard; with channelRef 1 and focusRef -1, any index in
	 * channel 1 is a reference, whatever its focus.
	 */
	private boolean isRefImage(ImageIndex index){
		int srcChanIdx = index.get(IndexType.channel);
		int srcFocusIdx = index.get(IndexType.focus);
		boolean isChannelRef = channelRef == -1 || channelRef == srcChanIdx;
		boolean isFocusRef = focusRef == -1 || focusRef == srcFocusIdx;

		return isChannelRef && isFocusRef;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int srcChanIdx = srcIndex.get(IndexType.channel);
		int srcFocusIdx = srcIndex.get(IndexType.focus);
		List<ImageIndex> indexes = new ArrayList<>();

		// A reference image fans out to every index it serves: a fixed reference expands over the
		// full range from the summary, and a wildcard keeps the source's own value. With
		// channelRef 0, focusRef -1, three channels and a source at channel 0 focus 2, this yields
		// (0,2), (1,2) and (2,2).
		if(isRefImage(srcIndex)) {
			int channelIndexMin;
			int channelIndexMax;
			if (channelRef == -1) {
				channelIndexMin = srcChanIdx;
				channelIndexMax = srcChanIdx;
			} else {
				channelIndexMin = 0;
				channelIndexMax = srcSummary.getChannels().getImageNumber() - 1;
			}
			int focusIndexMin;
			int focusIndexMax;
			if (focusRef == -1) {
				focusIndexMin = srcIndex.get(IndexType.focus);
				focusIndexMax = srcIndex.get(IndexType.focus);
			} else {
				focusIndexMin = 0;
				focusIndexMax = srcSummary.getFocus().getImageNumber() - 1;
			}
			for (int chanIdx = channelIndexMin; chanIdx <= channelIndexMax; chanIdx++) {
				for (int focusIdx = focusIndexMin; focusIdx <= focusIndexMax; focusIdx++) {
					final ImageIndex index = srcIndex.clone();
					index.set(IndexType.channel, chanIdx);
					index.set(IndexType.focus, focusIdx);
					indexes.add(index);
				}
			}
		} else {
			if (!isRefImage(srcIndex)) {
				// A non-reference image maps to the reference index it depends on plus its own
				// index; with channelRef 0 and focusRef -1, a source at channel 2 focus 1 yields
				// (0,1) and (2,1).
				int refChanIdx = channelRef == -1 ? srcChanIdx : channelRef;
				int refFocusIdx = focusRef == -1 ? srcFocusIdx : focusRef;
				final ImageIndex index = srcIndex.clone();
				index.set(IndexType.channel, refChanIdx);
				index.set(IndexType.focus, refFocusIdx);
				indexes.add(index);
			}
			indexes.add(srcIndex);
		}
		return indexes;
	}


	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		if(imageAdded instanceof MosaicImage) {
			return createMosaicImage((MosaicImage) imageAdded);
		}
		// Non-mosaic inputs are wrapped rather than copied.
		return new MdaImageWrapper(imageAdded);
	}

	private static MosaicImage createMosaicImage(final MosaicImage mosaic) {
		final JSONObject tags = mosaic.getTags();
		final double overlapX = tags.optDouble("Tiling Overlap X (%)", 0);
		final double overlapY = tags.optDouble("Tiling Overlap Y (%)", 0);
		// A stitching target is built only when some overlap is positive and there is more than
		// one tile; otherwise a clone is used. Either way, tiles start unvalidated until
		// processImage validates them.
		if (!((overlapX > 0 || overlapY > 0) && (mosaic.getTileXNumber() > 1 || mosaic.getTileYNumber() > 1))) {
			final MosaicImage clone = (MosaicImage) mosaic.clone();
			clone.setValidateTiles(false);
			return clone;
		}
		final MosaicImage image = StitchingTask.createImage(mosaic);
		image.setValidateTiles(false);
		return image;
	}

}
