/*
 * Shows a slider next to the inherited spinner and keeps the two in sync, snapping slider values
 * to the step grid. Marker buttons are shared across all fields through a static map keyed by id
 * and discriminant list. On first use, the map is loaded once from a settings file, and a shutdown
 * hook is registered to write it back. When the expert-only option is set, the slider and spinner
 * visibility follow expert mode.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.NumberDevice;
import basicElement.fxElement.SliderCustomConverter;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.converter.DoubleConverter;
import com.inscoper.utils.file.FileUtils;
import com.inscoper.utils.json.JsonConvertible;
import com.inscoper.utils.lang.Pair;

import controller.HeaderCtrl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

import main.application.Resources;

import org.json.JSONObject;

public class SliderNumberField extends GenericDeviceNumberField<NumberDevice> {
    private static Map<Pair<String, List<SubDeviceId>>, SliderMarkerManager> globalCustomMap;
    private static final File FILE = new File(Resources.SETTINGS_DIR, "sliderMarkers.json");

    /**
     * Synchronized so that concurrent first calls load the file and register the shutdown hook
     * only once. Later calls only look up or create a manager.
     */
    private static final synchronized ObservableList<SliderCustomConverter.SliderButtonGoto> getGlobalCustomButton(String id, List<SubDeviceId> discriminants) {
        if (globalCustomMap == null) {
            globalCustomMap = new HashMap<>();

            try {
                if (FILE.isFile()) {
                    JSONObject json = new JSONObject(FileUtils.readFile(FILE));
                    List<SliderMarkerManager> list = JsonConvertible.getList(json.getJSONArray("SliderMarkers"), SliderMarkerManager::new);
                    for (SliderMarkerManager e : list) {
                        globalCustomMap.put(new Pair<>(e.getId(), e.getDiscriminants()), e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If loading fails partway, any entries already added are discarded, so the
                // application starts with no saved markers instead of a partial set.
                globalCustomMap.clear();
            }

            // Markers are saved when the application exits
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    JSONObject json = new JSONObject();
                    json.put("SliderMarkers", JsonConvertible.toJsonArray(globalCustomMap.values(), SliderMarkerManager::toJson));
                    FileUtils.saveFile(FILE, json.toString());
                } catch (Exception ignored) {

                }
            }));
        }

        // Fields with the same device id and discriminants get the same manager, so they show and
        // edit the same marker list.
        SliderMarkerManager  m = globalCustomMap.computeIfAbsent(new Pair<>(id, discriminants), key -> new SliderMarkerManager(key.getFirst(), key.getSecond()));
        return m.getCurrentMarks();
    }


    private SliderCustomConverter slider;
    private HBox fieldContainer;

    private boolean changing = false;

    private boolean sliderExpertOnly;

    public SliderNumberField(NumberDevice device, double min, double max, double step, String numberFormat, DoubleConverter converter, Orientation orientation, List<SubDeviceId> discriminants, boolean sliderExpertOnly) {
        super(device, min, max, step, numberFormat);

        slider = new SliderCustomConverter(converter, getGlobalCustomButton(device.getIdentifier().toString(), discriminants));
        slider.setMin(min);
        slider.setMax(max);
        slider.setOrientation(orientation);
        // The slider's context menu can only be opened in expert mode.
        slider.contextMenuAccessibleProperty().bind(HeaderCtrl.expertModeProperty());
        this.sliderExpertOnly = sliderExpertOnly;

        if (sliderExpertOnly) {
            slider.sliderVisibleProperty().bind(HeaderCtrl.expertModeProperty());
        }

        // The initial value is copied before the listeners are attached, so this write does not
        // trigger a sync.
        slider.setValue(getSpinner().getValue());

        slider.valueProperty().addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                // Rounds to the nearest step measured from min. For example, with min 1, step 0.5
                // and value 2.3, (2.3 − 1) / 0.5 = 2.6, which rounds to 3, giving 1 + 1.5 = 2.5.
                double valEff = Math.round((nv.doubleValue() - min) / step) * step + min;
                getSpinner().setValue(valEff);
                changing = false;
            }
        });
        getSpinner().valueProperty().addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                slider.setValue(nv.doubleValue());
                changing = false;
            }
        });

        updateReadOnly();
    }

    public Node getFieldNodeImpl() {
        if (fieldContainer == null) {
            Node fieldNodeImpl = super.getFieldNodeImpl();

            if (sliderExpertOnly) {
                // Binding managed as well as visible means the hidden spinner also takes no layout
                // space outside expert mode.
                fieldNodeImpl.managedProperty().bind(HeaderCtrl.expertModeProperty());
                fieldNodeImpl.visibleProperty().bind(HeaderCtrl.expertModeProperty());
            }

            // Built once and cached, so the expert-mode bindings and the container are not created
            // again on later calls.
            fieldContainer = new HBox(slider, fieldNodeImpl);
            fieldContainer.getStyleClass().addAll("fieldContainer");
        }

        return fieldContainer;
    }

    protected String getAdditionalStyleClass() {
        return "sliderNumberDevice";
    }

    public void setSliderWidth(double sliderWidth) {
        slider.setSliderWidth(sliderWidth);
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void setSliderColor(Color color) {
        slider.setColor(color);
    }
}
