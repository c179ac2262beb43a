// Stand-in for the configuration library's ChannelElement (one sub-device value of a channel, with its "used" flag).
package com.inscoper.config.iis;

import java.util.Objects;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class ChannelElement {
	private final SubDeviceId id;
	private final Object value;
	private final boolean used;

	public ChannelElement(SubDeviceId id, Object value, boolean used) {
		this.id = id;
		this.value = value;
		this.used = used;
	}

	public ChannelElement(JSONObject json) {
		this(ConfigJsonConverter.getSubDeviceId(json, "Id"), ConfigJsonConverter.getValue(json, "Value"), json.optBoolean("Used", true));
	}

	public JSONObject toJson() {
		return new JSONObject().put("Id", ConfigJsonConverter.toJson(id)).put("Value", value == null ? JSONObject.NULL : value).put("Used", used);
	}

	public SubDeviceId getId() {
		return id;
	}

	public Object getValue() {
		return value;
	}

	public boolean isUsed() {
		return used;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChannelElement e && used == e.used && Objects.equals(id, e.id) && Objects.equals(value, e.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, value, used);
	}

	@Override
	public String toString() {
		return id + "=" + value + (used ? "" : " (unused)");
	}
}
