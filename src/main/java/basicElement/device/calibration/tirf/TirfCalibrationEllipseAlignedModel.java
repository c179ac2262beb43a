package basicElement.device.calibration.tirf;

/**
 * Ellipse with axes parallel to x and y (4 points): no xy term.
 */
public class TirfCalibrationEllipseAlignedModel extends TirfCalibrationEllipseModel {

    @Override
    protected int getParameterNumber() {
        return 5;
    }

    @Override
    protected int getCoeffIndexA() {
        return 0;
    }

    @Override
    protected int getCoeffIndexB() {
        return NO_COEFF;
    }

    @Override
    protected int getCoeffIndexC() {
        return 1;
    }

    @Override
    protected int getCoeffIndexD() {
        return 2;
    }

    @Override
    protected int getCoeffIndexE() {
        return 3;
    }

    @Override
    protected int getCoeffIndexF() {
        return 4;
    }
}
