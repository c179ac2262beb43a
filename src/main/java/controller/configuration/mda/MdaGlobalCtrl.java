package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MdaSummary;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.widgets.DisplayError;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Appli;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.configuration.mda.BackgroundStabilizationView;
import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.MdaPane;
import view.configuration.mda.MosaicDimensionView;
import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.PythonScriptAcquisitionModifierView;
import view.configuration.mda.TimeView;
import view.configuration.mda.XyzDimensionJoystickPane;
import view.displaySettings.SnapLiveSettings;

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
	private Button acquire;
	private volatile boolean stopRequested;

	public String getSavePath() {
		return savePath;
	}

	public Node getView() {
		if (view == null) {
			channels = new ChannelDimensionCtrl(new MdaPane(), allPaneCtrl, true);
			time = new TimeCtrl(new TimeView(), allPaneCtrl, true);
			positions = new MultiPositionsCtrl(new MultiPositionsView(), channels, allPaneCtrl, this, true);
			view = new VBox(10, channels.getView(), time.getView(), positions.getView());
			mosaic = new MosaicDimensionCtrl(new MosaicDimensionView(null), allPaneCtrl, this, true);
			Button toMosaic = new Button(null, new FontIcon(Ionicons.ION_GRID));
			toMosaic.setOnAction(e -> positions.showMosaicDimension());
			positions.getView().getHeader().addAdditionalElement(toMosaic);
			SubDeviceId focusId = DeviceUtils.getDefaultAxis().getFocusAxis();
			if (focusId != null) {
				focus = new FocusCtrl(focusId, new DeviceMinMaxDimensionView(), allPaneCtrl, this, true);
				view.getChildren().add(focus.getView());
			}
			bgStabilisation = new BackgroundStabilisationCtrl(this, new BackgroundStabilizationView(), allPaneCtrl, true);
			bgStabilisation.getView().setCtrl(bgStabilisation);
			pythonModifier = new PythonScriptAcquisitionModifierCtrl(new PythonScriptAcquisitionModifierView(), allPaneCtrl, true);
			view.getChildren().addAll(bgStabilisation.getView(), pythonModifier.getView());
			acquire = new Button(null, new FontIcon(Ionicons.ION_RECORD));
			acquire.setOnAction(e -> start());
			Button stop = new Button(null, new FontIcon(Ionicons.ION_STOP));
			stop.disableProperty().bind(acquire.disableProperty().not());
			stop.setOnAction(e -> stopRequested = true);
			TextField title = new TextField(TabSelecterCtrl.getTitle());
			title.textProperty().addListener((obs, ov, nv) -> TabSelecterCtrl.setTitle(nv));
			view.getChildren().add(0, new HBox(5, acquire, stop, SnapLiveSettings.createFolderField("", path -> savePath = path.isEmpty() ? null : path),
					new FontIcon(Ionicons.ION_COMPOSE), title));
		}
		return view;
	}

	/** The acquisition the panes describe, taken by the current cameras when no channel is used. */
	public MdaSummary getSummary() {
		MdaSummary summary = new MdaSummary(false);
		summary.setChannels(channels.getSummary(true, false));
		summary.setTime(time.getSummary(true, false));
		summary.setPositions(positions.getSummary(true, false));
		summary.setMosaic(mosaic.getSummary(true, false));
		if (focus != null)
			summary.setFocus(focus.getSummary(true, false));
		summary.getAcqModifiers().add(bgStabilisation.getSummary(bgStabilisation.isUsed(), false));
		summary.getAcqModifiers().add(pythonModifier.getSummary(pythonModifier.isUsed(), false));
		summary.setMainCamera(CameraConfigurationCtrl.getCurrentCameraName());
		summary.refreshSortedList();
		return summary;
	}

	/** Runs the acquisition of the panes in the background until its end or Stop; Acquire is disabled meanwhile. */
	public void start() {
		MdaSummary summary = getSummary();
		stopRequested = false;
		acquire.setDisable(true);
		BackgroundExecutor.execute(() -> {
			try {
				new AcquisitionServiceContext(summary).run(() -> stopRequested);
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			} finally {
				Utilities.runSafe(() -> acquire.setDisable(false));
			}
		});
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
}
