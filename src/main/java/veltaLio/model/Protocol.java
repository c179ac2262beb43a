/*
 * Reads and writes the protocol's loop nodes as one JSON array in the program directory. load
 * rebuilds each node with fromJson. When there is no file, it makes Position, Tiling and Time
 * nodes from the current summaries of the acquisition panes. save writes each node with toJson,
 * indented by one space. Tiling areas go through mosaicToJson and mosaicFromJson field by field,
 * and Time nodes also keep their burst mode.
 */
package veltaLio.model;

import basicElement.mda.summary.AbstractTimeSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.TimeSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.MosaicPathMode;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;

import com.inscoper.graph.GraphElem;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.json.JsonConvertible;

import controller.TabSelecterCtrl;
import controller.configuration.mda.MdaGlobalCtrl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import main.application.Resources;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.DimensionLoopNode2;
import veltaLio.model.node.VeltaLioNodeType;

/**
 * The program's protocol: its loop nodes, kept as JSON in the protocol directory. Without that file
 * the protocol is the positions, tiling and time of the acquisition panes.
 */
public class Protocol {
	public static final String FILE_NAME = "protocol.json";

	public static File getFile() {
		return new File(Resources.getVeltaLioDirectory(), FILE_NAME);
	}

	public static List<GraphElem<AcqNode>> load() throws IOException, JSONException {
		List<GraphElem<AcqNode>> res = new ArrayList<>();
		// A file that is present but malformed makes JSONArray throw JSONException, which load
		// passes on.
		if (getFile().exists()) {
			JSONArray nodes = new JSONArray(FileUtils.readFile(getFile()));
			for (int i = 0; i < nodes.length(); i++)
				res.add(new GraphElem<>(fromJson(nodes.getJSONObject(i))));
		} else {
			MdaGlobalCtrl mda = TabSelecterCtrl.getMultiMdaCtrl();
			// The three default nodes are added only when the controller has positions; otherwise
			// the returned list is empty.
			if (mda.getPositions() != null) {
				res.add(new GraphElem<>(node(VeltaLioNodeType.Position, mda.getPositions().getSummary(true, false))));
				res.add(new GraphElem<>(node(VeltaLioNodeType.Tiling, mda.getMosaic().getSummary(true, false))));
				res.add(new GraphElem<>(node(VeltaLioNodeType.Time, mda.getTime().getSummary(true, false))));
			}
		}
		return res;
	}

	public static void save(Iterable<GraphElem<AcqNode>> elems) throws IOException, JSONException {
		JSONArray nodes = new JSONArray();
		// Each element's data must be a DimensionLoopNode2; any other AcqNode makes the cast throw
		// ClassCastException.
		for (GraphElem<AcqNode> elem : elems)
			nodes.put(toJson((DimensionLoopNode2) elem.getData()));
		// The directory is created if it is missing. saveFile returning false becomes an
		// IOException naming the file.
		Resources.getVeltaLioDirectory().mkdirs();
		if (!FileUtils.saveFile(getFile(), nodes.toString(1)))
			throw new IOException(getFile().getPath());
	}

	private static DimensionLoopNode2 node(VeltaLioNodeType type, DimensionSummary dimension) {
		DimensionLoopNode2 node = new DimensionLoopNode2(type, dimension);
		node.setName(dimension.getName());
		return node;
	}

	static JSONObject toJson(DimensionLoopNode2 node) throws JSONException {
		JSONObject dim = node.getDimension().toJson();
		// burstMode is written for any time summary, and fromJson hands it back to TimeSummary.
		if (node.getDimension() instanceof AbstractTimeSummary time)
			dim.put("burstMode", time.isBurstMode());
		if (node.getDimension() instanceof MosaicSummary mosaic) {
			// The positions entry is replaced by mosaicElems, which holds one record per area from
			// mosaicToJson.
			dim.remove("positions");
			dim.put("mosaicElems", JsonConvertible.toJsonArray(mosaic.getMosaicElems(), Protocol::mosaicToJson));
		}
		return new JSONObject().put("type", node.getType().name()).put("name", node.getName()).put("dimension", dim);
	}

	static DimensionLoopNode2 fromJson(JSONObject json) throws JSONException {
		VeltaLioNodeType type = VeltaLioNodeType.valueOf(json.getString("type"));
		JSONObject dim = json.getJSONObject("dimension");
		// The switch covers the three node types, each mapped to its summary class. Time and
		// Tiling are rebuilt from single fields.
		DimensionSummary dimension = switch (type) {
		case Position -> new MultiPositionsSummary(dim);
		// imageNumber and interval are required and throw JSONException when absent. order and
		// used default to 0 and false.
		case Time -> new TimeSummary(dim.optString("name", null), dim.getInt("imageNumber"), dim.optInt("order"), dim.getLong("interval"),
				dim.optBoolean("used"), dim.optBoolean("burstMode"));
		case Tiling -> {
			MosaicSummary mosaic = new MosaicSummary(dim.optString("name", null),
					JsonConvertible.getList(dim.optJSONArray("mosaicElems"), Protocol::mosaicFromJson), dim.optInt("order"), dim.optBoolean("used"));
			mosaic.setMoveStrategy(XyMoveStrategy.fromJson(dim.optJSONObject("moveStrategy")));
			yield mosaic;
		}
		};
		DimensionLoopNode2 node = new DimensionLoopNode2(type, dimension);
		node.setName(json.optString("name", null));
		return node;
	}

	private static JSONObject mosaicToJson(MosaicElem elem) {
		// Only RectangleMosaicElem areas are supported; any other MosaicElem makes this cast throw
		// ClassCastException.
		RectangleMosaicElem rect = (RectangleMosaicElem) elem;
		JSONObject json = new JSONObject().put("tag", rect.getTag()).put("group", rect.getGroupName()).put("active", rect.isActive())
				.put("overlap", rect.getOverlapBase()).put("continuous", rect.isContinuousAcquisition()).put("pathMode", rect.getPathMode().name())
				.put("xTileNb", rect.getXTileNb()).put("yTileNb", rect.getYTileNb()).put("centerX", rect.getCenterX()).put("centerY", rect.getCenterY())
				.put("focusMap", JsonConvertible.toJsonArray(rect.getFocusMap(), PositionObj::toJson));
		// A NaN focus is left out. On reading, optDouble then returns NaN again, so the value
		// survives the round trip.
		if (!Double.isNaN(rect.getFocus()))
			json.put("focus", rect.getFocus());
		return json;
	}

	private static MosaicElem mosaicFromJson(JSONObject json) {
		RectangleMosaicElem rect = new RectangleMosaicElem();
		rect.setTag(json.optString("tag", null));
		rect.setGroupName(json.optString("group", null));
		// Missing fields take defaults: active true, overlap 0.1, continuous false, path mode
		// READ, 1 by 1 tiles, and NaN for a missing center coordinate.
		rect.setActive(json.optBoolean("active", true));
		rect.setOverlapBase(json.optDouble("overlap", 0.1));
		rect.setContinuousAcquisition(json.optBoolean("continuous"));
		rect.setPathMode(MosaicPathMode.valueOf(json.optString("pathMode", MosaicPathMode.READ.name())));
		rect.setTileNb(json.optInt("xTileNb", 1), json.optInt("yTileNb", 1));
		rect.setCenter(json.optDouble("centerX"), json.optDouble("centerY"), json.optDouble("focus"));
		rect.setFocusMap(JsonConvertible.getList(json.optJSONArray("focusMap"), PositionObj::new));
		return rect;
	}
}
