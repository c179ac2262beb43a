package basicElement.mda.summary;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.LengthUnit;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointDouble;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.ModifiableStatusParam;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.lang.Pair;
import com.inscoper.utils.logger.Logger;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

/**
 * Keeps the sample in place: when its predicates fire, an image of its channel is taken and its
 * shift from the reference image is measured; the stage is moved back by it. The reference is the
 * image chosen by the user, or else the first image measured (at each position in a run).
 */
public class BackgroundStabilisationModifier extends AcquisitionModifier {
	private final PresetChannel channel;
	private MdaImage refImage;
	private final boolean customImgAsReference;
	private final StabilisationAlgoType algoType;
	private final int numberOfPeak;
	private final double thresholdRatio;
	private final List<SimpleImageParameters> images = new ArrayList<>();
	private final Map<Integer, MdaImage> references = new HashMap<>();

	public BackgroundStabilisationModifier(List<ChangePredicate> occurencePredicates, PresetChannel channel, MdaImage refImage,
		StabilisationAlgoType algoType, int numberOfPeak, double thresholdRatio) {
		super(occurencePredicates);
		this.channel = channel;
		this.refImage = refImage;
		this.customImgAsReference = refImage != null;
		this.algoType = algoType;
		this.numberOfPeak = numberOfPeak;
		this.thresholdRatio = thresholdRatio;
	}

	public PresetChannel getChannel() {
		return channel;
	}

	public MdaImage getRefImage() {
		return refImage;
	}

	public boolean isCustomImgAsReference() {
		return customImgAsReference;
	}

	public StabilisationAlgoType getAlgoType() {
		return algoType;
	}

	public int getNumberOfPeak() {
		return numberOfPeak;
	}

	public double getThresholdRatio() {
		return thresholdRatio;
	}

	/** The stage X and Y of every image that sets them can be modified while the acquisition runs. */
	@Override
	public void generateStatus(List<SimpleImageParameters> res, SimpleImageParameters nextImageParam) throws InscoperException {
		AxisEditorParams axis = DeviceUtils.getDefaultAxis();
		for (SubDeviceId id : List.of(axis.getxAxis(), axis.getyAxis())) {
			if (!nextImageParam.getStatus().containsParam(id))
				continue;
			ModifiableStatusParam param = new ModifiableStatusParam(id, nextImageParam.getStatus().getValue(id));
			nextImageParam.getStatus().addParam(param);
			registerStatusParam(nextImageParam.getIndex(), param);
		}
		super.generateStatus(res, nextImageParam);
		images.add(nextImageParam);
	}

	/** One image of the channel, at the place of the next image; the recipe then waits until it is measured. */
	@Override
	protected List<SimpleImageParameters> generateStatusImpl(SimpleImageParameters nextImageParam, int i) throws InscoperException {
		Status status = new Status(nextImageParam.getStatus(), true);
		if (channel != null)
			status.setStatus(channel.generateStatus());
		SimpleImageParameters image = new SimpleImageParameters(ImageType.BACKGROUND_STABILIZATION, nextImageParam.getIndex(), i, status);
		images.add(image);
		Status wait = new Status();
		wait.addParam(getSynchroInst().getSubDeviceId(), 0);
		return List.of(image, new SimpleImageParameters(ImageType.NO_IMAGE, nextImageParam.getIndex(), i, wait));
	}

	/** The images after a stabilisation image are moved back by its offset, then the recipe goes on. */
	@Override
	public void addImage(AcquisitionServiceContext context, SimpleImageParameters imageParam, ImageStreamStep imageStep, MdaImage image) {
		if (imageParam.getImageType() != ImageType.BACKGROUND_STABILIZATION)
			return;
		try {
			int position = imageParam.getIndex().get(IndexType.position);
			if (!customImgAsReference)
				refImage = references.get(position);
			PointDouble offset = getOffset(image);
			references.put(position, refImage);
			Logger.log(ELogLevel.LOG_INFO, "Background stabilisation offset at " + imageParam.getIndex() + " : " + offset);
			if (offset.getX() == 0 && offset.getY() == 0)
				return;
			AxisEditorParams axis = DeviceUtils.getDefaultAxis();
			SubDeviceId x = axis.getxAxis();
			SubDeviceId y = axis.getyAxis();
			int from = 0;
			while (images.get(from).getStatus() != imageParam.getStatus())
				from++;
			for (SimpleImageParameters next : images.subList(from + 1, images.size())) {
				Status moved = new Status();
				moved.addParam(x, next.getStatus().getParamDoubleValue(x) - offset.getX());
				moved.addParam(y, next.getStatus().getParamDoubleValue(y) - offset.getY());
				modifySequence(moved, next, List.of(new Pair<>(x, x), new Pair<>(y, y)));
			}
		} catch (InscoperException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Background stabilisation : " + e.getMessage());
		} finally {
			getSynchroInst().release();
		}
	}

	@Override
	protected Collection<? extends String> getCameraList() {
		return CameraConfigurationCtrl.getCurrentCameraName();
	}

	/**
	 * The stage move (firmware units) since the reference: the image content moved by that many
	 * pixels, times the pixel size of its tags, turned into stage axes by its calibration. Without
	 * a reference yet, the image becomes the reference and the offset is 0.
	 */
	public PointDouble getOffset(MdaImage image) {
		if (refImage == null) {
			refImage = image;
			return new PointDouble(0, 0);
		}
		int[] shift = measureShift(refImage.getData(), image.getData());
		double pixelSize = MMTags.getPixelSizeUm(image.getTags());
		PointDouble um = MMTags.getMosaicCalibration(image.getTags()).convert(shift[0] * pixelSize, shift[1] * pixelSize);
		return new PointDouble(LengthUnit.um.toFirmwareValue(um.getX()), LengthUnit.um.toFirmwareValue(um.getY()));
	}

