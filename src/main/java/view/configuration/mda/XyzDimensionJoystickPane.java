/*
 * Shows controls for the axes listed in an AxisEditorParams. An X or Y axis of a stage adds that
 * stage's joystick, a Z axis adds its stage's joystick, and any other axis gets a generic device
 * field. Extra devices listed in Resources come after these. stageMap maps axis ids to stages and
 * stageFieldMap caches one joystick per stage. Every device field is also kept in deviceFields so
 * it can be cleared. updateAxis rebuilds all of this, and clear releases it.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.Stage;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.fxElement.joystick.StageJoystick;

import com.inscoper.api.SubDeviceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.layout.FlowPane;

import main.application.Resources;

public class XyzDimensionJoystickPane extends FlowPane {
    private List<DeviceField<?>> deviceFields = new ArrayList<>();
    /**
     * Axis identifier to the stage that owns it, covering the X, Y and Z axes of every known
     * stage.
     */
    private Map<SubDeviceId, Stage> stageMap = new HashMap<>();
    /**
     * One joystick per stage, reused when several axes of the same stage are listed.
     */
    private Map<Stage, StageJoystick> stageFieldMap = new HashMap<>();

    public XyzDimensionJoystickPane() {
        getStyleClass().add("xyzJoysticksPane");
        // Shown where it is placed only when the interface file displays the joysticks.
        setVisible(Resources.isJoystckDisplayed());
        setManaged(isVisible());
    }

    /**
     * Old device fields and stage joysticks are cleared before being dropped. The axis-to-stage
     * map is rebuilt from all stages, so only current stages are found.
     */
    public void updateAxis(AxisEditorParams axis) {
        for (DeviceField<?> field : deviceFields) {
            field.clear();
        }
        for(StageJoystick field: stageFieldMap.values()) {
            field.clear();
        }
        stageMap.clear();
        stageFieldMap.clear();
        deviceFields.clear();
        for(Stage stage: AllDevices.getStages()) {
            if(stage.getXAxisIdentifier() != null) {
                stageMap.put(stage.getXAxisIdentifier(), stage);
            }
            if(stage.getYAxisIdentifier() != null) {
                stageMap.put(stage.getYAxisIdentifier(), stage);
            }
            if(stage.getZAxisIdentifier() != null) {
                stageMap.put(stage.getZAxisIdentifier(), stage);
            }
        }

        // Children are removed even when axis is null, which leaves the pane empty.
        getChildren().clear();
        if (axis != null) {
            boolean xyStageDisplayed = false;
            // One flag is threaded through the whole loop, so once any stage's X or Y axis has
            // added a joystick, later X or Y axes add none.
            for (SubDeviceId axisId : axis.getAllAxis()) {
                xyStageDisplayed = addDeviceToJoystickPane(axisId, xyStageDisplayed);
            }
            // Extra devices are appended after the axis controls; ids with no matching device are
            // skipped.
            for (SubDeviceId scaler : Resources.getExtraXyDimensionDevices()) {
                Device device = AllDevices.getDevice(scaler);
                if (device != null) {
                    DeviceField<?> field = device.createDeviceField();
                    deviceFields.add(field);
                    field.synchronizeWithDevice();
                    getChildren().add(field.getLabelAndFieldNode());
                }
            }
        }
    }

    /**
     * With stage S having axes x, y and z listed in that order: x adds S's joystick, y is skipped
     * by the flag, and z fetches the same cached joystick, which addToChildren does not add twice.
     */
    private boolean addDeviceToJoystickPane(SubDeviceId id, boolean xyStageDisplayed) {
        if (id != null) {
            Stage stage = stageMap.get(id);
            SubDeviceId xAxis = null;
            SubDeviceId yAxis = null;
            SubDeviceId zAxis = null;
            if (stage != null) {
                xAxis = stage.getXAxisIdentifier();
                yAxis = stage.getYAxisIdentifier();
                zAxis = stage.getZAxisIdentifier();
            }
            // When the id belongs to no stage, all three axes stay null and id.equals(null) is
            // false, so the id falls through to a generic device field.
            if(id.equals(xAxis) || id.equals(yAxis)) {
                if (!xyStageDisplayed) {
                    addToChildren(getStageField(stage));
                }
                xyStageDisplayed = true;
            } else if(zAxis != null && id.equals(zAxis)) {
                addToChildren(getStageField(stage));
            } else {
                Device device = AllDevices.getDevice(id);
                if (device != null) {
                    DeviceField<?> field = device.createDeviceField();
                    deviceFields.add(field);
                    field.synchronizeWithDevice();
                    getChildren().add(field.getLabelAndFieldNode());
                }
            }
        }
        return xyStageDisplayed;
    }

    private StageJoystick getStageField(Stage stage) {
        // computeIfAbsent builds a StageJoystick only on the first request for each stage.
        return stageFieldMap.computeIfAbsent(stage, StageJoystick::new);
    }

    private void addToChildren(Node child) {
        // The contains check keeps a joystick shared by a stage's XY and Z axes from being added
        // twice; JavaFX rejects duplicate children.
        if(child != null && !getChildren().contains(child)) {
            getChildren().add(child);
        }
    }

    /**
     * Releases the fields but leaves their nodes in the pane until the next updateAxis clears the
     * children.
     */
    public void clear() {
        for (DeviceField<?> field : deviceFields) {
            field.clear();
        }
        deviceFields.clear();
        for(StageJoystick field: stageFieldMap.values()) {
            field.clear();
        }
        stageMap.clear();
        stageFieldMap.clear();
    }
}
