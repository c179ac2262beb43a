/*
 * One function call for the ILDA scanner: a name plus an ordered list of named parameters.
 * Equality and the hash cover the name and the whole parameter list in order, so the same
 * parameters added in another order make a different call.
 */
package basicElement.device;

import com.inscoper.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One ILDA function call: the function name and its ordered (parameter name, value) list.
 */
public class RoiFrapFunction {

	private final String id;
	private final List<Pair<String, Object>> params;

	public RoiFrapFunction(String id, int paramCapacity) {
		this.id = id;
		// The capacity only sizes the list in advance; more parameters can still be added.
		this.params = new ArrayList<>(paramCapacity);
	}

	public RoiFrapFunction(String id, String paramName, Object value) {
		this(id, 1);
		add(paramName, value);
	}

	public void add(String paramName, Object value) {
		params.add(new Pair<>(paramName, value));
	}

	public String getId() {
		return id;
	}

	public List<Pair<String, Object>> getParamList() {
		return params;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RoiFrapFunction other && id.equals(other.id) && params.equals(other.params);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, params);
	}

	@Override
	public String toString() {
		return id + params;
	}
}
