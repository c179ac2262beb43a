package basicElement.device;

import basicElement.deviceManager.DeviceConverterCreatorVisitor;
import basicElement.deviceManager.DeviceManager;
import basicElement.fxElement.deviceField.DeviceField;
import basicElement.unit.UnitConverter;

import com.inscoper.api.ELogLevel;
import com.inscoper.api.SubDeviceId;
import com.inscoper.config.iis.devices.ShutterData;
import com.inscoper.config.iis.display.DisplayLocationType;
import com.inscoper.config.iis.display.data.DeviceData;
import com.inscoper.utils.consumer.ListenerList;
import com.inscoper.utils.consumer.RunnableList;
import com.inscoper.utils.fx.i18n.I18N;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Appli;

import org.json.JSONException;

/**
 * This class represent a general Device, optionally linked to an Hardware.
 * 
 * A Device handle the specifications of the device (description, location, read only state...), a way to update the local value 
 * from the device manager and a way to commit a new value of this device to the driver. 
 * It also notifies value and specification listeners and can create the field displaying the device.
 *
 */
public abstract class Device {	
	static final List<Object> NO_PARAM = Arrays.asList(new Object[0]);
	private static final int COMMAND_DATA_SIZE = 1;
	private Hardware hardware;
	private String hardwareDesc; //The hardware description
	private String deviceDesc; //The device description 
	private String name; //The device name
	private List<SubDeviceId> performanceDependencies; //Performance devices
	private boolean commitValueEnabled = true; // To avoid commit value when setting value without sending command
	private final DeviceManager deviceManager;

	private boolean gettable;
	private boolean checkable;
	private boolean readOnlyDriver;
	private boolean readOnlyUser;

	private DisplayLocationType location;

	private boolean channelExtraParam;
	private boolean acquisitionExtraParam;

	private boolean valueInitialized; 

	private final EventDeviceDispatcher eventDispatcher;
	private RunnableList specificationListener = new RunnableList();

	private String category;
	private String stateChangedMessage;
	private Object defaultValue;
	private DeviceDriverValueConverter converter;
	private final SubDeviceId id ;

	private boolean updateOnlyWhenImaging = false;
	private boolean imaging = false;
	private final Object closeValue;
	
	private boolean emulated;

	//Device constructor
	Device(Hardware hardware, DeviceData deviceData, ShutterData shutterData, 
			EventDeviceDispatcher eventDispatcher,
			DeviceManager deviceManager) {

		// Without a sub-device id, both descriptions stay null and the identifier is built from
		// nulls.
		if(deviceData.getSubDeviceId() != null) {
			this.deviceDesc = deviceData.getSubDeviceId().getSubDeviceId();
			this.hardwareDesc = deviceData.getSubDeviceId().getDeviceId();
		}

		this.id = new SubDeviceId(hardwareDesc, deviceDesc);
		// The displayed name falls back to the device description.
		this.name = deviceData.getDisplayedName() != null ? deviceData.getDisplayedName(): deviceDesc;
		this.hardware = hardware;
		this.eventDispatcher = eventDispatcher;

		this.deviceManager = deviceManager;
		// Registers this device with its hardware at construction time.
		if(hardware != null)
			hardware.addDevice(this);

		// Defaults to an empty fixed-size list, never null.
		if(deviceData.getPerformanceDependencies() != null) {
			performanceDependencies = deviceData.getPerformanceDependencies();
		} else
			performanceDependencies = Arrays.asList(new SubDeviceId[0]);

		this.channelExtraParam = deviceData.isChannelExtraParam();
		this.acquisitionExtraParam = deviceData.isAcquisitionExtraParam();
		this.location = deviceData.getLocationType();
		this.stateChangedMessage = deviceData.getStateChangedMessage();
		this.category = deviceData.getCategory();

		this.converter = deviceData.visit(new DeviceConverterCreatorVisitor());

		// Only shutter data sets a close value and update-only-when-imaging; otherwise both stay
		// off.
		if(shutterData != null) {
			this.updateOnlyWhenImaging = shutterData.isUpdateOnlyWhenImaging();
			this.closeValue = shutterData.getCloseValue();
		}else {
			this.updateOnlyWhenImaging = false;
			this.closeValue = null;
		}
	}


	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isValueInitialized() {
		return valueInitialized;
	}

	public void setValueInitialized(boolean b) {
		this.valueInitialized = b;
	}

	//Move the device to the given hardware
	public void setHardware(Hardware hardware) {
		// Unregisters from the old hardware and registers with the new one only when they differ.
		// Null detaches the device.
		if(!Objects.equals(this.hardware, hardware)) {
			if(this.hardware != null) {
				this.hardware.removeDevice(this);
			}
			this.hardware = hardware;
			if(this.hardware != null) {
				this.hardware.addDevice(this);
			}
		}
	}

	public Hardware getHardware() {
		return hardware;
	}

	public boolean isReadable() {
		return gettable;
	}

