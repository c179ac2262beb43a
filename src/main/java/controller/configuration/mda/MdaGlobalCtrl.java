package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;

import com.inscoper.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.VBox;

import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.MdaPane;
import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.TimeView;
import view.configuration.mda.XyzDimensionJoystickPane;

/**
 * Creates and holds the acquisition panes (channels, time, positions and, with a focus device, the
 * z-stack), in acquisition order, and where their acquisitions are saved. The panes are built on
 * the first call of getView, once the devices are up.
 */
public class MdaGlobalCtrl {
	private final List<MdaPaneCtrl<?>> allPaneCtrl = new ArrayList<>();
	private String savePath;
	private ChannelDimensionCtrl channels;
	private TimeCtrl time;
	private MultiPositionsCtrl positions;
	private FocusCtrl focus;
	private VBox view;
	private XyzDimensionJoystickPane joystickPane;

	public String getSavePath() {
		return savePath;
	}

	public Node getView() {
		if (view == null) {
			channels = new ChannelDimensionCtrl(new MdaPane(), allPaneCtrl, true);
			time = new TimeCtrl(new TimeView(), allPaneCtrl, true);
			positions = new MultiPositionsCtrl(new MultiPositionsView(), channels, allPaneCtrl, this, true);
			view = new VBox(10, channels.getView(), time.getView(), positions.getView());
			SubDeviceId focusId = DeviceUtils.getDefaultAxis().getFocusAxis();
			if (focusId != null) {
				focus = new FocusCtrl(focusId, new DeviceMinMaxDimensionView(), allPaneCtrl, this, true);
				view.getChildren().add(focus.getView());
			}
		}
		return view;
	}

	/** One control per axis of the acquisition, to move the stage and focus by hand. */
	public XyzDimensionJoystickPane getJoystickPane() {
		if (joystickPane == null) {
			joystickPane = new XyzDimensionJoystickPane();
			joystickPane.updateAxis(getAxisDimensions());
		}
		return joystickPane;
	}

	/** The axes the positions are taken on (the default axes until the panes exist). */
	public AxisEditorParams getAxisDimensions() {
		return positions != null ? positions.getAxis() : DeviceUtils.getDefaultAxis();
	}

	/** Shows the tiling pane in place of the positions; there is no tiling pane yet, so the positions stay. */
	public void showMosaicDimension() {
	}

	public ChannelDimensionCtrl getChannels() {
		return channels;
	}

	public TimeCtrl getTime() {
		return time;
	}

	public MultiPositionsCtrl getPositions() {
		return positions;
	}

	public FocusCtrl getFocus() {
		return focus;
	}
}
