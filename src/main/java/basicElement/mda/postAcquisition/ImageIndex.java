/*
 * A value object for an image position: an int array with one slot per IndexType, read and written
 * by the enum ordinal. equals and hashCode compare the array contents, so an index can serve as a
 * map key if it is not changed after insertion. clone goes through the copy constructor.
 */
package basicElement.mda.postAcquisition;

import java.util.Arrays;

/**
 * Position of an image in the acquisition, one coordinate per {@link IndexType}, all 0 by default.
 */
public class ImageIndex implements Cloneable {
	/**
	 * Sized from the enum, so adding an IndexType adds a slot to every index.
	 */
	private final int[] index = new int[IndexType.values().length];

	public ImageIndex() {
	}

	public ImageIndex(ImageIndex copy) {
		System.arraycopy(copy.index, 0, index, 0, index.length);
	}

	/**
	 * Coordinates in the order of {@link IndexType}.
	 */
	public ImageIndex(int channel, int time, int position, int focus) {
		set(IndexType.channel, channel);
		set(IndexType.time, time);
		set(IndexType.position, position);
		set(IndexType.focus, focus);
	}

	public int get(IndexType type) {
		return index[type.ordinal()];
	}

	public void set(IndexType type, int value) {
		index[type.ordinal()] = value;
	}

	@Override
	public ImageIndex clone() {
		return new ImageIndex(this);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ImageIndex other && Arrays.equals(index, other.index);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (IndexType type : IndexType.values()) {
			// A comma goes before every entry but the first, when only the opening bracket is in
			// the buffer; for example [channel=0, time=2, position=0, focus=1].
			if (sb.length() > 1) {
				sb.append(", ");
			}
			sb.append(type).append('=').append(get(type));
		}
		return sb.append(']').toString();
	}
}
