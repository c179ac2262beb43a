package basicElement.device.calibration.tirf;

/**
 * Ellipse of any orientation (5 points): all six conic coefficients.
 */
public class TirfCalibrationEllipseGenericModel extends TirfCalibrationEllipseModel {

    @Override
    protected int getParameterNumber() {
        return 6;
    }

    @Override
    protected int getCoeffIndexA() {
        return 0;
    }

    @Override
    protected int getCoeffIndexB() {
        return 1;
    }

    @Override
    protected int getCoeffIndexC() {
        return 2;
    }

    @Override
    protected int getCoeffIndexD() {
        return 3;
    }

    @Override
    protected int getCoeffIndexE() {
        return 4;
    }

    @Override
    protected int getCoeffIndexF() {
        return 5;
    }
}