	/**
	 * The shift d (pixels) with image(p) = ref(p + d). The numberOfPeak highest peaks of the
	 * correlation map above thresholdRatio times the highest are checked; the one whose overlap
	 * correlates best wins.
	 */
	int[] measureShift(ImageData ref, ImageData image) {
		int w = Math.min(ref.getWidth(), image.getWidth());
		int h = Math.min(ref.getHeight(), image.getHeight());
		int fw = Integer.highestOneBit(2 * w - 1) << 1;
		int fh = Integer.highestOneBit(2 * h - 1) << 1;
		double[][] refRe = centred(ref, w, h, fw, fh);
		double[][] refIm = new double[fh][fw];
		double[][] imgRe = centred(image, w, h, fw, fh);
		double[][] imgIm = new double[fh][fw];
		fft2d(refRe, refIm, TransformType.FORWARD);
		fft2d(imgRe, imgIm, TransformType.FORWARD);
		// ref * conj(image): its inverse peaks at d.
		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				double re = refRe[y][x] * imgRe[y][x] + refIm[y][x] * imgIm[y][x];
				double im = refIm[y][x] * imgRe[y][x] - refRe[y][x] * imgIm[y][x];
				double norm = algoType == StabilisationAlgoType.CROSS_CORRELATION ? 1 : Math.hypot(re, im) + 1e-12;
				refRe[y][x] = re / norm;
				refIm[y][x] = im / norm;
			}
		}
		fft2d(refRe, refIm, TransformType.INVERSE);

		int peaks = Math.max(1, numberOfPeak);
		int[][] best = new int[peaks][];
		double[] bestValue = new double[peaks];
		Arrays.fill(bestValue, Double.NEGATIVE_INFINITY);
		for (int y = 0; y < fh; y++) {
			for (int x = 0; x < fw; x++) {
				double v = refRe[y][x];
				if (v <= bestValue[peaks - 1] || !isLocalMax(refRe, x, y))
					continue;
				int k = peaks - 1;
				for (; k > 0 && bestValue[k - 1] < v; k--) {
					bestValue[k] = bestValue[k - 1];
					best[k] = best[k - 1];
				}
				bestValue[k] = v;
				best[k] = new int[] { x < fw / 2 ? x : x - fw, y < fh / 2 ? y : y - fh };
			}
		}
		int[] res = { 0, 0 };
		double resCorr = Double.NEGATIVE_INFINITY;
		for (int k = 0; k < peaks && best[k] != null; k++) {
			if (bestValue[k] < thresholdRatio * bestValue[0])
				break;
			double corr = overlapCorrelation(ref, image, w, h, best[k][0], best[k][1]);
			if (corr > resCorr) {
				resCorr = corr;
				res = best[k];
			}
		}
		return res;
	}

	private static boolean isLocalMax(double[][] map, int x, int y) {
		int h = map.length;
		int w = map[0].length;
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -1; dx <= 1; dx++)
				if (map[(y + dy + h) % h][(x + dx + w) % w] > map[y][x])
					return false;
		return true;
	}

	/** Pearson correlation of image(p) and ref(p + d) where both exist; -1 for a tiny overlap. */
	private static double overlapCorrelation(ImageData ref, ImageData image, int w, int h, int dx, int dy) {
		int x0 = Math.max(0, -dx);
		int x1 = Math.min(w, w - dx);
		int y0 = Math.max(0, -dy);
		int y1 = Math.min(h, h - dy);
		long n = (long) Math.max(0, x1 - x0) * Math.max(0, y1 - y0);
		if (n < 16)
			return -1;
		double sa = 0, sb = 0, saa = 0, sbb = 0, sab = 0;
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				double a = image.getIntValue(x, y);
				double b = ref.getIntValue(x + dx, y + dy);
				sa += a;
				sb += b;
				saa += a * a;
				sbb += b * b;
				sab += a * b;
			}
		}
		double cov = sab - sa * sb / n;
		double var = (saa - sa * sa / n) * (sbb - sb * sb / n);
		return var <= 0 ? 0 : cov / Math.sqrt(var);
	}

	/** The w x h pixels minus their mean, in an fw x fh array of zeros. */
	private static double[][] centred(ImageData data, int w, int h, int fw, int fh) {
		double[][] res = new double[fh][fw];
		double mean = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				mean += res[y][x] = data.getIntValue(x, y);
		mean /= (double) w * h;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				res[y][x] -= mean;
		return res;
	}

	private static void fft2d(double[][] re, double[][] im, TransformType type) {
		int h = re.length;
		int w = re[0].length;
		for (int y = 0; y < h; y++)
			FastFourierTransformer.transformInPlace(new double[][] { re[y], im[y] }, DftNormalization.STANDARD, type);
		double[] colRe = new double[h];
		double[] colIm = new double[h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				colRe[y] = re[y][x];
				colIm[y] = im[y][x];
			}
			FastFourierTransformer.transformInPlace(new double[][] { colRe, colIm }, DftNormalization.STANDARD, type);
			for (int y = 0; y < h; y++) {
				re[y][x] = colRe[y];
				im[y][x] = colIm[y];
			}
		}
	}
}
