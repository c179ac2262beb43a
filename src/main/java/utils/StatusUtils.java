package utils;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.StatusParam;
import com.inscoper.api.SubDeviceId;

import java.util.HashSet;
import java.util.Set;

public class StatusUtils {

	/**
	 * Copies the params of status whose id is in ids (exclude false) or is not in ids (exclude
	 * true). Tags are not copied.
	 */
	public static Status createFilteredStatus(boolean exclude, Iterable<SubDeviceId> ids, Status status) throws InscoperException {
		Set<SubDeviceId> idSet = new HashSet<>();
		for (SubDeviceId id : ids) {
			idSet.add(id);
		}
		Status filtered = new Status();
		for (StatusParam param : status.getParamList()) {
			if (idSet.contains(param.getSubDeviceId()) != exclude) {
				filtered.addParam(param);
			}
		}
		return filtered;
	}
}
