/*
 * Holds a filter type and a radius, MEAN and 1 by default, builds a FilterProcessor with them, and
 * round-trips them through JSON with the filter stored by enum name.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.FilterProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FilterProcessor.FilterType;

import org.json.JSONObject;

/** "Filter": MEAN, MEDIAN or GAUSSIAN; "Radius": in pixels. */
public class FilterProcessorGenerator extends DataProcessorGenerator<FilterProcessor> {
	private FilterType filter = FilterType.MEAN;
	private int radius = 1;

	public FilterProcessorGenerator() {
		super(DataProcessorType.FILTER);
	}

	@Override
	public FilterProcessor generate() {
		return new FilterProcessor(filter, radius);
	}

	@Override
	public JSONObject getParams() {
		return new JSONObject().put("Filter", filter.name()).put("Radius", radius);
	}

	@Override
	public void setParams(JSONObject params) {
		// An unknown filter name throws before the radius is touched, but a missing "Radius"
		// throws only after filter has been set.
		filter = FilterType.valueOf(params.getString("Filter"));
		radius = params.getInt("Radius");
	}
}
