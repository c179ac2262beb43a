package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.GrayImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Frequency-domain FLIM: each FLIM image comes from phaseNumber successive frames of the time
 * series, taken at the phases 2 pi k / phaseNumber of the modulation. Per pixel, the dark level
 * removed: the mean (intensity), the phase and the modulation of the first harmonic. They are
 * corrected by the reference, a known lifetime ("Lifetime", ns) measured at "Frequency" (MHz) with
 * "Phase" (rad) and "Modulation", whose expected values are atan(w tau) and 1 / sqrt(1 + (w tau)^2),
 * w = 2 pi f. The image of each index is the intensity; the phase lifetime tan(phase) / w and the
 * modulation lifetime sqrt(1 / m^2 - 1) / w, in ps on 16 bits, are its siblings.
 */
public abstract class PhaseFlimProcessor implements StackDataProcessorMultiAllInOne {
	protected final int phaseNumber;

	protected PhaseFlimProcessor(int phaseNumber) {
		this.phaseNumber = phaseNumber;
	}

	/** The reference for these frames; null: no correction. */
	protected abstract JSONObject getReference(List<MdaImage> frames);

	/** Level subtracted from the frames. */
	protected double getDarkLevel(List<MdaImage> frames) {
		return 0;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		List<Integer> kept = new ArrayList<>();
		for (int t = 0; t + phaseNumber <= res.getTime().getImageNumber(); t += phaseNumber) {
			kept.add(t);
		}
		res.getTime().filter(kept);
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		ImageIndex index = srcIndex.clone();
		index.set(IndexType.time, srcIndex.get(IndexType.time) / phaseNumber);
		return List.of(index);
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex) {
		return phaseNumber;
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackIndex) {
		return imageAdded.getImageIndex().get(IndexType.time) % phaseNumber;
	}

	@Override
	public boolean isSiblingImage() {
		return true;
	}

	/** Intensity, phase (rad) and modulation of each pixel, uncorrected. */
	protected double[][] harmonic(List<MdaImage> frames) {
		double dark = getDarkLevel(frames);
		int size = frames.get(0).getData().getIntValues().length;
		double[][] res = new double[3][size];
		double[] a = new double[size];
		double[] b = new double[size];
		for (int k = 0; k < phaseNumber; k++) {
			int[] values = frames.get(k).getData().getIntValues();
			double angle = 2 * Math.PI * k / phaseNumber;
			for (int p = 0; p < size; p++) {
				double v = values[p] - dark;
				res[0][p] += v / phaseNumber;
				a[p] += 2 * v * Math.cos(angle) / phaseNumber;
				b[p] += 2 * v * Math.sin(angle) / phaseNumber;
			}
		}
		for (int p = 0; p < size; p++) {
			res[1][p] = Math.atan2(b[p], a[p]);
			res[2][p] = res[0][p] > 0 ? Math.hypot(a[p], b[p]) / res[0][p] : 0;
		}
		return res;
	}

	static double omega(JSONObject reference) {
		return 2 * Math.PI * reference.getDouble("Frequency") * 1e-3;
	}

	@Override
	public ImageData[] processSrcImage(int sequenceNum, ImageIndex imageIndex, List<MdaImage> sourceImages) {
		double[][] h = harmonic(sourceImages);
		JSONObject ref = getReference(sourceImages);
		if (ref != null) {
			double w = omega(ref);
			double wt = w * ref.getDouble("Lifetime");
			double phaseShift = Math.atan(wt) - ref.getDouble("Phase");
			double modulationFactor = 1 / Math.sqrt(1 + wt * wt) / ref.getDouble("Modulation");
			for (int p = 0; p < h[0].length; p++) {
				h[1][p] += phaseShift;
				h[2][p] *= modulationFactor;
			}
		}
		return toImages(h, ref, sourceImages.get(0).getData());
	}

	/** From the corrected intensity, phase and modulation: intensity, phase and modulation lifetimes. */
	protected ImageData[] toImages(double[][] h, JSONObject reference, ImageData model) {
		if (reference == null) {
			throw new IllegalStateException("No FLIM reference");
		}
		double w = omega(reference);
		int size = h[0].length;
		int[] intensity = new int[size];
		int[] tauPhase = new int[size];
		int[] tauModulation = new int[size];
		for (int p = 0; p < size; p++) {
			intensity[p] = (int) Math.round(h[0][p]);
			tauPhase[p] = (int) Math.round(Math.tan(h[1][p]) / w * 1000);
			tauModulation[p] = h[2][p] > 0 && h[2][p] <= 1 ? (int) Math.round(Math.sqrt(1 / (h[2][p] * h[2][p]) - 1) / w * 1000) : 0;
		}
		return new ImageData[] { GrayImageData.of(intensity, model.getWidth(), model.getHeight(), Math.min(model.getPixelSize(), 2), model.getBitDepth()),
				GrayImageData.of(tauPhase, model.getWidth(), model.getHeight(), 2, 16), GrayImageData.of(tauModulation, model.getWidth(), model.getHeight(), 2, 16) };
	}

	/** Once a FLIM image has all its frames, the outputs are computed: the image and its siblings. */
	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		for (MdaImage image : imagesToUpdate) {
			((MdaStackImage) image).setSrc(imageAdded, getSrcIndex(srcSummary, imageAdded, image.getImageIndex()));
			List<MdaImage> frames = image.getSrcImages();
			if (frames.stream().allMatch(Objects::nonNull)) {
				ImageData[] datas = processSrcImage(image.getSequenceNum(), image.getImageIndex(), frames);
				image.setData(datas[0]);
				List<MdaImage> siblings = new ArrayList<>(List.of(image));
				for (int i = 1; i < datas.length; i++) {
					MdaImageImpl sibling = new MdaImageImpl(datas[i]);
					JSONObject tags = new JSONObject(image.getTags().toString());
					MMTags.setPixelType(tags, datas[i].getPixelSize(), datas[i].getBitDepth());
					sibling.setTags(tags);
					sibling.setIndex(image.getImageIndex());
					siblings.add(sibling);
				}
				siblings.forEach(sibling -> sibling.setSiblingImages(siblings));
			}
		}
	}
}
