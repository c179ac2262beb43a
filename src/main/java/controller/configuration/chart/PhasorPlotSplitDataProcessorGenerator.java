/*
 * Keeps the two parameters of a phasor-plot split processor, builds a processor from them on
 * demand, and round-trips them through JSON. getParams writes "PhaseNumber" and "Regions", and
 * setParams reads the same keys back. setParams replaces the region list instead of changing it in
 * place, so the immutable default list is never modified.
 */
package controller.configuration.chart;

import basicElement.mda.postAcquisition.dataProcessor.PhasorPlotSplitProcessor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;

/** "PhaseNumber": frames per FLIM image; "Regions": the phasor-plot circles [g, s, radius]. */
public class PhasorPlotSplitDataProcessorGenerator extends DataProcessorGenerator<PhasorPlotSplitProcessor> {
	/**
	 * Default: 4 frames per FLIM image.
	 */
	private int phaseNumber = 4;
	/**
	 * Default: a single circle at g 0.5, s 0.25 with radius 0.25.
	 */
	private List<double[]> regions = List.of(new double[] { 0.5, 0.25, 0.25 });

	public PhasorPlotSplitDataProcessorGenerator() {
		super(DataProcessorType.PHASOR_PLOT_SPLIT);
	}

	@Override
	public PhasorPlotSplitProcessor generate() {
		return new PhasorPlotSplitProcessor(phaseNumber, regions);
	}

	@Override
	public JSONObject getParams() {
		// Each double[] is written as a nested JSON array of three numbers, the same form
		// setParams reads back.
		return new JSONObject().put("PhaseNumber", phaseNumber).put("Regions", new JSONArray(regions));
	}

	@Override
	public void setParams(JSONObject params) {
		// If "PhaseNumber" is read but "Regions" is then missing or malformed, the new phase
		// number stays and the old regions are kept.
		phaseNumber = params.getInt("PhaseNumber");
		List<double[]> res = new ArrayList<>();
		JSONArray array = params.getJSONArray("Regions");
		for (int i = 0; i < array.length(); i++) {
			JSONArray region = array.getJSONArray(i);
			// Only the first three values of each region are read; a region with fewer than three
			// throws.
			res.add(new double[] { region.getDouble(0), region.getDouble(1), region.getDouble(2) });
		}
		regions = res;
	}
}
