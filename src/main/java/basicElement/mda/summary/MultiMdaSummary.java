package basicElement.mda.summary;

import java.util.List;

/**
 * The acquisitions run one after the other in one go; passed to the dimensions when they build
 * their image-parameter modifiers.
 */
public class MultiMdaSummary {
	private final List<MdaSummary> summaries;

	public MultiMdaSummary(List<MdaSummary> summaries) {
		this.summaries = summaries;
	}

	public List<MdaSummary> getSummaries() {
		return summaries;
	}
}
