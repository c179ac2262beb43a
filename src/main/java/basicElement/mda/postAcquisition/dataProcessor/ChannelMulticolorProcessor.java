package basicElement.mda.postAcquisition.dataProcessor;

import java.util.List;

/**
 * All the channels in one composite, in the default colours.
 */
public class ChannelMulticolorProcessor extends MultiMergeChannelProcessor {

	public ChannelMulticolorProcessor() {
		super(null, List.of());
	}
}
