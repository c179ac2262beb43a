/*
 * Stores the three coefficients of a linear-delta dependency and reads and writes them under fixed
 * JSON keys. It computes the target value from the interpolator value that the parameter provider
 * supplies.
 */
package basicElement.receipe.paramGenerator;

import com.inscoper.config.iis.param.LinearDeltaDependencyParameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * target = targetRef + alpha * (interpolator - interpolatorRef): the target follows the
 * interpolator's change from the reference state where both were measured.
 */
public class LinearDeltaInterpolation implements DeviceDependencyFunction {

    private static final String ALPHA = "Alpha";
    private static final String TARGET_REF = "TargetRef";
    private static final String INTERPOLATOR_REF = "InterpolatorRef";

    private LinearDeltaDependencyParameter parameter;

    public double alpha;
    public double targetRef;
    public double interpolatorRef;

    /**
     * Coefficients 0: the target stays at 0 until the coefficients are set.
     */
    public LinearDeltaInterpolation(LinearDeltaDependencyParameter parameter) {
        this.parameter = parameter;
    }

    public LinearDeltaInterpolation(LinearDeltaDependencyParameter parameter, JSONObject json) throws JSONException {
        this.parameter = parameter;
        // getDouble throws JSONException when a key is missing, so incomplete JSON fails instead
        // of leaving a coefficient at 0.
        alpha = json.getDouble(ALPHA);
        targetRef = json.getDouble(TARGET_REF);
        interpolatorRef = json.getDouble(INTERPOLATOR_REF);
    }

    @Override
    public Object apply(ParamProvider params) {
        // Example: alpha 2, targetRef 10, interpolatorRef 5 and an interpolator at 7 give 10 + 2 *
        // (7 - 5) = 14.
        return targetRef + alpha * (params.get(parameter.getInterpolator()) - interpolatorRef);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ALPHA, alpha);
        json.put(TARGET_REF, targetRef);
        json.put(INTERPOLATOR_REF, interpolatorRef);
        return json;
    }

    @Override
    public LinearDeltaDependencyParameter getDeviceDependencyParameters() {
        return parameter;
    }
}
