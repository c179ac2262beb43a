package veltaLio.model.node;

/**
 * A node of a protocol graph: its kind and its name.
 */
public abstract class AcqNode {
	private final VeltaLioNodeType type;
	private String name;

	protected AcqNode(VeltaLioNodeType type) {
		this.type = type;
	}

	public VeltaLioNodeType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
