package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;

import com.inscoper.api.InscoperException;
import com.inscoper.api.ModifiableStatusParam;
import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.lang.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of an acquisition description (a dimension or a modifier). Keeps the modifiable status
 * parameters registered, per device and image, when its statuses were generated.
 */
public abstract class MdaElem {
	private final Map<Pair<SubDeviceId, ImageIndex>, ModifiableStatusParam> statusParams = new HashMap<>();

	protected void registerStatusParam(ImageIndex index, ModifiableStatusParam param) {
		statusParams.put(new Pair<>(param.getSubDeviceId(), new ImageIndex(index)), param);
	}

	public ModifiableStatusParam getStatusParam(SubDeviceId id, ImageIndex index) throws InscoperException {
		ModifiableStatusParam param = statusParams.get(new Pair<>(id, index));
		if (param == null)
			throw new InscoperException("No modifiable parameter " + id + " for image " + index);
		return param;
	}
}
