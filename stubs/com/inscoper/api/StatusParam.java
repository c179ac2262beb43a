// Stand-in for the controller box's API (a simulated controller): one sub-device value of a status (or tagged values of a function).
package com.inscoper.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class StatusParam {
	private final SubDeviceId subDeviceId;
	private Object value;
	/** Tagged values of a function sub-device, one map (tag -> value) per call slot. */
	private final List<Map<Integer, Object>> multi = new ArrayList<>();

	public StatusParam(SubDeviceId subDeviceId) {
		this.subDeviceId = subDeviceId;
	}

	public StatusParam(SubDeviceId subDeviceId, Object value) {
		this.subDeviceId = subDeviceId;
		this.value = value;
	}

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public boolean hasValue() {
		return value != null || !multi.isEmpty();
	}

	public Object getValue() throws InscoperException {
		if (!hasValue()) {
			throw new InscoperException("No value for " + subDeviceId);
		}
		return value != null ? value : multi;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public double getDoubleValue() throws InscoperException {
		Object v = getValue();
		try {
			return v instanceof Number n ? n.doubleValue() : v instanceof Boolean b ? (b ? 1 : 0) : Double.parseDouble(v.toString());
		} catch (NumberFormatException e) {
			throw new InscoperException("Not a number : " + subDeviceId + " " + v);
		}
	}

	public int getIntValue() throws InscoperException {
		return (int) Math.round(getDoubleValue());
	}

	public String getStringValue() throws InscoperException {
		return getValue().toString();
	}

	public void addValue(int tag, Object value) {
		addValue(0, tag, value);
	}

	void addValue(int slot, int tag, Object value) {
		while (multi.size() <= slot) {
			multi.add(new TreeMap<>());
		}
		multi.get(slot).put(tag, value);
	}

	StatusParam copy() {
		StatusParam p = newEmpty();
		p.value = value;
		for (Map<Integer, Object> m : multi) {
			p.multi.add(new TreeMap<>(m));
		}
		return p;
	}

	StatusParam newEmpty() {
		return new StatusParam(subDeviceId);
	}

	public String print() {
		return subDeviceId + " = " + (value != null ? value : multi.isEmpty() ? "(no value)" : multi);
	}

	@Override
	public String toString() {
		return print();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StatusParam p) || !Objects.equals(subDeviceId, p.subDeviceId) || !multi.equals(p.multi)) {
			return false;
		}
		if (value instanceof Number a && p.value instanceof Number b) {
			return a.doubleValue() == b.doubleValue();
		}
		return Objects.equals(value, p.value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(subDeviceId);
	}
}
