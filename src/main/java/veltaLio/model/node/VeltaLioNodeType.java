package veltaLio.model.node;

/**
 * The kinds of loop node of a protocol.
 */
public enum VeltaLioNodeType {
	Position, Tiling, Time;
}
