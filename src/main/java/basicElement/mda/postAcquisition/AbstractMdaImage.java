/*
 * Holds the per-image state that does not depend on where the pixels live: index, tags, number,
 * sequence number and siblings, each behind a plain getter and setter. Subclasses supply the data
 * side. clone starts from Object.clone and then replaces only tags and index.
 */
package basicElement.mda.postAcquisition;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * What an image keeps of its own whatever holds its data: index, tags, number, sequence number and
 * siblings. A clone has its own copy of the tags and index.
 */
public abstract class AbstractMdaImage implements MdaImage {
	protected ImageIndex imageIndex;
	protected JSONObject tags;
	private int num;
	private int sequenceNum;
	/**
	 * Null until set; the image then counts as its own only sibling.
	 */
	private List<MdaImage> siblings;

	protected AbstractMdaImage(ImageIndex index) {
		this.imageIndex = index;
	}

	@Override
	public JSONObject getTags() {
		return tags;
	}

	@Override
	public void setTags(JSONObject tags) {
		this.tags = tags;
	}

	@Override
	public ImageIndex getImageIndex() {
		return imageIndex;
	}

	@Override
	public void setIndex(ImageIndex index) {
		this.imageIndex = index;
	}

	@Override
	public int getNum() {
		return num;
	}

	@Override
	public void setNum(int num) {
		this.num = num;
	}

	@Override
	public List<MdaImage> getSiblingImages() {
		return siblings != null ? siblings : Collections.singletonList(this);
	}

	@Override
	public void setSiblingImages(List<MdaImage> siblings) {
		this.siblings = siblings;
	}

	@Override
	public int getSequenceNum() {
		return sequenceNum;
	}

	@Override
	public void setSequenceNum(int sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	@Override
	public MdaImage clone() {
		try {
			AbstractMdaImage copy = (AbstractMdaImage) super.clone();
			// Tags are deep-copied by rebuilding the JSON from its text, and null stays null.
			copy.tags = tags == null ? null : new JSONObject(tags.toString());
			// The index is always cloned, so imageIndex must not be null when clone is called; the
			// siblings list stays shared with the original.
			copy.imageIndex = imageIndex.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
