/*
 * Builds one colour composite per index from the listed channels. processIndex sends each listed
 * channel to channel 0 of a single stack image, and createStackImage gives each slot a name and
 * colour. processImage puts each arriving source into its slot by its position in the channel
 * list. The channel dimension of the summary is marked unused.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.IntStream;

import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Merges the chosen channels (all when none are chosen) into one colour composite per index: the
 * i-th chosen channel takes the i-th colour (then the default colours). The other channels are
 * left out.
 */
public class MultiMergeChannelProcessor implements StackDataProcessor {
	/**
	 * Fallback colours, cycled by slot when colors is too short. With no colours given, slot 7
	 * takes 7 % 6 = 1, LIME.
	 */
	public static final List<Color> DEFAULT_COLORS = List.of(Color.RED, Color.LIME, Color.BLUE, Color.MAGENTA, Color.CYAN, Color.YELLOW);
	private final List<Integer> channels;
	private final List<Color> colors;

	public MultiMergeChannelProcessor(List<Integer> channels, List<Color> colors) {
		this.channels = channels;
		this.colors = colors;
	}

	private List<Integer> channels(MdaSummary srcSummary) {
		// A null list stands for channels 0 to imageNumber - 1; for example, 3 channel images give
		// [0, 1, 2]. The list is computed again on each call from the summary passed in.
		return channels != null ? channels : IntStream.range(0, srcSummary.getChannels().getImageNumber()).boxed().toList();
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		res.getChannels().setUsed(false);
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		if (!channels(srcSummary).contains(srcIndex.get(IndexType.channel)))
			return List.of();
		// Every listed channel targets the same index with channel 0, so they all feed one
		// composite.
		ImageIndex index = srcIndex.clone();
		index.set(IndexType.channel, 0);
		return List.of(index);
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex) {
		// One slot per listed channel, whatever the index.
		return channels(srcSummary).size();
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackIndex) {
		// The slot is the position in the list, not the channel number: with channels [2, 0],
		// channel 0 fills slot 1.
		return channels(srcSummary).indexOf(imageAdded.getImageIndex().get(IndexType.channel));
	}

	@Override
	public boolean isAllStackNeeded() {
		return true;
	}

	/** Channels are named after the channels of the summary when each has one camera. */
	@Override
	public MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		List<Integer> chans = channels(srcSummary);
		List<ChannelObjSummary> list = srcSummary.getChannels().getChannelList();
		ChannelColor[] colorRatios = new ChannelColor[srcSize];
		for (int i = 0; i < srcSize; i++) {
			// colors must not be null here, even when channels is null.
			Color color = i < colors.size() ? colors.get(i) : DEFAULT_COLORS.get(i % DEFAULT_COLORS.size());
			// Names are used only when the channel list has one entry per channel image. Then slot
			// i takes the name of its listed channel, so slot 1 of [2, 0] is named after channel
			// 0; otherwise every name is null.
			String name = list.size() == srcSummary.getChannels().getImageNumber() ? list.get(chans.get(i)).getChannel().getName() : null;
			colorRatios[i] = new ChannelColor(name, color, true);
		}
		return new MultiChannelImageImpl(srcSize, imageAdded.getImageIndex().clone(), colorRatios);
	}

	/**
	 * The composite takes the source's data with a LUT of its own in the channel colour (the
	 * ChannelColor then follows and recolours that LUT).
	 */
	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		List<MdaImage> composites = new ArrayList<>();
		for (MdaImage image : imagesToUpdate) {
			if (image instanceof MultiChannelImage composite) {
				int index = getSrcIndex(srcSummary, imageAdded, image.getImageIndex());
				// Each composite gets a new image over the source's data. It has its own cloned
				// index, tags copied through a JSON round trip (null tags stay null) and a new
				// ScaleAndLut whose full LUT is the slot colour's base LUT.
				MdaImageImpl src = new MdaImageImpl(imageAdded.getData());
				src.setIndex(imageAdded.getImageIndex().clone());
				src.setTags(imageAdded.getTags() == null ? null : new JSONObject(imageAdded.getTags().toString()));
				src.setLut(new ScaleAndLut(imageAdded.getLut()));
				src.getLut().setFullLut(composite.getColorRatios()[index].getRealBaseLut());
				composite.setSrc(src, index);
			} else {
				// Targets that are not composites go on, on their own, to the inherited stack
				// processing below.
				composites.add(image);
			}
		}
		StackDataProcessor.super.processImage(srcSummary, imageAdded, curSummary, composites, newDataSet, executor, onProgress);
	}
}
