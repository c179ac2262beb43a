package basicElement.mda.summary;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.ChannelElement;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A set of device values (one {@link ChannelElement} per sub-device, in insertion order) that can
 * be applied at once. T is the concrete preset type.
 */
public abstract class PresetDevice<T extends PresetDevice<T>> {
	protected final Map<SubDeviceId, ChannelElement> elements = new LinkedHashMap<>();

	protected PresetDevice() {
	}

	protected PresetDevice(Map<SubDeviceId, ChannelElement> elements) {
		this.elements.putAll(elements);
	}

	public ChannelElement get(SubDeviceId id) {
		return elements.get(id);
	}

	/**
	 * The value is stored as used.
	 */
	public T put(SubDeviceId id, Object value) {
		return put(new ChannelElement(id, value, true));
	}

	@SuppressWarnings("unchecked")
	public T put(ChannelElement element) {
		elements.put(element.getId(), element);
		return (T) this;
	}

	public Map<SubDeviceId, ChannelElement> getAllElements() {
		return elements;
	}

	/**
	 * The used elements that have a value.
	 */
	public Status generateStatus() throws InscoperException {
		Status status = new Status();
		for (ChannelElement element : elements.values()) {
			if (element.isUsed() && element.getValue() != null) {
				status.addParam(element.getId(), element.getValue());
			}
		}
		return status;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && elements.equals(((PresetDevice<?>) obj).elements);
	}

	@Override
	public int hashCode() {
		return Objects.hash(elements);
	}
}
