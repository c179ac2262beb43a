// Stand-in for the controller box's API (a simulated controller): a set of sub-device values with tags, one step of a sequence.
package com.inscoper.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Status {
	private final Map<SubDeviceId, StatusParam> params = new LinkedHashMap<>();
	private final StringVector tags = new StringVector();

	public Status() {
	}

	public Status(Status status, boolean deepCopy) {
		for (StatusParam param : status.params.values()) {
			params.put(param.getSubDeviceId(), deepCopy ? param.copy() : param);
		}
		tags.addAll(status.tags);
	}

	public void addParam(SubDeviceId id, Object value) throws InscoperException {
		if (id == null) {
			throw new InscoperException("No sub-device id");
		}
		params.put(id, new StatusParam(id, value));
	}

	public void addParam(StatusParam param) {
		params.put(param.getSubDeviceId(), param);
	}

	public void addMultiParam(int index, SubDeviceId id, int tag, Object value) throws InscoperException {
		if (id == null) {
			throw new InscoperException("No sub-device id");
		}
		params.computeIfAbsent(id, StatusParam::new).addValue(index, tag, value);
	}

	public boolean containsParam(SubDeviceId id) {
		return id != null && params.containsKey(id);
	}

	public StatusParam getParam(SubDeviceId id) {
		return params.get(id);
	}

	public Object getValue(SubDeviceId id) throws InscoperException {
		StatusParam param = params.get(id);
		if (param == null) {
			throw new InscoperException("No param " + id);
		}
		return param.getValue();
	}

	public double getParamDoubleValue(SubDeviceId id) throws InscoperException {
		StatusParam param = params.get(id);
		if (param == null) {
			throw new InscoperException("No param " + id);
		}
		return param.getDoubleValue();
	}

	public void removeParam(SubDeviceId id) {
		params.remove(id);
	}

	public List<StatusParam> getParamList() {
		return new ArrayList<>(params.values());
	}

	/** Adds (replacing) every param of the given status, and its tags. */
	public void setStatus(Status status) {
		for (StatusParam param : status.params.values()) {
			params.put(param.getSubDeviceId(), param.copy());
		}
		addTags(status.tags);
	}

	public StringVector getTags() {
		return tags;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public void addTags(StringVector tags) {
		this.tags.addAll(tags);
	}

	@Override
	public String toString() {
		return tags + " " + params.values();
	}
}
