/*
 * Sets the coefficient layout of a general conic fit: A, B and C sit at 0, 1 and 2, and D, E and F
 * follow C.
 */
package basicElement.device.calibration.tirf;

/**
 * Ellipse of any orientation (5 points): all six conic coefficients. D, E and F follow C.
 */
public class TirfCalibrationEllipseGenericModel extends TirfCalibrationEllipseModel {

    @Override
    protected int getParameterNumber() {
        // Derived from F, so a subclass that moves C changes the count: C at 2 gives 6, and C at 0
        // (circle) gives 4.
        return getCoeffIndexF() + 1;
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
        return getCoeffIndexC() + 1;
    }

    @Override
    protected int getCoeffIndexE() {
        return getCoeffIndexC() + 2;
    }

    @Override
    protected int getCoeffIndexF() {
        return getCoeffIndexC() + 3;
    }
}
