package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.XyMoveStrategySplitStep;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.lang.Pair;

import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description of an acquisition: the cameras taking it and its dimensions, which
 * {@link #refreshSortedList()} puts in acquisition order.
 */
public class MdaSummary implements Cloneable {
	List<DimensionSummary> sortedDimensions = new ArrayList<>();
	private TimeSummary time;
	private ChannelSummary channels;
	private FocusSummary focus;
	private MultiPositionsSummary positions;
	private MosaicSummary mosaic;
	private final List<AcquisitionModifier> acqModifiers = new ArrayList<>();
	private List<String> mainCamera = new ArrayList<>();

	/**
	 * With createDimensions, the dimensions start unused with one image each.
	 */
	public MdaSummary(boolean createDimensions) {
		if (createDimensions) {
			time = new TimeSummary("Time", 1, 0, 0, false, false);
			channels = new ChannelSummary("Channel", 0, List.of(), false);
		}
		refreshSortedList();
	}

	public TimeSummary getTime() {
		return time;
	}

	public ChannelSummary getChannels() {
		return channels;
	}

	public FocusSummary getFocus() {
		return focus;
	}

	public void setFocus(FocusSummary focus) {
		this.focus = focus;
	}

	public void setPositions(MultiPositionsSummary positions) {
		this.positions = positions;
	}

	/** The tiling dimension, null when there is none. */
	public MosaicSummary getMosaic() {
		return mosaic;
	}

	public void setMosaic(MosaicSummary mosaic) {
		this.mosaic = mosaic;
	}

	/** The dimension whose images are indexed by type, null when there is none. */
	public DimensionSummary getDimension(IndexType type) {
		for (DimensionSummary dim : sortedDimensions) {
			if (dim.getImageIndex() == type) {
				return dim;
			}
		}
		return null;
	}

	/** Copy with copies of the dimensions. */
	@Override
	public MdaSummary clone() {
		MdaSummary copy = new MdaSummary(false);
		copy.time = time == null ? null : (TimeSummary) time.clone();
		copy.channels = channels == null ? null : (ChannelSummary) channels.clone();
		copy.focus = focus == null ? null : (FocusSummary) focus.clone();
		copy.positions = positions == null ? null : (MultiPositionsSummary) positions.clone();
		copy.mosaic = mosaic == null ? null : mosaic.clone();
		copy.acqModifiers.addAll(acqModifiers);
		copy.mainCamera = new ArrayList<>(mainCamera);
		copy.refreshSortedList();
		return copy;
	}

	public void setTime(TimeSummary time) {
		this.time = time;
	}

	public void setChannels(ChannelSummary channels) {
		this.channels = channels;
	}

	/**
	 * The images of the acquisition, the first of sortedDimensions being the outermost loop. An
	 * image takes, over the current device values, those of its index in each used dimension; it
	 * is taken by the camera of its channel, or by each main camera when channels are not used.
	 * The used modifiers put their images before the image they fire on (taken by its camera). A
	 * dimension index repeated several times makes its images a list of their own, run that many
	 * times. The image-parameter modifiers of the dimensions and the device dependencies then
	 * complete the images, by increasing priority; a device a dimension sets keeps its value.
	 */
	public ImageParameterSequence generateSequence(MultiMdaSummary summaries, BooleanSupplier interruptStatus) throws InscoperException {
		Generation g = new Generation(AllDevices.getLocalDevicesStatus(), interruptStatus);
		generate(0, new ImageIndex(), new Status(), g);
		if (!g.current.isEmpty())
			g.sequence.addImageParamList(g.current);
		List<SimpleImageParameters> all = g.sequence.getImageParamList();
		if (!all.isEmpty()) {
			all.get(0).addTag(ReceipeUtils.SEQUENCE_START);
			all.get(all.size() - 1).addTag(ReceipeUtils.SEQUENCE_END);
		}
		List<ImageParameterModifier> modifiers = new ArrayList<>(AllDevices.getDeviceDependencyManagers());
		for (DimensionSummary dim : sortedDimensions)
			if (dim.isUsed())
				modifiers.addAll(dim.getImageParametersModifiers(summaries));
		modifiers.sort(Comparator.comparingInt(ImageParameterModifier::getPriority));
		for (ImageParameterModifier modifier : modifiers)
			modifier.accept(all, interruptStatus);
		Set<SubDeviceId> targets = new HashSet<>();
		for (DeviceDependencyManager manager : AllDevices.getDeviceDependencyManagers())
			targets.addAll(manager.getTargets());
		for (Map.Entry<SimpleImageParameters, Status> entry : g.values.entrySet())
			for (StatusParam param : entry.getValue().getParamList())
				if (targets.contains(param.getSubDeviceId()))
					entry.getKey().getStatus().addParam(param);
		return g.sequence;
	}

	/** The state of a generation: the images so far and the dimension values of each. */
	private static class Generation {
		final Status base;
		final BooleanSupplier interruptStatus;
		final ImageParameterSequence sequence = new ImageParameterSequence();
		List<SimpleImageParameters> current = new ArrayList<>();
		final Map<SimpleImageParameters, Status> values = new IdentityHashMap<>();
		Status last;

		Generation(Status base, BooleanSupplier interruptStatus) {
			this.base = base;
			this.last = base;
			this.interruptStatus = interruptStatus;
		}
	}

	private void generate(int dimIdx, ImageIndex index, Status values, Generation g) throws InscoperException {
		if (dimIdx == sortedDimensions.size()) {
			if (channels != null && channels.isUsed()) {
				Pair<ChannelObjSummary, String> chan = channels.getChannelCamera(index.get(IndexType.channel));
				addImage(index, values, chan.getSecond(), exposure(index, chan.getFirst().getExposure()), g);
			} else {
				for (int i = 0; i < mainCamera.size(); i++) {
					ImageIndex camIndex = new ImageIndex(index);
					camIndex.set(IndexType.channel, i);
					addImage(camIndex, values, mainCamera.get(i), exposure(camIndex, AllDevices.getCamera(mainCamera.get(i)).getExposure()), g);
				}
			}
			return;
		}
		DimensionSummary dim = sortedDimensions.get(dimIdx);
		if (!dim.isUsed()) {
			generate(dimIdx + 1, index, values, g);
			return;
		}
		for (DimensionDeviceParameterMap map : dim.getNextImageParams(index, g.interruptStatus)) {
			if (g.interruptStatus.getAsBoolean())
				return;
			ImageIndex next = new ImageIndex(index);
			next.set(dim.getImageIndex(), map.getIndex());
			Status nextValues = new Status(values, true);
			nextValues.setStatus(map.getStatus());
			if (map.getRepetitionCount() > 1) {
				if (!g.current.isEmpty())
					g.sequence.addImageParamList(g.current);
				g.current = new ArrayList<>();
				generate(dimIdx + 1, next, nextValues, g);
				g.sequence.addImageParamList(g.current, map.getRepetitionCount(), map.getIndexModifier());
				g.current = new ArrayList<>();
			} else {
				generate(dimIdx + 1, next, nextValues, g);
			}
		}
	}

	/** The custom exposure the image's position gives its channel camera, else the given one. */
	private double exposure(ImageIndex index, double exposure) {
		return positions == null || !positions.isUsed() ? exposure : positions.getExposure(index, exposure);
	}

	/** The image is taken with its exposure: the camera's exposure device is set in its status. */
	private void addImage(ImageIndex index, Status values, String cameraName, double exposure, Generation g) throws InscoperException {
		CameraDevice camera = AllDevices.getCamera(cameraName);
		Status status = new Status(g.base, true);
		status.setStatus(values);
		if (camera.getExposureSubDeviceId() != null)
			status.addParam(camera.getExposureSubDeviceId(), exposure);
		SimpleImageParameters param = new SimpleImageParameters(ImageType.SEQUENCE, index, 0, status);
		param.setCamera(cameraName, exposure);
		param.addTag(camera.getDeviceName());
		param.addTag(camera.getAcquisitionMode(false).toString());
		int size = g.current.size();
		for (AcquisitionModifier modifier : acqModifiers)
			if (modifier.isUsed())
				modifier.generateStatus(g.current, param);
		for (SimpleImageParameters added : g.current.subList(size, g.current.size())) {
			if (added.getCamera() == null)
				added.setCamera(cameraName, exposure);
			g.values.put(added, values);
		}
		List<SimpleImageParameters> moves = moves(g.last, status, index);
		moves.forEach(move -> g.values.put(move, values));
		g.current.addAll(size, moves);
		g.current.add(param);
		g.values.put(param, values);
		g.last = status;
	}

	/**
	 * The stage moves to the image's XY point that the split strategy of the positions or tiles asks
	 * for; a device a dimension sets already has the image's value.
	 */
	private List<SimpleImageParameters> moves(Status from, Status to, ImageIndex index) throws InscoperException {
		List<SimpleImageParameters> res = new ArrayList<>();
		for (AbstractMultiPositionsSummary dim : Arrays.asList(positions, mosaic))
			if (dim != null && dim.isUsed() && dim.getMoveStrategy() instanceof XyMoveStrategySplitStep split)
				for (Status move : split.getMoves(dim.getAxis().getxAxis(), dim.getAxis().getyAxis(), from, to))
					res.add(new SimpleImageParameters(ImageType.NO_IMAGE, index, 0, move));
		return res;
	}

	public List<AcquisitionModifier> getAcqModifiers() {
		return acqModifiers;
	}

	public void setMainCamera(List<String> mainCamera) {
		this.mainCamera = new ArrayList<>(mainCamera);
	}

	public void refreshSortedList() {
		List<DimensionSummary> dimensions = new ArrayList<>();
		for (DimensionSummary dim : new DimensionSummary[] { channels, time, focus, positions, mosaic }) {
			if (dim != null) {
				dim.setMdaSummary(this);
				dimensions.add(dim);
			}
		}
		dimensions.sort(Comparator.comparingInt(DimensionSummary::getOrder));
		sortedDimensions = dimensions;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("MainCamera", new JSONArray(mainCamera));
		JSONArray dims = new JSONArray();
		for (DimensionSummary dim : sortedDimensions) {
			dims.put(dim.toJson());
		}
		json.put("Dimensions", dims);
		return json;
	}
}
