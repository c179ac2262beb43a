// Stand-in for the controller box's API (a simulated controller): a status param that Bridge.modifySequence can update in a loaded sequence.
package com.inscoper.api;

import java.util.concurrent.atomic.AtomicLong;

public class ModifiableStatusParam extends StatusParam {
	private static final AtomicLong NEXT_INDEX = new AtomicLong();
	private final long modifierIndex;

	public ModifiableStatusParam(SubDeviceId subDeviceId, Object value) {
		this(subDeviceId, value, NEXT_INDEX.getAndIncrement());
	}

	private ModifiableStatusParam(SubDeviceId subDeviceId, Object value, long modifierIndex) {
		super(subDeviceId, value);
		this.modifierIndex = modifierIndex;
	}

	public long getModifierIndex() {
		return modifierIndex;
	}

	@Override
	StatusParam newEmpty() {
		return new ModifiableStatusParam(getSubDeviceId(), null, modifierIndex);
	}
}
