/*
 * Edits the XY move strategy as a grid with a type combo box and, only for the XYSplit type, a
 * step field in a second row. It converts between the selection and XyMoveStrategy objects:
 * Fastest maps to null, and XYSplit maps to a split-step strategy holding the field's value.
 */
package view.configuration.mda;

import basicElement.displaySettings.LengthUnitUtils;
import basicElement.fxElement.SpinnerDoubleConverter;
import basicElement.mda.summary.xyDimension.XyMoveStrategy;
import basicElement.mda.summary.xyDimension.XyMoveStrategySplitStep;
import basicElement.mda.summary.xyDimension.XyMoveStrategyType;

import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.InscText;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class XyMoveStrategyView extends GridPane {
    private ComboBox<XyMoveStrategyType> moveStratCb;
    private SpinnerDoubleConverter moveStartStepField;

    public XyMoveStrategyView() {
        this.getStyleClass().add("paramGrid");

        add(new InscText(I18N.createStringBinding(470)), 0 ,0);

        moveStratCb = new ComboBox<>();
        moveStratCb.getItems().addAll(XyMoveStrategyType.values());
        // Each type gets its own translated label; a type outside the two cases throws
        // IncompatibleClassChangeError.
        I18N.bind(moveStratCb, v -> {
            switch(v) {
                case Fastest:
                    return 308;
                case XYSplit:
                    return 919;
            }
            throw new IncompatibleClassChangeError();
        });

        Text moveStartStepText = new InscText(I18N.createStringBinding(763));
        // Binds the step label's text to the current global distance unit.
        LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(),
                I18N.createStringBinding(762),
                moveStartStepText.textProperty());
        moveStartStepField = new SpinnerDoubleConverter(0, 100000000, 10000000, 1.,
                null, OtherSettings.distanceUnitProperty());
        // Removing first keeps the nodes from being added twice; row 1 holds the step label and
        // field only while XYSplit is selected.
        moveStratCb.valueProperty().addListener((obs, ov, nv) -> {
            getChildren().removeAll(moveStartStepText, moveStartStepField);
            if(nv == XyMoveStrategyType.XYSplit) {
                add(moveStartStepText, 0, 1);
                add(moveStartStepField, 1, 1);
            }
        });
        // Set after the listener is added, so this and every later change go through it; Fastest
        // leaves row 1 empty.
        moveStratCb.setValue(XyMoveStrategyType.Fastest);
        add(moveStratCb, 1, 0);
    }

    public void clear() {
        if(moveStartStepField != null) {
            moveStartStepField.clearListeners();
        }
    }

    /**
     * Null selects Fastest. The step is copied only from a split-step strategy; otherwise the
     * field keeps its previous value.
     */
    public void setXyMoveStrategy(XyMoveStrategy strategy) {
        if(strategy != null) {
            moveStratCb.setValue(strategy.getType());
            if(strategy instanceof XyMoveStrategySplitStep) {
                moveStartStepField.setValue(((XyMoveStrategySplitStep)strategy).getStep());
            }
        } else {
            moveStratCb.setValue(XyMoveStrategyType.Fastest);
        }
    }

    /**
     * Gives null for Fastest, the same null that setXyMoveStrategy turns back into Fastest.
     */
    public XyMoveStrategy getXyMoveStrategy() {
        if(moveStratCb != null) {
            if(moveStratCb.getValue() == XyMoveStrategyType.XYSplit) {
                return new XyMoveStrategySplitStep(moveStartStepField.getValue());
            }
        }
        return null;
    }
}
