package basicElement.device.calibration.tirf;

/**
 * Circle fit (3 points): A and C share one coefficient and there is no xy term.
 */
public class TirfCalibrationCircleModel extends TirfCalibrationEllipseAlignedModel {

    @Override
    protected int getCoeffIndexC() {
        return 0;
    }
}
