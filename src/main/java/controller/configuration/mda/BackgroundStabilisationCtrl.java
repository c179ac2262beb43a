/*
 * Controller for the background stabilisation acquisition modifier: it copies a
 * BackgroundStabilisationModifier summary into its view and builds one back from the view's
 * fields. testStabilisation applies the modifier once on a background executor. It takes the image
 * from getImage, tags it with the stage calibration for that image's camera, the axis set and the
 * pixel size, asks the summary for the offset, and moves the x and y stages by the opposite of
 * that offset. The view is told when the test starts and, through Utilities.runSafe, when it ends,
 * even after an error.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.Device;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.deviceManager.DeviceManager;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.BackgroundStabilisationModifier;
import basicElement.roi.PointDouble;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;

import java.util.Arrays;
import java.util.List;

import main.application.Appli;

import org.json.JSONException;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.configuration.mda.BackgroundStabilizationView;

public class BackgroundStabilisationCtrl extends AcquisitionModifierCtrl< BackgroundStabilisationModifier > {
	static final String DEFAULT_NAME = I18N.get(744);
	private MdaGlobalCtrl mdaGlobalCtrl;

	public BackgroundStabilisationCtrl(MdaGlobalCtrl mdaGlobalCtrl, BackgroundStabilizationView view,
		List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(BackgroundStabilisationModifier.class, view, allPaneCtrl, orderable);
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		imageNbProperty().set(1);
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(BackgroundStabilisationModifier summary) {
		super.updateImpl(summary);
		getView().setRefImage(summary.getRefImage());
		getView().setCustomReferenceUsed(summary.isCustomImgAsReference());
		getView().setChannel(summary.getChannel());
		getView().setAlgoType(summary.getAlgoType());
		getView().setNumberOfPeak(summary.getNumberOfPeak());
		getView().setThresholdRatio(summary.getThresholdRatio());
	}

	@Override
	public void checkDimension() {
		// No dimension required
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public BackgroundStabilisationModifier getSummary(boolean used, boolean saveProject) {
		final BackgroundStabilisationModifier backgroundStab =
			new BackgroundStabilisationModifier(getView().getOccurencePredicates(), getView().getChannel(),
				getView().getRefImage(), getView().getAlgoType(), getView().getNumberOfPeak(), getView()
					.getThresholdRatio());
		backgroundStab.setUsed(used);
		return backgroundStab;
	}

	@Override
	public BackgroundStabilizationView getView() {
		return (BackgroundStabilizationView) super.getView();
	}

	@Override
	public void reset() {
		// Nothing to do
	}

	public void testStabilisation() {
		getView().startStabilisationTest();
		BackgroundExecutor.execute(() -> {
			try {
				// The summary is built from the view's current fields, so the test uses any edits
				// that have not been saved.
				final BackgroundStabilisationModifier summary = getSummary(true, false);
				final MdaImage image = getImage();
				final CameraDevice camera =
					AllDevices.getCamera(MMTags.getCamera(image.getTags()));

				final MosaicCalibration calibration =
					mdaGlobalCtrl.getAxisDimensions().getStage().getCalibManager().getCalibration(camera, null);
				final AxisEditorParams axis = mdaGlobalCtrl.getAxisDimensions();
				// A tagging failure is only printed, and the offset is still computed from
				// whatever tags were set.
				try {
					MMTags.setMosaicCalibration(image.getTags(), calibration);
					MMTags.setAxis(image.getTags(), axis);
					MMTags.setPixelSizeUm(image.getTags(), DeviceUtils.computeUnitPerPixelUm(camera, calibration));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				final PointDouble offset = summary.getOffset(image);
				System.out.println("Offset : " + offset);
				final Device xAxis = AllDevices.getDevice(axis.getxAxis());
				final Device yAxis = AllDevices.getDevice(axis.getyAxis());
				// The stages move only when both axes exist and report numeric values; both are
				// refreshed together first, so the subtraction starts from the current position,
				// for example x=100 with offset x=3 moves to 97.
				if (xAxis != null && yAxis != null && xAxis.getNumberValue() != null && yAxis.getNumberValue() != null) {
					DeviceManager.combinedUpdateLocalValueAndWait(Arrays.asList(xAxis, yAxis));
					xAxis.setValue(xAxis.getNumberValue().doubleValue() - offset.getX());
					yAxis.setValue(yAxis.getNumberValue().doubleValue() - offset.getY());
				}
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			} finally {
				Utilities.runSafe(() -> getView().stabilisationTestEnded());
			}
		});
	}
}
