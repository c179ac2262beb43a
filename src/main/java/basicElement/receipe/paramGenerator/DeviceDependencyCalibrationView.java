/*
 * Builds a vertical pane with one labelled field per coefficient device of the manager, each
 * synchronised with its device as it is built. Confirm and cancel buttons below the fields forward
 * to the controller. The controller is supplied after construction through setCtrl, because the
 * controller itself is built from this view. The buttons read the ctrl field only when clicked, so
 * a click before setCtrl would find it null.
 */
package basicElement.receipe.paramGenerator;

import basicElement.cameraManager.Camera;
import basicElement.device.Device;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.fxElement.deviceField.DeviceField;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.configuration.camera.CalibrationView;

/**
 * The coefficient devices of a device-dependency manager (and its auto-update switch), with
 * confirm and cancel.
 */
public class DeviceDependencyCalibrationView extends CalibrationView<ParamGenerator2> {

    private VBox root = new VBox();
    private DeviceDependencyCalibrationCtrl ctrl;

    public DeviceDependencyCalibrationView(DeviceDependencyManager manager) {
        super(manager);
        for (Device device : manager.getParameterDevices()) {
            DeviceField<?> field = device.createDeviceField();
            field.synchronizeWithDevice();
            root.getChildren().add(field.getLabelAndFieldNode());
        }
        Button confirmBtn = new Button();
        confirmBtn.setGraphic(new FontIcon(Ionicons.ION_CHECKMARK));
        confirmBtn.getStyleClass().add("button-primary");
        // ctrl is read when the button is pressed, not here, which is why setCtrl can come after
        // this constructor.
        confirmBtn.setOnAction(e -> ctrl.confirm());
        Button cancelBtn = new Button();
        cancelBtn.setGraphic(new FontIcon(Ionicons.ION_CLOSE));
        cancelBtn.getStyleClass().add("button-secondary");
        cancelBtn.setOnAction(e -> ctrl.cancel());
        HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
        confirmCancelPane.getStyleClass().add("confirmCancelPane");
        root.getChildren().add(confirmCancelPane);
    }

    public void setCtrl(DeviceDependencyCalibrationCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public Node getViewNode() {
        return root;
    }

    @Override
    public Collection<Camera> getCameras() {
        // A new list, so callers can change it without altering the snapshot-and-live camera
        // collection.
        return new ArrayList<>(SnapAndLiveCtrl.getCameras());
    }

    @Override
    protected DeviceDependencyCalibrationCtrl getCtrl() {
        return ctrl;
    }
}
