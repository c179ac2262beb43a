/*
 * Holds a channel list and a colour list and passes both to each MultiMergeChannelProcessor. In
 * the saved JSON the channels are integers and the colours are "#RRGGBB" strings, converted on
 * each save and load. By default there are no channels, read as all of them, and the first two
 * default colours.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.MultiMergeChannelProcessor;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/** "Channels": the channels merged, all when empty; "Colors": their colours (web colours), in order. */
public class MultiMergeChannelProcessorGenerator extends DataProcessorGenerator<MultiMergeChannelProcessor> {
	private List<Integer> channels = List.of();
	private List<Color> colors = MultiMergeChannelProcessor.DEFAULT_COLORS.subList(0, 2);

	public MultiMergeChannelProcessorGenerator() {
		super(DataProcessorType.MULTI_CHANNEL_MERGE);
	}

	@Override
	public MultiMergeChannelProcessor generate() {
		// An empty list is handed on as null, the value that stands for all channels.
		return new MultiMergeChannelProcessor(channels.isEmpty() ? null : channels, colors);
	}

	@Override
	public JSONObject getParams() {
		JSONArray webColors = new JSONArray();
		for (Color color : colors)
			webColors.put(String.format("#%02X%02X%02X", Math.round(color.getRed() * 255), Math.round(color.getGreen() * 255), Math.round(color.getBlue() * 255)));
		return new JSONObject().put("Channels", new JSONArray(channels)).put("Colors", webColors);
	}

	@Override
	public void setParams(JSONObject params) {
		List<Integer> chans = new ArrayList<>();
		JSONArray array = params.getJSONArray("Channels");
		for (int i = 0; i < array.length(); i++)
			chans.add(array.getInt(i));
		List<Color> cols = new ArrayList<>();
		array = params.getJSONArray("Colors");
		for (int i = 0; i < array.length(); i++)
			cols.add(Color.web(array.getString(i)));
		// Both fields are assigned only after both arrays have parsed, so a failure keeps the old
		// channels and colours together.
		channels = chans;
		colors = cols;
	}
}
