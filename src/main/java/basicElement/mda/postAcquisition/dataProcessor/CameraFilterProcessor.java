/*
 * Drops the images of cameras not chosen and renumbers the channel index of those kept. Both
 * methods flatten the channels' camera lists into one list, so position i stands for channel index
 * i. The summary keeps the positions whose camera is chosen, and each kept image's new channel is
 * the count of chosen cameras before it.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the images of the chosen cameras. The channel index counts the cameras of each channel in
 * turn; an index beyond them (no channel dimension) keeps its image.
 */
public class CameraFilterProcessor implements DataProcessor {
	/**
	 * Camera names to keep, tested with contains.
	 */
	private final Collection<String> cameras;

	public CameraFilterProcessor(Collection<String> cameras) {
		this.cameras = cameras;
	}

	/**
	 * Empty when the summary has no channels, so every index then falls past the end and is kept.
	 */
	private static List<String> getChannelCameras(MdaSummary summary) {
		List<String> res = new ArrayList<>();
		if (summary.getChannels() != null) {
			for (ChannelObjSummary channel : summary.getChannels().getChannelList()) {
				res.addAll(channel.getCameras());
			}
		}
		return res;
	}

	@Override
	public MdaSummary processSummary(MdaSummary srcSummary, MdaImageCollection srcImages) {
		MdaSummary res = srcSummary.clone();
		List<String> channelCameras = getChannelCameras(srcSummary);
		if (res.getChannels() != null && !channelCameras.isEmpty()) {
			List<Integer> kept = new ArrayList<>();
			for (int i = 0; i < channelCameras.size(); i++) {
				if (cameras.contains(channelCameras.get(i))) {
					kept.add(i);
				}
			}
			res.getChannels().filter(kept);
		}
		return res;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		List<String> channelCameras = getChannelCameras(srcSummary);
		int channel = srcIndex.get(IndexType.channel);
		if (channel >= channelCameras.size()) {
			return List.of(srcIndex.clone());
		}
		// A camera not chosen maps to no index, so its image is dropped.
		if (!cameras.contains(channelCameras.get(channel))) {
			return List.of();
		}
		ImageIndex index = srcIndex.clone();
		// Example: cameras [A, B, A, C] with A and C chosen; index 3 (C) becomes 2, because two
		// chosen entries (A, A) come before it.
		index.set(IndexType.channel, (int) channelCameras.subList(0, channel).stream().filter(cameras::contains).count());
		return List.of(index);
	}
}
