// Stand-in for the configuration library's slider displays (common part of the horizontal and vertical sliders).
package com.inscoper.config.iis.display.data.numberdisplay;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.utils.converter.DoubleConverter;

import javafx.scene.paint.Color;

public abstract class NumberDeviceDisplaySlider extends NumberDeviceDisplay {
	private final List<SubDeviceId> sliderMarkDiscriminants;
	private final boolean sliderVisibleExportModeOnly;
	private final double sliderLength;
	private final Color sliderColor;

	/** No slider converter is configured: the slider shows the device value as it is. */
	protected NumberDeviceDisplaySlider(JSONObject json) {
		sliderMarkDiscriminants = ConfigJsonConverter.getSubDeviceIds(json, "SliderMarkDiscriminants");
		sliderVisibleExportModeOnly = json.optBoolean("SliderVisibleExportModeOnly");
		sliderLength = json.optDouble("SliderLength", 200);
		sliderColor = Color.web(json.optString("SliderColor", "#1e90ff"));
	}

	public DoubleConverter getSliderConverter() {
		return null;
	}

	public List<SubDeviceId> getSliderMarkDiscriminants() {
		return sliderMarkDiscriminants;
	}

	public boolean isSliderVisibleExportModeOnly() {
		return sliderVisibleExportModeOnly;
	}

	public double getSliderLength() {
		return sliderLength;
	}

	public Color getSliderColor() {
		return sliderColor;
	}
}
