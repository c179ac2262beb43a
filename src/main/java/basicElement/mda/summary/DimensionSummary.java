package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One dimension of an acquisition (time, positions, ...): its name, its place in the acquisition
 * order and whether it is used. An unused dimension takes one image.
 */
public abstract class DimensionSummary extends MdaElem implements Cloneable {
	private String name;
	private int order;
	private boolean used;
	private MdaSummary mdaSummary;
	private int filteredImageNumber = -1;

	protected DimensionSummary() {
	}

	protected DimensionSummary(String name, int order, boolean used) {
		this.name = name;
		this.order = order;
		this.used = used;
	}

	protected DimensionSummary(DimensionSummary copy) {
		this(copy.name, copy.order, copy.used);
	}

	public String getName() {
		return name;
	}

	public int getOrder() {
		return order;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}

	public int getImageNumber() {
		return !used ? 1 : filteredImageNumber >= 0 ? filteredImageNumber : getImageNumberImpl();
	}

	public abstract int getImageNumberImpl();

	public boolean isImageDimension() {
		return true;
	}

	/** The index an image has in this dimension. */
	public abstract IndexType getImageIndex();

	public MdaSummary getMdaSummary() {
		return mdaSummary;
	}

	void setMdaSummary(MdaSummary mdaSummary) {
		this.mdaSummary = mdaSummary;
	}

	/** Keeps only the given indexes of this dimension: as many images as indexes. */
	public void filter(Iterable<Integer> indexes) {
		filteredImageNumber = 0;
		indexes.forEach(i -> filteredImageNumber++);
	}

	/** Copy sharing the lists of the dimension. */
	@Override
	public DimensionSummary clone() {
		try {
			return (DimensionSummary) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device values of each index of this dimension, for the images whose outer indexes are
	 * those of imageIndex. By default one index with no device value.
	 */
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws InscoperException {
		return List.of(new DimensionDeviceParameterMap(0, new Status()));
	}

	protected List<ImageParameterModifier> getImageParametersModifiers(MultiMdaSummary summaries) {
		return new ArrayList<>();
	}

	/** Nothing to reset at this level: name, order and use are kept. */
	public void reset() {
	}

	public JSONObject toJson() throws JSONException {
		JSONObject res = new JSONObject();
		res.put("name", name);
		res.put("order", order);
		res.put("used", used);
		return res;
	}

	public void update(JSONObject json) throws JSONException {
		name = json.optString("name", null);
		order = json.optInt("order");
		used = json.optBoolean("used");
	}
}
