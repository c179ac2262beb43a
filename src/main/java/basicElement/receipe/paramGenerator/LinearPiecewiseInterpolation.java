/*
 * Maps the value of an interpolator device to a target value by piecewise-linear interpolation
 * over paired points (interpolatorValue[i], targetValue[i]). Instances come from two arrays or
 * from JSON, and both paths are validated by checkFields; toJson writes the same "TargetValue" and
 * "InterpolatorValue" keys the JSON constructor reads. apply gets the interpolator value from a
 * ParamProvider, falls back to the global device, and passes it to interpolate.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.NumberDevice;

import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.LinearPiecewiseDependencyParameter;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearPiecewiseInterpolation
        implements DeviceDependencyFunction{
    private LinearPiecewiseDependencyParameter parameter;

    /**
     * The same index in both arrays forms one point. The arrays are stored as given, and the
     * getters return these same arrays.
     */
    private double[] targetValue;

    private double[] interpolatorValue;

    public LinearPiecewiseInterpolation(LinearPiecewiseDependencyParameter parameter, double[] targetValue, double[] interpolatorValue){
        this.parameter = parameter;
        this.targetValue = targetValue;
        this.interpolatorValue = interpolatorValue;
        // Rejecting empty or unequal arrays here lets interpolate index position 0 and use equal
        // lengths without further checks.
        checkFields();
    }

    public LinearPiecewiseInterpolation(LinearPiecewiseDependencyParameter param, JSONObject json) throws JSONException {
        this.parameter = param;

        // A missing key, a non-array value or a non-numeric element makes getJSONArray or
        // getDouble throw JSONException.
        JSONArray targetJsonArray = json.getJSONArray("TargetValue");
        targetValue = new double[targetJsonArray.length()];
        for(int i = 0; i<targetJsonArray.length(); ++i){
            targetValue[i] = targetJsonArray.getDouble(i);
        }

        JSONArray interpolatorJsonArray = json.getJSONArray("InterpolatorValue");
        interpolatorValue = new double[interpolatorJsonArray.length()];
        for(int i = 0; i<interpolatorJsonArray.length(); ++i){
            interpolatorValue[i] = interpolatorJsonArray.getDouble(i);
        }

        checkFields();
    }

    public double[] getTargetValue() {
        return targetValue;
    }

    public double[] getInterpolatorValue() {
        return interpolatorValue;
    }

    /**
     * Only lengths are checked, not order. The segment search in interpolate only finds the
     * bracketing pair when interpolatorValue is ascending.
     */
    private void checkFields(){
        if(targetValue.length == 0){
            throw new IllegalArgumentException("y length is null");
        }
        if(interpolatorValue.length == 0){
            throw new IllegalArgumentException("x length is null");
        }
        if(targetValue.length != interpolatorValue.length){
            throw new IllegalArgumentException("x length != y length");
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        JSONArray targetJson = new JSONArray();
        for(double d : this.targetValue){
            targetJson.put(d);
        }
        json.put("TargetValue",targetJson);

        JSONArray interpolatorJson = new JSONArray();
        for(double d : this.interpolatorValue){
            interpolatorJson.put(d);
        }
        json.put("InterpolatorValue",interpolatorJson);

        return json;
    }

    @Override
    public Object apply(ParamProvider t) {
        SubDeviceId interpolatorDevice = parameter.getInterpolator();
        double value;
        try {
            value = t.get(interpolatorDevice);
        }catch (Exception e){
            Device device = AllDevices.getDevice(interpolatorDevice);
            if(device instanceof NumberDevice){
                value = ((NumberDevice) device).getValue();
            } else{
                throw new InvalidParameterException("Cannot interpolate parameters of "+interpolatorDevice+" : "+(device != null ? device.getValue() : null));
            }
        }

        return interpolate(value);
    }

    public double interpolate(double x){
        double x0, x1, y0, y1;
        // With a single point, x0 equals x1, so the result is always targetValue[0], whatever x
        // is.
        if(targetValue.length == 1){

            x0 = interpolatorValue[0]; x1 = interpolatorValue[0];
            y0 = targetValue[0]; y1 = targetValue[0];
        } else {
            int i = 0;
            // The scan stops at the first point whose x is not below the input, or at the array
            // length.
            while(i < interpolatorValue.length && x > interpolatorValue[i]){
                ++i;
            }
            int lowerIdx, upperIdx;
            // Inputs at or below the first point use the first segment, so values below the range
            // are extrapolated along it.
            if(i == 0){
                lowerIdx = 0;
                upperIdx = 1;
            } else if(i >= interpolatorValue.length){
                lowerIdx = interpolatorValue.length-2;
                upperIdx = interpolatorValue.length-1;
            } else {
                lowerIdx = i-1;
                upperIdx = i;
            }

            x0 = interpolatorValue[lowerIdx]; x1 = interpolatorValue[upperIdx];
            y0 = targetValue[lowerIdx]; y1 = targetValue[upperIdx];
        }

        final double value;
        if (x0 == x1) {
            // If x0 and x1 are the same, we can't interpolate, return the average of y0 and y1
            value = (y0 + y1) / 2;
        } else {
            // Linear interpolation formula
            double factor = (x-x0) / (x1-x0);
            // Example with x {0,10,20} and y {0,100,400}: for x=15 the scan stops at i=2, so
            // factor is 0.5 and the result is 100+0.5*300=250. For x=25, i=3 selects the last
            // segment, factor is 1.5 and the result is 550.
            value = y0 + factor * (y1 - y0);
        }
        return value;
    }

    @Override
    public LinearPiecewiseDependencyParameter getDeviceDependencyParameters() {
        return parameter;
    }


}
