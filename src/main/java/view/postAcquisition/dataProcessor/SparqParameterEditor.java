/*
 * Edits the parameters of the SPARQ data processor in a two-column grid of labels and controls.
 * The constructor creates the controls once, registers the grid rebuild for init and close events
 * of the configured target thickness device, and builds the grid immediately. accept copies a
 * parameter object into the controls and get builds a new one from them. The target thickness
 * value takes part in both only while its device field exists.
 */
package view.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.NumberDevice;
import basicElement.fxElement.deviceField.NumberDeviceField;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;
import basicElement.mda.summary.MultiMdaSummary;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscText;
import com.inscoper.utils.fx.widgets.SpinnerDouble;
import com.inscoper.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import main.application.Resources;

public class SparqParameterEditor extends GridPane implements DataProcessorParamEditor<SparqDataProcessorParameter> {
    private SpinnerInteger nGuardband;
    private SpinnerDouble waveletGaussiansRatio;
    private CheckBox nCorrect;
    /**
     * Null whenever the target thickness device was absent at the last rebuild; accept and get
     * both check it before use.
     */
    private NumberDeviceField targetThickness;
    private SpinnerDouble cameraGain;
    private SpinnerDouble readoutNoise;
    private SpinnerDouble fScaleFactor;

    public SparqParameterEditor() {
        nGuardband = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
        waveletGaussiansRatio = new SpinnerDouble(0, 10, 0.2, 0.01);
        nCorrect = new CheckBox("Correction");
        cameraGain = new SpinnerDouble(1, Double.MAX_VALUE, 1d, 0.1);
        readoutNoise = new SpinnerDouble(1, Double.MAX_VALUE, 1d, 0.1);
        fScaleFactor = new SpinnerDouble(0, 1, 0d, 0.01);

        getStyleClass().add("sparqDataProcessorParam");
        getStyleClass().add("paramGrid");

        SubDeviceId targetThicknessDeviceId = Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId();
        AllDevices.getEventDeviceDispatcher().addDeviceInitListener(targetThicknessDeviceId.getDeviceId(), this::update);
        AllDevices.getEventDeviceDispatcher().addDeviceCloseListener(targetThicknessDeviceId.getDeviceId(), this::update);
        update();
    }

    private void update(){
        // Removing all children first is required because the same spinner and checkbox nodes are
        // added again on each rebuild, and JavaFX rejects a node added twice to one parent.
        getChildren().clear();
        
        int rowIndex = 0;
        add(new InscText(I18N.createStringBinding(359)), 0, rowIndex);
        add(nGuardband, 1, rowIndex);
        rowIndex++;
        add(new InscText(I18N.createStringBinding(886)), 0, rowIndex);
        add(waveletGaussiansRatio, 1, rowIndex);

        // The previous field is cleared and dropped even when the device is still present, so each
        // rebuild holds at most one field, newly created from the current device.
        if(targetThickness!=null){
            targetThickness.clear();
            targetThickness = null;
        }
        NumberDevice targetThicknessDevice = AllDevices.getDevice(NumberDevice.class, Resources.getMicroscopeConfig().getSparqData().getTargetThicknessDeviceId());
        if(targetThicknessDevice!=null) {
            rowIndex++;
            add(new InscText(I18N.createStringBinding(784)), 0, rowIndex);
            targetThickness = targetThicknessDevice.createSimpleField();
            targetThickness.synchronizeWithDevice();
            add(targetThickness.getFieldNode(), 1, rowIndex);
        }

        // The double step leaves an empty row before the checkbox. Rows are guardband 0, ratio 1
        // and thickness 2 if present; the checkbox then lands on row 4 with the device or row 3
        // without, followed by gain, noise and scale factor.
        rowIndex++;
        rowIndex++;
        add(nCorrect, 0, rowIndex);
        rowIndex++;
        Text cameraGainText = new InscText(I18N.createStringBinding(105));
        // Unchecking the correction box only disables the gain and noise rows; get still reads
        // both spinners whatever the checkbox state.
        BooleanBinding correctNotUsed = nCorrect.selectedProperty().not();
        cameraGainText.disableProperty().bind(correctNotUsed);
        cameraGain.disableProperty().bind(correctNotUsed);
        add(cameraGainText, 0, rowIndex);
        add(cameraGain, 1, rowIndex);
        rowIndex++;
        Text readoutNoiseText = new InscText(I18N.createStringBinding(613));
        readoutNoiseText.disableProperty().bind(correctNotUsed);
        readoutNoise.disableProperty().bind(correctNotUsed);
        add(readoutNoiseText, 0, rowIndex);
        add(readoutNoise, 1, rowIndex);

        rowIndex++;
        add(new InscText(I18N.createStringBinding(667)), 0, rowIndex);
        add(fScaleFactor, 1, rowIndex);
    }

    /**
     * Summaries are ignored; the grid depends only on the device state.
     */
    @Override
    public void update(MultiMdaSummary summaries) {

    }

    @Override
    public void accept(SparqDataProcessorParameter parameter) {
        // A null parameter leaves every control at its current value.
        if(parameter!=null){
            nGuardband.setValue(parameter.getnGuardband());
            waveletGaussiansRatio.setValue(parameter.getWaveletGaussiansRatio());
            // The field only exists while the target thickness device is available
            if(targetThickness!=null){
                targetThickness.setValue((double)parameter.getTargetThickness());
            }
            // Any nonzero value checks the box, and get writes back 1, so a stored 2 comes back as
            // 1.
            nCorrect.setSelected(parameter.getnCorrect()!=0);
            cameraGain.setValue(parameter.getCameraGain());
            readoutNoise.setValue(parameter.getReadoutNoise());
            fScaleFactor.setValue(parameter.getfScaleFactor());
        }
    }

    /**
     * Class token of the parameter type this editor reads and writes.
     */
    public Class<SparqDataProcessorParameter> getParamClass() {
        return SparqDataProcessorParameter.class;
    }

    /**
     * Returns a new parameter on each call, narrowing the double spinner values to float. When no
     * thickness field exists, setTargetThickness is not called and the parameter keeps its own
     * initial value.
     */
    @Override
    public SparqDataProcessorParameter get() {
        SparqDataProcessorParameter param = new SparqDataProcessorParameter();
        param.setCameraGain(cameraGain.getValue().floatValue());
        param.setfScaleFactor(fScaleFactor.getValue().floatValue());
        param.setnCorrect(nCorrect.isSelected()?1:0);
        param.setnGuardband(nGuardband.getValue());
        param.setReadoutNoise(readoutNoise.getValue().floatValue());
        if(targetThickness!=null){
            param.setTargetThickness(targetThickness.getValue().floatValue());
        }
        param.setWaveletGaussiansRatio(waveletGaussiansRatio.getValue().floatValue());
        return param;
    }

    @Override
    public Node getNode() {
        return this;
    }
}
