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
	private MosaicDimensionCtrl mosaic;
	private VBox view;
	private XyzDimensionJoystickPane joystickPane;
	private BackgroundStabilisationCtrl bgStabilisation;
	private PythonScriptAcquisitionModifierCtrl pythonModifier;

	public String getSavePath() {
		return savePath;
	}

	public Node getView() {
		if (view == null) {
			channels = new ChannelDimensionCtrl(new MdaPane(), allPaneCtrl, true);
			time = new TimeCtrl(new TimeView(), allPaneCtrl, true);
			positions = new MultiPositionsCtrl(new MultiPositionsView(), channels, allPaneCtrl, this, true);
			view = new VBox(10, channels.getView(), time.getView(), positions.getView());
			mosaic = new MosaicDimensionCtrl(new view.configuration.mda.MosaicDimensionView(null), allPaneCtrl, this, true);
			javafx.scene.control.Button toMosaic = new javafx.scene.control.Button(null, new org.kordamp.ikonli.javafx.FontIcon(org.kordamp.ikonli.ionicons.Ionicons.ION_GRID));
			toMosaic.setOnAction(e -> positions.showMosaicDimension());
			positions.getView().getHeader().addAdditionalElement(toMosaic);
			SubDeviceId focusId = DeviceUtils.getDefaultAxis().getFocusAxis();
			if (focusId != null) {
				focus = new FocusCtrl(focusId, new DeviceMinMaxDimensionView(), allPaneCtrl, this, true);
				view.getChildren().add(focus.getView());
			}
			bgStabilisation = new BackgroundStabilisationCtrl(this, new view.configuration.mda.BackgroundStabilizationView(), allPaneCtrl, true);
			bgStabilisation.getView().setCtrl(bgStabilisation);
			pythonModifier = new PythonScriptAcquisitionModifierCtrl(new view.configuration.mda.PythonScriptAcquisitionModifierView(), allPaneCtrl, true);
			view.getChildren().addAll(bgStabilisation.getView(), pythonModifier.getView());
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

	/** Shows the tiling pane in place of the positions, which are then not used. */
	public void showMosaicDimension() {
		view.getChildren().set(view.getChildren().indexOf(positions.getView()), mosaic.getView());
		positions.dimensionUsed.set(false);
	}

	/** Shows the positions in place of the tiling pane, which is then not used. */
	public void showMultiPositionDimension() {
		view.getChildren().set(view.getChildren().indexOf(mosaic.getView()), positions.getView());
		mosaic.dimensionUsed.set(false);
	}

	public MosaicDimensionCtrl getMosaic() {
		return mosaic;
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

	public BackgroundStabilisationCtrl getBackgroundStabilisation() {
		return bgStabilisation;
	}

	public PythonScriptAcquisitionModifierCtrl getPythonModifier() {
		return pythonModifier;
	}
}
