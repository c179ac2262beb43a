package basicElement.mda.summary;

/**
 * A FRAP step of an acquisition: the channel fired with and the number of firing loops.
 */
public class FrapChannelSummary {
	private final PresetChannel channel;
	private final int frapNumber;

	public FrapChannelSummary(PresetChannel channel, int frapNumber) {
		this.channel = channel;
		this.frapNumber = frapNumber;
	}

	public PresetChannel getEffectivePresetChannel() {
		return channel;
	}

	public int getFrapNumber() {
		return frapNumber;
	}
}
