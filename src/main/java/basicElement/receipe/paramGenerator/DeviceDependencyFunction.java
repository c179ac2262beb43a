package basicElement.receipe.paramGenerator;

import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.param.DeviceDependencyParameters;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Computes the value of one target device from the values of the devices it depends on.
 */
public interface DeviceDependencyFunction {

    Object apply(ParamProvider params);

    /**
     * Values missing from the status are read from the devices.
     */
    default Object apply(Status status) {
        return apply(new ParamProvider(status));
    }

    JSONObject toJson() throws JSONException;

    DeviceDependencyParameters getDeviceDependencyParameters();

    default List<SubDeviceId> getDependencies() {
        return new ArrayList<>(getDeviceDependencyParameters().getDependencies());
    }
}
