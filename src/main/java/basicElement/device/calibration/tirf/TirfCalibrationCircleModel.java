package basicElement.device.calibration.tirf;

/**
 * Circle fit (3 points): A and C share one coefficient and there is no xy term.
 */
public class TirfCalibrationCircleModel extends TirfCalibrationEllipseModel {

    @Override
    protected int getParameterNumber() {
        return 4;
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
        return 0;
    }

    @Override
    protected int getCoeffIndexD() {
        return 1;
    }

    @Override
    protected int getCoeffIndexE() {
        return 2;
    }

    @Override
    protected int getCoeffIndexF() {
        return 3;
    }
}
