package basicElement.mda.summary;

import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;

import java.util.ArrayList;
import java.util.List;

/**
 * Steps taken at once by several cameras with the same device settings. The status is the first
 * step's status, completed with the parameters and tags that only the others have.
 */
public class MergedImageParameters implements ImageParameters {
	private final List<SimpleImageParameters> simpleParameters = new ArrayList<>();

	public MergedImageParameters(SimpleImageParameters first) {
		simpleParameters.add(first);
	}

	public void addImageParameters(SimpleImageParameters params) {
		simpleParameters.add(params);
	}

	public List<SimpleImageParameters> getSimpleParameters() {
		return simpleParameters;
	}

	/**
	 * Built at each call, so it reflects later changes to the merged steps.
	 */
	@Override
	public Status getStatus() {
		if (simpleParameters.size() == 1) {
			return simpleParameters.get(0).getStatus();
		}
		Status merged = new Status(simpleParameters.get(0).getStatus(), false);
		for (SimpleImageParameters params : simpleParameters.subList(1, simpleParameters.size())) {
			Status status = params.getStatus();
			for (StatusParam param : status.getParamList()) {
				if (!merged.containsParam(param.getSubDeviceId())) {
					merged.addParam(param);
				}
			}
			for (String tag : status.getTags()) {
				if (!merged.getTags().contains(tag)) {
					merged.getTags().add(tag);
				}
			}
		}
		return merged;
	}
}
