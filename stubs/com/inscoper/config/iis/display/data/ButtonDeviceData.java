// Stand-in for the configuration library's ButtonDeviceData (a button that runs a recipe).
package com.inscoper.config.iis.display.data;

import java.util.List;

import org.json.JSONObject;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;

public class ButtonDeviceData extends DeviceData {
	private final String buttonText;
	private final String recipeCalled;
	private final List<SubDeviceId> recipeDevices;

	public ButtonDeviceData(JSONObject json) {
		super(json);
		buttonText = json.optString("ButtonText", null);
		recipeCalled = json.getString("RecipeCalled");
		recipeDevices = ConfigJsonConverter.getSubDeviceIds(json, "RecipeDevices");
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getRecipeCalled() {
		return recipeCalled;
	}

	public List<SubDeviceId> getRecipeDevices() {
		return recipeDevices;
	}
}
