/*
 * Fits a conic A·x² + B·xy + C·y² + D·x + E·y + F = 0 to calibration points by Levenberg–Marquardt
 * least squares, then turns the coefficients into a parametric curve that getPoint samples by
 * angle and scale ratio. Subclasses choose the layout of the parameter vector through
 * getParameterNumber and the getCoeffIndex methods, and may return NO_COEFF to hold a coefficient
 * at zero. The fit starts from a circle estimated from the points and drives each point's conic
 * value toward zero. Until a computeModel call sets the six parametric fields, getPoint returns
 * (0, 0).
 */
package basicElement.device.calibration.tirf;

import basicElement.roi.PointDouble;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public abstract class TirfCalibrationEllipseModel implements TirfCalibrationModel {

    @Override
    public void computeModel(Collection<PointDouble> points) {
        // Coefficients come back in the subclass layout, and the getters map them to named
        // letters, giving 0 for any letter whose index is NO_COEFF.
        double[] coeffs = computeEllipseParametricCoeff(points);

        double a = getCoeffA(coeffs);
        double b = getCoeffB(coeffs);
        double c = getCoeffC(coeffs);
        double d = getCoeffD(coeffs);
        double e = getCoeffE(coeffs);
        double f = getCoeffF(coeffs);

        // For the circle of centre (2, 3) and radius 1 (A = C = 1, B = 0, D = −4, E = −6, F = 12),
        // i works out to 4 and j to −4.
        double i = -0.5 * determinant3x3(new double[][]{{2 *a, b, d}, {b, 2 * c, e}, {d, e, 2 * f}});
        double j = -determinant2x2(new double[][]{{2 *a, b}, { b, 2 * c}});
        // When c or j is zero, the previous parametric values stay in place. This includes the
        // all-zero coefficients returned for one point or none.
        if(c != 0 && j != 0) {
            // With the circle above, xConst = (−8 − 0)/(−4) = 2 and yConst = (−12 − 0)/(−4) = 3,
            // which is the centre.
            xConst = (2 * c * d - b * e) / j;
            yConst = (2 * a * e - b * d) / j;
            // Continuing the circle, xCos = −2·√4/(−4) = 1, yCos = 0 and ySin = √(−4/(−4)) = 1, so
            // getPoint traces x = 2 + cos θ, y = 3 + sin θ. A negative product under Math.sqrt
            // gives NaN, which then reaches getPoint.
            xCos = -2 * Math.sqrt(c * i) / j;
            yCos = b / j * Math.sqrt(i / c);
            xSin = 0;
            ySin = Math.sqrt(-i / (c * j));
        }
    }

    /**
     *
     * @param theta The angle with reference to the side of the target.
     * @return The point shining for the given angle with reference to the side of the target.
     */
    @Override
    public PointDouble getPoint(double theta, double ratio) {
        // ratio scales the offset from the centre. Ratio 0 gives (xConst, yConst), and for the
        // circle above θ = 0 with ratio 0.5 gives (2.5, 3).
        double x = xConst + ratio * xCos * Math.cos(theta) + ratio * xSin * Math.sin(theta);
        double y = yConst + ratio * yCos * Math.cos(theta) + ratio * ySin * Math.sin(theta);

        return new PointDouble(x, y);
    }

    private static double determinant2x2(double[][] m) {
        return m[0][0] * m[1][1] - m[1][0] * m[0][1];
    }

    /**
     * Used only to get i in computeModel, and each term multiplies a first-row entry by a
     * determinant2x2 value.
     */
    private static double determinant3x3(double[][] m) {
        double x = m[0][0] * determinant2x2(new double[][]{{m[1][1], m[1][2]}, {m[2][1], m[2][2]}});
        double y = -m[0][1] * determinant2x2(new double[][]{{m[0][1], m[1][2]}, {m[2][0], m[2][2]}});
        double z = m[0][2] * determinant2x2(new double[][]{{m[1][0], m[1][1]}, {m[2][0],m[2][1]}});

        return x + y + z;
    }

    private double[] computeEllipseParametricCoeff(Collection<PointDouble> points) {
        // With one point or none the fit is skipped and six zeros are returned, whatever
        // getParameterNumber says. computeModel then leaves its fields unchanged because c is
        // zero.
        if(points.size() <= 1) {
            return new double[]{0, 0, 0, 0, 0, 0};
        }
        LeastSquaresBuilder lsb = new LeastSquaresBuilder();
        // The residual for each point is the conic value at that point, so with an all-zero target
        // the optimizer minimises the sum of their squares.
        lsb.model(new MultivariateVectorFunction()
        {
            @Override
            public double[] value(double[] coeffs) throws IllegalArgumentException {
                double[] values = new double[points.size()];
                int pointIdx = 0;
                // The values and the Jacobian rows both walk points in its own iteration order, so
                // row k of each refers to the same point.
                for(PointDouble point : points) {
                    values[pointIdx] = applyCoeff(point.x, point.y, coeffs);
                    pointIdx++;
                }

                return values;
            }
        }, new MultivariateMatrixFunction() {
            @Override
            public double[][] value(double[] params)throws IllegalArgumentException {
                //which means that the gradient(that represent the derivative of each var at a point) of the function must be computed for
                //all the variables at given xValues points

                double[][] jacobian = new double[points.size()][getParameterNumber()];
                int pointIdx = 0;
                for(PointDouble p : points) {
                    double x = p.x;
                    double y = p.y;
                    // The conic is linear in its coefficients, so each row is just (x², xy, y², x,
                    // y, 1) placed at the coefficient indices and does not depend on params.
                    setCoeffs(jacobian[pointIdx], x * x, x * y, y * y, x, y, 1);
                    pointIdx++;
                }

                return jacobian;
            }
        });
        double[] target = new double[points.size()];
        lsb.target(target);

        double[] initParams = getInitParams(points);
        lsb.start(initParams);

        // Exceeding either limit makes the optimizer throw instead of returning, and the exception
        // leaves computeModel.
        lsb.maxEvaluations(100);
        lsb.maxIterations(1000);

        LeastSquaresProblem lsp = lsb.build();
        LevenbergMarquardtOptimizer lmo = new LevenbergMarquardtOptimizer();
        LeastSquaresOptimizer.Optimum opt = lmo.optimize(lsp);
        // The optimum vector uses the same index layout as initParams.
        double[] params = opt.getPoint().toArray();

        return params;
    }

    /**
     *
     * Most basic:
     * Computing the center of the points
     * One param the radius. Start to compute the average
     */
    private double[] getInitParams(Collection<PointDouble> points) {

        // Its length comes from getParameterNumber, and indices no setter writes stay zero.
        double[] initParams = new double[getParameterNumber()];

        double xCenter = 0;
        double yCenter = 0;
        for(PointDouble p : points) {
            double x = p.x;
            double y = p.y;
            // Dividing each term by the count gives the mean directly. Only two or more points
            // reach here, because the caller returns early otherwise.
            xCenter += x / points.size();
            yCenter += y / points.size();
        }

        double r = 0;
        for(PointDouble p : points) {
            double x = p.x;
            double y = p.y;
            r += Math.sqrt((x - xCenter) * (x - xCenter) + (y - yCenter) * (y - yCenter)) / points.size();
        }

        // If all points coincide the mean radius is 0 and the start stays all zeros. Center (2, 3)
        // with r = 1 gives A = C = 1, D = −4, E = −6, F = 12.
        if(r > 0) {
            // Scaling the circle equation by 1/r² makes the conic zero on the circle and −1 at the
            // centre.
            setCoeffA(initParams, 1 / (r * r));
            setCoeffB(initParams, 0);
            setCoeffC(initParams, 1 / (r * r));
            setCoeffD(initParams, -2 * xCenter / (r*r));
            setCoeffE(initParams, -2 * yCenter / (r*r));
            setCoeffF(initParams, (xCenter * xCenter + yCenter * yCenter) / (r*r) - 1);
        }

        return initParams;
    }

    private double applyCoeff(double x, double y, double[] coeffs) {

        double a = getCoeffA(coeffs);
        double b = getCoeffB(coeffs);
        double c = getCoeffC(coeffs);
        double d = getCoeffD(coeffs);
        double e = getCoeffE(coeffs);
        double f = getCoeffF(coeffs);

        return a * x * x  + b * x * y +  c * y * y + d  * x  + e * y + f;
    }

    protected abstract int getParameterNumber();

    protected abstract int getCoeffIndexA();

    protected abstract int getCoeffIndexB();

    protected abstract int getCoeffIndexC();

    protected abstract int getCoeffIndexD();

    protected abstract int getCoeffIndexE();

    protected abstract int getCoeffIndexF();

    private static double getCoeff(double[] coeffs, int index) {
        // NO_COEFF marks a coefficient the subclass does not fit: reads give 0 and writes are
        // ignored.
        if (index != NO_COEFF) {
            return coeffs[index];
        }
        return 0.0;
    }

    private static void setCoeff(double[] coeffs, int index, double value) {
        if (index != NO_COEFF) {
            coeffs[index] = value;
        }
    }

    protected double getCoeffA(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexA());
    }

    protected double getCoeffB(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexB());
    }

    protected double getCoeffC(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexC());
    }

    protected double getCoeffD(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexD());
    }

    protected double getCoeffE(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexE());
    }

    protected double getCoeffF(double[] coeffs) {
        return getCoeff(coeffs, getCoeffIndexF());
    }

    protected void setCoeffs(double[] coeffs, double a, double b, double c, double d,  double e, double f) {
        // Clearing first and then adding each value to what its index already holds means letters
        // mapped to the same index are summed. If A and C shared an index, a Jacobian entry would
        // be x² + y².
        Arrays.fill(coeffs, 0);
        setCoeffA(coeffs, a + getCoeffA(coeffs));
        setCoeffB(coeffs, b + getCoeffB(coeffs));
        setCoeffC(coeffs, c + getCoeffC(coeffs));
        setCoeffD(coeffs, d + getCoeffD(coeffs));
        setCoeffE(coeffs, e + getCoeffE(coeffs));
        setCoeffF(coeffs, f + getCoeffF(coeffs));
    }

    protected void setCoeffA(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexA(), value);
    }

    protected void setCoeffB(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexB(), value);
    }

    protected void setCoeffC(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexC(), value);
    }

    protected void setCoeffD(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexD(), value);
    }

    protected void setCoeffE(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexE(), value);
    }

    protected void setCoeffF(double[] coeffs, double value) {
        setCoeff(coeffs, getCoeffIndexF(), value);
    }

    protected static final int NO_COEFF = -1;

    /**
     * These parametric curve terms are set only by a computeModel call in which c and j are both
     * nonzero.
     */
    private double xConst;
    private double yConst;
    private double xCos;
    private double yCos;
    private double xSin;
    private double ySin;
}
