package veltaLio.model.node;

import basicElement.mda.summary.DimensionSummary;

/**
 * A loop node of a protocol: its steps are those of one acquisition dimension (positions, tiles,
 * time points).
 */
public class DimensionLoopNode2 extends AcqNode {
	private final DimensionSummary dimension;

	public DimensionLoopNode2(VeltaLioNodeType type, DimensionSummary dimension) {
		super(type);
		this.dimension = dimension;
	}

	public DimensionSummary getDimension() {
		return dimension;
	}
}
