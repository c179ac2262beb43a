/*
 * Supplies double parameter values by sub-device id, read from the Status and remembered per id
 * for the life of this provider. When the Status cannot give a value, it falls back to the global
 * NumberDevice.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.NumberDevice;

import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;

import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;

import java.security.InvalidParameterException;

public class ParamProvider {


    private Object2DoubleOpenHashMap<SubDeviceId> cache = new Object2DoubleOpenHashMap<>();

    private Status status;

    public ParamProvider(Status status){
        this.status = status;
    }

    public double get(SubDeviceId id){
        // Each id is resolved once and then served from the cache, so later changes in the status
        // are not seen by this provider.
        return cache.computeDoubleIfAbsent(id, k->{
            try {
                return status.getParamDoubleValue(id);
            } catch (InscoperException e) {
                // When the status lookup throws, a NumberDevice value is used instead. Otherwise
                // InvalidParameterException carries the status error's message to the caller.
                Device device = AllDevices.getDevice(id);
                if(device instanceof NumberDevice numberDevice){
                    return numberDevice.getValue();
                }
                throw new InvalidParameterException("Cannot interpolate parameters of "+id+" : "+e.getMessage());
            }
        });
    }
}
