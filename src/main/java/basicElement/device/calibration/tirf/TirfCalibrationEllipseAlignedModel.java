package basicElement.device.calibration.tirf;

/**
 * Ellipse with axes parallel to x and y (4 points): no xy term.
 */
public class TirfCalibrationEllipseAlignedModel extends TirfCalibrationEllipseGenericModel {

    @Override
    protected int getCoeffIndexB() {
        return NO_COEFF;
    }

    @Override
    protected int getCoeffIndexC() {
        return 1;
    }
}