	public boolean isWritable() {
		return !readOnlyDriver && !readOnlyUser;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public abstract DeviceField<?> createDeviceField();

	public DeviceField<?> createSimpleField() {
		return createDeviceField();
	}

	/**
	 * Equality and hash use only the identifier, so two devices with the same sub-device id are
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (getIdentifier() == null) {
			if (other.getIdentifier() != null)
				return false;
		} else if (!getIdentifier().equals(other.getIdentifier()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getIdentifier() == null) ? 0 : getIdentifier().hashCode());
		return result;
	}

	//return the subdevice name
	@Override
	public String toString() {
		return name != null ? name : deviceDesc;
	}

	public String getCompleteName() {
		return hardwareDesc + " " + deviceDesc;
	}

	public String getName() {
		return name;
	}

	public String getHardwareDescription() {
		return hardwareDesc;
	}

	public String getDescription() {
		return deviceDesc;
	}

	public SubDeviceId getIdentifier() {
		return id;
	}


	public String getCategory() {
		return category;
	}

	public List<Device> getSubDevice(){
		return getSubDevice(false);
	}

	public List<Device> getSubDevice(boolean leafOnly) {
		List<Device> res = new ArrayList<>();
		res.add(this);
		return res;
	}

	public Collection<SubDeviceId> getPerformanceDependencies() {
		return performanceDependencies;
	}


	public boolean updateOnlyWhenImaging() {
		return updateOnlyWhenImaging;
	}

	/**
	 * Only devices updating only when imaging react. A real change commits to the driver and
	 * notifies value listeners.
	 */
	public void setImaging(boolean imaging) {
		if(updateOnlyWhenImaging && this.imaging != imaging) {
			this.imaging = imaging;
			onChanged();
		}
	}

	protected void onChanged() {
		commitValueToDriver();
		runValueListeners();
	}

	/**
	 * Get the device value.
	 * @return Device value or null if an exception occurs or value is invalid.
	 */
	public Object getValue() {
		return null;
	}

	/**
	 * Utility method to get the device number value.
	 * @return Returns the Device value if the device value is a number or null if an exception occurs or value is not a number.
	 */
	public Number getNumberValue() {
		return null;
	}

	public String getStringValue() {
		Object value = getValue();
		if(value != null)
			return value.toString();
		return null;
	}

	public final Object getEffValue() {
		// While not imaging, such a device reports its close value instead of its own value.
		return updateOnlyWhenImaging && !imaging ? closeValue : getValue();
	}



	/**
	 * Set the device value.
	 * @param value New device value.
	 */
	public void setValue(Object value) {
	}

	/**
	 * With sendCommand false, commit is disabled around setValue so only the local value changes.
	 * The finally block re-enables it even on failure.
	 */
	public void setValue(Object value, boolean sendCommand) {
		try {
			Logger.log(ELogLevel.LOG_TRACE, "["+this+"] Device.setValue( (" + (value == null ? null : value.getClass().getSimpleName()) + ") "+ value + ", " + sendCommand+")");
			Logger.log(ELogLevel.LOG_TRACE, "\t-> " + this.getClass().getSimpleName());

			if(!sendCommand) {
				setCommitValueEnabled(false);
			}
			setValue(value);
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), I18N.get(123, getCompleteName(), e.getMessage()));
		} finally {
			if(!sendCommand) {
				setCommitValueEnabled(true);
			}
		}
	}

	//Call the method in devicemanager
	public void updateValue(DeviceUpdateConsumer actionAfterUpdate) {
		// No-op without a device manager.
		if(deviceManager != null) {
			deviceManager.updateLocalValue(getSubDevice(), actionAfterUpdate);
		}
	}


	public void updateValueSync() {
		if(deviceManager != null) {
			try {
				deviceManager.updateLocalValueAndWait(getSubDevice());
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
	}

	protected void setCommitValueEnabled(boolean commitValueEnabled)  {
		this.commitValueEnabled = commitValueEnabled;
	}

	/**
	 * Does nothing without a device manager or while commit is disabled by setValue(value, false).
	 */
	protected void commitValueToDriver() {
		if(deviceManager != null && commitValueEnabled) {
			deviceManager.commitLocalValue(getSubDevice());
		}
	}

	public EventDeviceDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	public void addValueListener(Runnable r) {
		eventDispatcher.addSubDeviceListener(getIdentifier(), r);
	}

	public void addValueListener(ListenerList.ListenerReference<Runnable> r) {
		eventDispatcher.addSubDeviceListener(getIdentifier(), r);
	}

	public void removeValueListener(Runnable r) {
		eventDispatcher.removeSubDeviceListener(getIdentifier(), r);
	}

	protected final void runValueListeners() {
		eventDispatcher.runSubDeviceListeners(getIdentifier());
	}

	public final void addSpecificationListener(Runnable r) {
		if (specificationListener == null)
			specificationListener = new RunnableList();
		specificationListener.add(r);
	}

	public final void addSpecificationListener(ListenerList.ListenerReference<Runnable> r) {
		if (specificationListener == null)
			specificationListener = new RunnableList();
		specificationListener.add(r);
	}

	//To avoid NullPointerException when specificationListener is null
	public final void removeSpecificationListener(Runnable r) {
		if (specificationListener != null)
			specificationListener.remove(r);
	}
	//Not null pointer exception when specificationListener == null
	protected final void runSpecificationListeners() {
		if (specificationListener != null)
			specificationListener.run();
	}

	/**
	 * Treats the given object as a local value and returns its driver form.
	 */
	public Object valueFromJson(Object object) throws JSONException {
		return getConverter().convertLocalToDriver(object);
	}

	/**
	 * Treats the given object as a driver value and returns its local form.
	 */
	public Object valueToJson(Object object) {
		return getConverter().convertDriverToLocal(object);
	}

	/**
	 * Return subdevice used number of param (i.e. used value returned by getValue())
	 * @return by default return 1 (only one param)
	 */
	public int getDataSize() {
		return 1;
	}

	public boolean isChannelExtraParam() {
		return channelExtraParam;
	}

	public boolean isAcquisitionExtraParam() {
		return acquisitionExtraParam;
	}

	//Return true if the device is displayed in the camera parameters
	public boolean isCameraParam() {
		return location == DisplayLocationType.CAMERA_PARAM;
	}

	public boolean isSettingsParam() {
		return location == DisplayLocationType.SETTING;
	}

	public boolean isVisibleInChannels() {
		return location == DisplayLocationType.CHANNEL;
	}

	public DisplayLocationType getLocation() {
		return location;
	}


	/**
	 * Always a single parameter, converted to driver form.
	 */
	protected List<Object> toCommandParams(Object obj){
		return Collections.singletonList(getConverter().convertLocalToDriver(obj));
	}
	
	/**
	 * Null or empty gives null. Only the first parameter is used.
	 */
	protected Object fromCommandParam(List<Object> obj){
		return obj == null || obj.isEmpty() ? null : getConverter().convertDriverToLocal(obj.get(0));
	}
	

	/**
	 * Non-numeric elements are dropped, so the result can be shorter than the input.
	 */
	public List<Double> getStandardizedValues(List<Object> obj) {
		List<Double> result= new ArrayList<>();
		for(Object element : obj) {
			if(element instanceof Number val)
				result.add(Double.valueOf(val.doubleValue()));
		}
		return result;
	}

	/**
	 * Return the value specified by this device
	 * @return List of one element (the device value).
	 * By default, return a list with getValue() as only element.
	 */
	protected List<Object> getCurrentUserParams() {
		ArrayList<Object> params = new ArrayList<>();
		params.add(getValue());
		return params;
	}
	
	public final boolean isValueValid() {
		return isValueValid(getValue());
	}
	
	/**
	 * Check if the given value is valid to this device
	 * @param value to test
	 * @return true if the given value is valid or false otherwise 
	 */
	public boolean isValueValid(Object value) {
		//by default valid everywhere (to overwrite)
		return true;
	}
	
	/**
	 * Without a device manager the flags keep their previous values, but listeners still run.
	 */
	public void updateSpecifications() throws InscoperDeviceException {
		if(deviceManager != null) {
			readOnlyDriver = deviceManager.isReadOnly(getIdentifier());
			gettable = deviceManager.isGettable(getIdentifier());
			checkable= deviceManager.isCheckable(getIdentifier());
		}
		runSpecificationListeners();
	}

	public abstract Object convertValue(Object value);

	/**
	 * Both values go through convertValue first. deepEquals also compares array contents.
	 */
	public boolean compareValues(Object obj1, Object obj2) {
		Object val1 = convertValue(obj1);
		Object val2 = convertValue(obj2);
		return Objects.deepEquals(val1,val2);
	}

	/**
	 * Writable requires both this user flag and the driver flag to be false.
	 */
	public final void setReadOnlyUser(boolean b){
		readOnlyUser = b;
		runSpecificationListeners();
	}

	public String getStateChangedMessage() {
		return stateChangedMessage;
	}

	public DeviceConstraint getConstraint() {
		return new DeviceConstraint();
	}

	public Object toValidValue(Object value) {
		return value;
	}

	public List<Object> getCurrentValueList() {
		return Collections.singletonList(getValue());
	}

	public ObjectProperty<UnitConverter> getUnitProperty() {
		return new SimpleObjectProperty<>(UnitConverter.IDENTITY);
	}
	public UnitConverter getUnit() {
		ObjectProperty<UnitConverter> unitProperty = getUnitProperty();
		// Falls back to the identity unit when a subclass returns a null property.
		if(unitProperty !=null)
			return unitProperty.get();
		return UnitConverter.IDENTITY;
	}

	public DeviceDriverValueConverter getConverter() {
		// Never null: falls back to the identity converter.
		return converter == null ? DeviceDriverValueConverter.IDENTITY : converter;
	}

	public void setEmulated(boolean emulated) {
		this.emulated = emulated;
	}
	
	public boolean isEmulated() {
		return emulated;
	}
}
