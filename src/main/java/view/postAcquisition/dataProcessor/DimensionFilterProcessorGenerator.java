/*
 * Keeps one index type and the list of indexes to keep, by default time and index 0, builds a
 * DimensionFilterProcessor from them, and saves the type by its enum name next to an integer
 * array.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.dataProcessor.DimensionFilterProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Dimension": an index type; "Indexes": the indexes kept. */
public class DimensionFilterProcessorGenerator extends DataProcessorGenerator<DimensionFilterProcessor> {
	private IndexType dimension = IndexType.time;
	private List<Integer> indexes = List.of(0);

	public DimensionFilterProcessorGenerator() {
		super(DataProcessorType.DIMENSION_FILTER);
	}

	@Override
	public DimensionFilterProcessor generate() {
		return new DimensionFilterProcessor(dimension, indexes);
	}

	@Override
	public JSONObject getParams() {
		// The default saves as {"Dimension":"time","Indexes":[0]}; the enum name is what valueOf
		// reads back in setParams.
		return new JSONObject().put("Dimension", dimension.name()).put("Indexes", new JSONArray(indexes));
	}

	@Override
	public void setParams(JSONObject params) {
		// valueOf throws IllegalArgumentException for an unknown name, which fromJson in the base
		// class turns into an error generator; dimension is already changed if reading "Indexes"
		// fails afterwards.
		dimension = IndexType.valueOf(params.getString("Dimension"));
		List<Integer> list = new ArrayList<>();
		JSONArray array = params.getJSONArray("Indexes");
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getInt(i));
		}
		// The indexes are swapped in only after the whole array has been read.
		indexes = list;
	}
}
