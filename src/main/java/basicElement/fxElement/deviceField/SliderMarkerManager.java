/*
 * Stores slider marker buttons separately for each channel. A channel is the combination of the
 * current values of a set of discriminant devices. currentMarks always shows the markers for the
 * active channel. A listener copies edits made to it into that channel's stored list, and device
 * events reload it when a discriminant changes. The updating flag stops these two directions from
 * triggering each other. The whole map, with its id and discriminants, is written to JSON and read
 * back from it.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.fxElement.SliderCustomConverter;
import basicElement.mda.summary.PresetChannel;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.converter.json.ConfigJsonConverter;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderMarkerManager {
    private String id;
    private List<SubDeviceId> discriminants;

    private Map<PresetChannel, List<SliderCustomConverter.SliderButtonGoto>> marksPerChannel;
    private ObservableList<SliderCustomConverter.SliderButtonGoto> currentMarks;

    /**
     * Guards against re-entrancy: it is true while currentMarks and the stored channel list are
     * being copied into each other.
     */
    private boolean updating = false;

    public SliderMarkerManager(String id, List<SubDeviceId> discriminants) {
        this.marksPerChannel = new HashMap<>();
        this.currentMarks = FXCollections.observableArrayList();
        this.id = id;
        this.discriminants = discriminants;

        init();
    }
    public SliderMarkerManager(JSONObject json) throws JSONException {
        this.marksPerChannel = new HashMap<>();
        this.currentMarks = FXCollections.observableArrayList();

        id = json.getString("Id");
        discriminants = JsonConvertible.getList(json.getJSONArray("Discriminants"), ConfigJsonConverter::createSubDeviceId);

        // Replaces the empty map created above with the markers read from the file.
        marksPerChannel = JsonConvertible.getMapValueList(json.getJSONArray("Markers"), PresetChannel::new, this::parseSliderBtn);

        init();
    }

    /**
     * Both constructors call this after the fields are set. It registers one device listener per
     * discriminant and then loads the marks for the current channel.
     */
    public void init() {
        currentMarks.addListener((ListChangeListener<SliderCustomConverter.SliderButtonGoto>) change -> {
            if (!updating) {
                updating = true;
                List<SliderCustomConverter.SliderButtonGoto> list = getCurrentList();
                list.clear();
                // Replaces the stored list with the full new contents rather than applying the
                // individual change, so the stored list always equals currentMarks.
                list.addAll(change.getList());
                updating = false;
            }
        });

        for (SubDeviceId deviceId : discriminants) {
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(deviceId, this::updateCurrentMarks);
        }

        updateCurrentMarks();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Id", id);
        json.put("Discriminants", JsonConvertible.toJsonArray(discriminants, ConfigJsonConverter::toJson));

        json.put("Markers", JsonConvertible.toJsonArray(marksPerChannel, PresetChannel::toJson, marks -> JsonConvertible.toJsonArray(marks, this::toJson)));

        return json;
    }
    private JSONObject toJson(SliderCustomConverter.SliderButtonGoto sliderBtn) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Text", sliderBtn.getText());
        json.put("Position", sliderBtn.getPosition());
        return json;
    }
    private SliderCustomConverter.SliderButtonGoto parseSliderBtn(JSONObject json) {
        // Missing keys do not throw. A missing Text becomes an empty string, and a missing
        // Position becomes NaN.
        return new SliderCustomConverter.SliderButtonGoto(json.optString("Text"), json.optDouble("Position"));
    }

    private void updateCurrentMarks() {
        if (!updating) {
            updating = true;
            currentMarks.setAll(getCurrentList());
            updating = false;
        }
    }

    public ObservableList<SliderCustomConverter.SliderButtonGoto> getCurrentMarks() {
        return currentMarks;
    }
    private List<SliderCustomConverter.SliderButtonGoto> getCurrentList() {
        // Creates and stores an empty list the first time a channel is seen, so edits to a new
        // channel have a list to go into.
        return marksPerChannel.computeIfAbsent(getCurrentChannel(), k -> new ArrayList<>());
    }
    private PresetChannel getCurrentChannel() {
        Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();

        for (SubDeviceId id : discriminants) {
            Device device = AllDevices.getDevice(id);

            // A discriminant whose device is not found is left out of the channel description.
            if (device != null) {
                allElements.put(device.getIdentifier(), new ChannelElement(device.getIdentifier(), device.getValue(), true));
            }
        }

        return new PresetChannel("Current Channel", allElements);
    }

    public String getId() {
        return id;
    }

    public List<SubDeviceId> getDiscriminants() {
        return discriminants;
    }
}
