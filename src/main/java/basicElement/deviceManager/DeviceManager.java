/*
 * Queues device value writes and reads and runs them on two background worker threads per manager,
 * each worker coordinating with callers through its own monitor. Callers queue writes with
 * commitLocalValue and reads with updateLocalValue, the read path accepting optional completion
 * callbacks. Each loop drains its queue in batches and runs bridge receipes or status reads
 * through ReceipeUtils under a shared setterGetterLock, so hardware writes and reads never
 * overlap. Listener and callback work goes to single-thread executors. init starts the workers
 * before the subclass opens the driver and creates devices, and close runs the Finish receipe
 * before stopping them; the static combined helpers split devices by owning manager.
 */
package basicElement.deviceManager;

import basicElement.device.AllDevices;
import basicElement.device.Device;
import basicElement.device.DeviceUpdateConsumer;
import basicElement.device.EventDeviceDispatcher;
import basicElement.device.Hardware;
import basicElement.device.InscoperDeviceException;
import basicElement.mda.summary.PresetChannel;
import basicElement.newReceipe.ReceipeUtils;

import com.inscoper.api.Bridge;
import com.inscoper.api.ELogLevel;
import com.inscoper.api.InscoperException;
import com.inscoper.api.Status;
import com.inscoper.api.SubDeviceId;
import com.inscoper.api.SubDeviceIdVector;
import com.inscoper.config.iis.ChannelElement;
import com.inscoper.utils.consumer.RunnableList;
import com.inscoper.utils.fx.widgets.DisplayError;
import com.inscoper.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import main.application.Appli;

import utils.CollectionOfCollections;
import utils.MinMaxDouble;

public abstract class DeviceManager implements DeviceManagerBase{
	/**
	 * Guards devicesToGet, devicesGetInProcess, actionsAfterUpdate and processingGet; the getter
	 * loop and wait() both wait and notify on it.
	 */
	private final Object getterLock = new Object();
	/**
	 * Guards devicesToSet, devicesSetInProcess and processingSet, with the same wait/notify
	 * protocol as getterLock.
	 */
	private final Object setterLock = new Object();
	
	/**
	 * Indicates whether the getter and setter loops are running.
	 */
	private boolean running = false;

	/**
	 * Indicates whether a get operation is currently being processed.
	 */
	private boolean processingGet = false;

	/**
	 * Indicates whether a set operation is currently being processed.
	 */
	private boolean processingSet = false;

	/**
	 * Map containing devices to be set along with their new values.
	 */
	private Map<Device, Object> devicesToSet = new HashMap<>();

	/**
	 * Set containing devices currently being processed for setting.
	 */
	private Set<Device> devicesSetInProcess = new HashSet<>();

	/**
	 * Set containing devices to be updated (get operation).
	 */
	private Set<Device> devicesToGet = new HashSet<>();

	/**
	 * Set containing devices currently being processed for get.
	 */
	private Set<Device> devicesGetInProcess = new HashSet<>();

	/**
	 * Collection of listeners for actions to perform after update.
	 */
	private Collection<DeviceUpdateConsumer> actionsAfterUpdate = new LinkedList<>();

	/**
	 * Thread responsible for processing set operations.
	 */
	private Thread setterThread = null;

	/**
	 * Thread responsible for processing get operations.
	 */
	private Thread getterThread = null;

	/**
	 * Map storing all sub devices.
	 */
	private Map<SubDeviceId, Device> subDevices = new HashMap<>();

	/**
	 * Enumeration representing the driver status.
	 */
	private enum DriverStatus {
	    /**
	     * Indicates the driver is closed.
	     */
	    CLOSED, 

	    /**
	     * Indicates the driver is initializing.
	     */
	    INITIALIZING, 

	    /**
	     * Indicates the driver is fully initialized.
	     */
	    INITIALIZED
	}

	protected final EventDeviceDispatcher eventDispatcher;

	private RunnableList statusListeners = new RunnableList();

	/**
	 * Null until init runs, so isInitialized is false and the setter loop's CLOSED checks still
	 * let listeners run.
	 */
	private DriverStatus initialized;
	
	/**
	 * When true, init skips the specification refresh and the initial value sync.
	 */
	protected boolean enumDeviceOnly;

	public DeviceManager(EventDeviceDispatcher eventDispatcher) {
		super();
		this.eventDispatcher = eventDispatcher;
	}

	/**
	 * Runs on the setter thread until running is false, taking the whole pending write map as one
	 * batch, writing it through the DeviceUpdate receipe and then queueing reads of what the
	 * hardware reports as modified.
	 */
	private void doDeviceSetterLoop() {
	    // Main loop to process set operations.
	    while (running) {
	        Map<Device, Object> devices = new HashMap<>();
	        // Gather devices to be set.
	        synchronized (setterLock) {
	        	// Once control is back here the previous batch is finished, so its devices stop
	        	// counting for isSetInProgress.
	        	devicesSetInProcess.clear();
	            while (devicesToSet.isEmpty() && running) {
	                // Clearing the flag and notifying lets wait() callers see the loop idle;
	                // wait() then releases the lock so commitLocalValue can enqueue.
	                processingSet = false;
	                setterLock.notifyAll();
	                try {
	                    setterLock.wait();
	                } catch (InterruptedException e) {
	                    Thread.currentThread().interrupt();
	                }
	            }
	            // The queue can only be empty here after stopThreads cleared running and woke this
	            // thread, and the outer loop then exits.
	            if (!devicesToSet.isEmpty()) {
	            	devices.putAll(devicesToSet);
	            	// Devices move from pending to in-process under one lock hold, so
	            	// isSetInProgress never misses them between the two sets.
	            	devicesSetInProcess.addAll(devices.keySet());
	                devicesToSet.clear();
	                processingSet = true;
	                setterLock.notifyAll();
	            }
	        }

	        if (!devices.isEmpty()) {
	        	// Requested devices are stored with put and related ones with putIfAbsent, so a
	        	// device that is both requested and related keeps its requested value whichever
	        	// entry is visited first.
	        	Map<Device, Object> deviceToSet = new HashMap<>();
	        	Set<String> hardwares = new HashSet<>(); 
	            // The same receipe name selects the condition relations below and prefixes each
	            // channel name.
	            String receipe = "DeviceUpdate";
	            // Set device values.
                for (Entry<Device, Object> entry : devices.entrySet()) {
                	Device device = entry.getKey();
                	deviceToSet.put(device, entry.getValue());
                    Bridge bridge;
					try {
						// If the bridge throws, the requested value is already stored but none of
						// that device's related devices are added.
						bridge = InscoperDeviceManagerV2.getBridge();
						SubDeviceId id = device.getIdentifier();
						SubDeviceIdVector childrens = bridge.getValueConditionChildren(id, receipe);
						SubDeviceIdVector parents = bridge.getValueConditionParents(id, receipe);
						SubDeviceIdVector siblings = bridge.getValueConditionSiblings(id, receipe);
						SubDeviceIdVector callConditions = bridge.getCallConditionSubDeviceIdList(id, receipe);
						// Add related devices if present in the device manager
						addDeviceToSetMap(deviceToSet, childrens);
						addDeviceToSetMap(deviceToSet, parents);
						addDeviceToSetMap(deviceToSet, siblings);
						addDeviceToSetMap(deviceToSet, callConditions);
					} catch (InscoperException e1) {
						e1.printStackTrace();
					}
                    // Collected as a set so each hardware is queried once in doPostReceipeActions.
                    hardwares.add(device.getHardwareDescription());
                }
                // Only writable devices from the original request are reported to listeners, not
                // the related ones pulled in above.
                Iterable<SubDeviceId> subDeviceIds = devices.keySet().stream().filter(Device::isWritable).map(Device::getIdentifier).toList();
                if (initialized != DriverStatus.CLOSED) {
                	eventDispatcher.runBeforeDeviceParamChangeListeners(subDeviceIds);
                }
                // One PresetChannel per device id; for example sub devices A1 and A2 of device A
                // plus B1 of device B give two channels and two receipe runs.
                Map<String, PresetChannel> channelMap = new HashMap<>();
                for (Entry<Device, Object> entry : deviceToSet.entrySet()) {
                	if(entry.getKey().isWritable()) {
						SubDeviceId id = entry.getKey().getIdentifier();
						channelMap
								.computeIfAbsent(id.getDeviceId(),
										deviceId -> new PresetChannel(receipe + "-" + deviceId))
								.put(new ChannelElement(id, entry.getValue(), true));
                	}
                }
				doPreReceipeActions();
				// Holding setterGetterLock keeps the getter loop's status read out while receipes
				// run; a receipe failure is shown to the user and skips the remaining channels.
				synchronized (setterGetterLock) {
					try {
						for (PresetChannel channel : channelMap.values()) {
							ReceipeUtils.doReceipeAndWaitFinish(receipe, channel);
						}
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
				}
				// Runs even after a receipe failure, so values modified on the hardware are still
				// read back.
				doPostReceipeActions(hardwares);
	            synchronized (setterLock) {
	            	devicesSetInProcess.clear();
	            }
	            Logger.log(ELogLevel.LOG_INFO, "Set done " + deviceToSet);
                if (initialized != DriverStatus.CLOSED) {
                	// Run on the set-listener executor so the setter thread moves on; listeners
                	// there may call waitSendSetCmdEnded because that thread is exempt from
                	// waiting.
                	listenerSetRunner.execute(() -> eventDispatcher.runAfterDeviceParamChangeListeners(subDeviceIds));
                }
	        }
	    }
	}

	/**
	 * Ids not owned by this manager make getSubDevice return null and are skipped; entries already
	 * in the map are left untouched.
	 */
	private void addDeviceToSetMap(Map<Device, Object> deviceToSet, SubDeviceIdVector alias) {
		for (SubDeviceId id : alias) {
			Device subDevice = getSubDevice(id);
			if(subDevice != null) {
				deviceToSet.putIfAbsent(subDevice, subDevice.getEffValue());
			}
		}
	}
	
	/**
	 * Hook run before the receipes; it does nothing here.
	 */
	protected void doPreReceipeActions() {
		
	}

	/**
	 * For each touched hardware, refreshes the specifications of every sub device the bridge
	 * reports as modified, looked up through AllDevices so devices of other managers are included,
	 * then queues reads without a callback. A failed specification refresh is printed and that
	 * device is still read.
	 */
	protected void doPostReceipeActions(Collection<String> hardwares) {
		List<Device> devicesToGetLoc = new ArrayList<>();
		for (String hardware : hardwares) {
			SubDeviceIdVector modifiedSubDeviceIds = InscoperDeviceManagerV2.getBridge()
					.getModifiedSubDevices(hardware);
			for (SubDeviceId deviceId : modifiedSubDeviceIds) {
				Device device = AllDevices.getDevice(deviceId);
				if (device != null) {
					devicesToGetLoc.add(device);
					try {
						device.updateSpecifications();
					} catch (InscoperDeviceException e) {
						e.printStackTrace();
					}
				}
			}
		}
		combinedUpdateLocalValue(devicesToGetLoc, null);
	}

	/**
	 * Serialises receipe runs in the setter loop with status reads in the getter loop.
	 */
	private final Object setterGetterLock = new Object();

	/**
	 * Runs on the getter thread: takes all pending devices and callbacks as one batch, reads their
	 * status once, then applies values and runs callbacks on the get-listener executor.
	 */
	private void doDeviceGetterLoop() {
		// Main loop to process get operations.
		while (running) {
			List<Device> devicesToGetTmp = new ArrayList<>();
			List<DeviceUpdateConsumer> listeners = new ArrayList<>();
			synchronized (getterLock) {
				devicesGetInProcess.clear();
				while (devicesToGet.isEmpty() && running) {
					processingGet = false;
					// End get operation and signal monitor
					getterLock.notifyAll();
					try {
						getterLock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				if (!devicesToGet.isEmpty()) {
					processingGet = true;
					devicesToGetTmp.addAll(devicesToGet);
					devicesGetInProcess.addAll(devicesToGetTmp);
					// Callbacks are taken in the same lock hold as the devices, so a callback
					// registered by updateLocalValue runs after the batch holding its devices.
					listeners.addAll(actionsAfterUpdate);

					devicesToGet.clear();
					actionsAfterUpdate.clear();
					getterLock.notifyAll();
				}
			}

			Status status = null;
			// When the loop woke only to stop, nothing is read and the task below has nothing to
			// do.
			if (!devicesToGetTmp.isEmpty()) {
				// Update device values.
				synchronized (setterGetterLock) {
					try {
						status = ReceipeUtils.getCurrentStatus(devicesToGetTmp);
					} catch (InscoperException e) {
						e.printStackTrace();
					}
				}
			}

			// Notify listeners after update.
			Status statusLoc = status;
			// Applying values on the listener thread frees the getter for the next batch, and the
			// single-thread executor applies batches in read order. processingGet may already be
			// false before this runs, but callbacks run after the values are set, which
			// combinedUpdateLocalValueAndWait relies on.
			listenerGetRunner.execute(() -> {
				if (statusLoc != null) {
					for (Device device : devicesToGetTmp) {
						// Only devices present in the returned status are updated; callbacks still
						// run when the status read threw.
						if (statusLoc.containsParam(device.getIdentifier())) {
							try {
								device.setValue(statusLoc.getValue(device.getIdentifier()), false);
							} catch (InscoperException e) {
								e.printStackTrace();
							}
						}
					}
				}
				for (DeviceUpdateConsumer listener : listeners) {
					try {
						listener.onUpdateSucceded();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	protected abstract void updateLocalValueImpl(Iterable<Device> devices) throws InscoperDeviceException;

	@Override
	public boolean isInitialized() {
		// False both before init and while init is still INITIALIZING.
		return this.initialized == DriverStatus.INITIALIZED;
	}

	@Override
	public final void init() throws InscoperDeviceException {
		try {
			startThreads(); // Start device setter and getter threads
			initDriver(); // Initialize the driver
			createDevices(); // Create the devices
			initialized = DriverStatus.INITIALIZING; // Set driver status to initializing
			eventDispatcher.runDeviceInitListeners(getInitializedDevices()); // Run device initialization listeners
			statusListeners.run(); // Run status listeners
			if(!enumDeviceOnly) {
				updateAllDeviceSpecifications(); // Update all device specifications
				initLocalValues(); // Initialize local values of devices
			}
			try {
				// A failing Init receipe is only logged, so init still reaches INITIALIZED.
				ReceipeUtils.doReceipeAndWaitFinish("Init", new PresetChannel("Init")); // Execute initialization receipe
			} catch (InscoperException e) {
				Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
			}
			initialized = DriverStatus.INITIALIZED; // Set driver status to initialized
			statusListeners.run(); // Run status listeners again
		} catch (Throwable e) {
			close(); // Close devices and driver in case of any errors
			initialized = DriverStatus.CLOSED; // Set driver status to closed
			statusListeners.run(); // Run status listeners
			throw new InscoperDeviceException("[" + getName() + "] Initialization failed : " + e.getMessage(), e); // Throw exception
		}
	}

	private void initLocalValues() throws InterruptedException {
		initLocalValues(subDevices.values());
	}

	/**
	 * Children with a default value get it set locally and committed; the rest are read from the
	 * hardware. Reads are awaited before the commit, then the commit is awaited, so defaults are
	 * written after current values arrive.
	 */
	protected void initLocalValues(Iterable<Device> subdevicesToUpdate) throws InterruptedException {
		List<Device> devicesToCommit = new ArrayList<>();
		List<Device> devicesToUpdate = new ArrayList<>();
		
		// Loop through devices to be updated
		for (Device device : subdevicesToUpdate) {
			// Process device children
			for (Device subDevice : device.getSubDevice()) {
				Object defaultValue = subDevice.getDefaultValue();
				if (defaultValue != null) {
					// Set default value if it exists
					subDevice.setValue(defaultValue, false);
					devicesToCommit.add(subDevice);
				} else {
					// Add to update list
					devicesToUpdate.add(subDevice);
				}
			}
		}
		
		// Update local device values
		updateLocalValueAndWait(devicesToUpdate);
		commitLocalValue(devicesToCommit);
		waitSendSetCmdEnded();
	}


	/**
	 * Stops at the first failing device; the exception reaches init, which then closes the
	 * manager.
	 */
	protected void updateAllDeviceSpecifications() throws InscoperDeviceException {
		for (Device device : subDevices.values()) {
			device.updateSpecifications();
		}		
	}

	protected void addSubDevice(Device device) {
		Logger.log(ELogLevel.LOG_INFO, "Add sub device : " + device.getIdentifier());
		// Keyed by identifier, so adding a device with an existing identifier replaces the earlier
		// one.
		subDevices.put(device.getIdentifier(), device);
	}

	protected void removeSubDevice(Device device) {
		Logger.log(ELogLevel.LOG_INFO, "remove sub device : " + device.getIdentifier());
		subDevices.remove(device.getIdentifier());
	}

	@Override
	public Collection<Device> getSubDevices() {
		// Returns the map's live values view, which changes with addSubDevice, removeSubDevice and
		// clearDevices.
		return this.subDevices.values();
	}

	@Override
	public Device getSubDevice(SubDeviceId id) {
		// Null for ids this manager does not own; addDeviceToSetMap depends on that.
		return subDevices.get(id);
	}

	protected abstract void createDevices() throws InscoperDeviceException;

	protected abstract void initDriver() throws InscoperDeviceException;

	/**
	 * Set by the executor thread factories so the wait methods can recognise these threads.
	 */
	private Thread listenerSetThread, listenerGetThread;

	private ExecutorService listenerSetRunner, listenerGetRunner;
	
	/**
	 * The running check keeps a second call from starting extra workers. The executors create
	 * their thread on the first submitted task, so these thread fields stay null until then.
	 */
	private void startThreads() {
		if (!running) {
			running = true;
			setterThread = new Thread(this::doDeviceSetterLoop, getName() + " Device Value Setter");
			getterThread = new Thread(this::doDeviceGetterLoop, getName() + " Device Value Getter");
			setterThread.start();
			getterThread.start();
			listenerSetRunner = Executors.newSingleThreadExecutor(e -> listenerSetThread = new Thread(e, getName() + " Set Listener"));
			listenerGetRunner = Executors.newSingleThreadExecutor(e -> listenerGetThread = new Thread(e, getName() + " Get Listener"));
		}
	}

	@Override
	public final void close() throws InscoperDeviceException {
		try {
			ReceipeUtils.doReceipeAndWaitFinish("Finish", new PresetChannel("Finish"));
		} catch (InscoperException e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
		}
		Collection<String> hardwares = new ArrayList<>(getInitializedDevices());
		initialized = DriverStatus.CLOSED;
		stopThreads();
		clearDevices();
		closeDriver();
		
		statusListeners.run();
		eventDispatcher.runDeviceCloseListeners(hardwares);
	}

	protected abstract Hardware getHardware(String key);

	/**
	 * Overridable; the base only empties the sub device map.
	 */
	protected void clearDevices() {
		this.subDevices.clear();
	}

	protected abstract void closeDriver() throws InscoperDeviceException;

	@Override
	public void addStatusListener(Runnable listener) {
		statusListeners.add(listener);
	}

	@Override
	public void removeStatusListener(Runnable listener) {
		statusListeners.remove(listener);
	}

	/**
	 * Clears running and wakes both loops, then joins them, so each finishes its current batch
	 * before leftover queues are dropped.
	 */
	private void stopThreads() {
		this.running = false;

		synchronized (setterLock) {
			setterLock.notifyAll();
		}
		synchronized (getterLock) {
			getterLock.notifyAll();
		}
		if (setterThread != null) {
			try {
				setterThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		setterThread = null;

		if (getterThread != null) {
			try {
				getterThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		getterThread = null;

		synchronized (getterLock) {
			devicesToGet.clear();
			// Dropped reads still fire their callbacks, so callers counting on them, such as
			// combinedUpdateLocalValueAndWait, are released.
			for (DeviceUpdateConsumer listener : actionsAfterUpdate) {
				try {
					listener.onUpdateSucceded();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			actionsAfterUpdate.clear();

			getterLock.notifyAll();
		}

		synchronized (setterLock) {
			devicesSetInProcess.clear();
			devicesToSet.clear();
			setterLock.notifyAll();
		}
		// Executors shut down only after the workers are joined, so tasks submitted by their last
		// batches still run; the wait is effectively unbounded.
		listenerSetRunner.shutdown();
		listenerGetRunner.shutdown();
		try {
			listenerGetRunner.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			listenerSetRunner.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void commitLocalValue(Collection<Device> devices) {
		synchronized (setterLock) {
			Logger.log(ELogLevel.LOG_DEBUG, this + " Commit : " + devices);
			for (Device device : devices) {
				if (device != null) {
					for (Device subDevice : device.getSubDevice()) {
						devicesToSet.put(subDevice, subDevice.getEffValue());
					}
				}
			}
			setterLock.notifyAll();
		}
	}

	protected boolean hasSetterMethod(Device device) {
		return true;
	}

	@Override
	public final void updateLocalValue(Collection<Device> devices,
			DeviceUpdateConsumer actionAfterUpdate) {
		synchronized (getterLock) { 
			// Check if there are devices to update
			boolean deviceAdded = false; 
			for (Device device : devices) {
				// Filter out null devices and sub-devices that should not be updated
				if (device != null && !AllDevices.isAutomaticSubdevice(device.getIdentifier())) {
					devicesToGet.add(device);
					deviceAdded = true;
				}
			}
			
			if (deviceAdded) {
				if (actionAfterUpdate != null) {
					// Add the update callback to the list of actions to be performed after the update
					actionsAfterUpdate.add(actionAfterUpdate);
				}
				getterLock.notifyAll(); 
			} else if (actionAfterUpdate != null) {
				actionAfterUpdate.onUpdateSucceded();
			}
		}
	}

	protected boolean hasGetterMethod(Device device) {
		return true;
	}

	@Override
	public final void waitSendSetCmdEnded(Predicate<Collection<Device>> userPredicate) {
		// Skipped on the setter thread and set-listener thread, which would wait on their own work
		// and never be woken. Pending and in-process devices are passed together to the test.
		if(Thread.currentThread() != setterThread && Thread.currentThread() != listenerSetThread) {
			wait(setterLock, new CollectionOfCollections(devicesToSet.keySet(), devicesSetInProcess), () -> processingSet, userPredicate);
		}
	}

	@Override
	public final void waitSendGetCmdEnded(Predicate<Collection<Device>> userPredicate) {
		if(Thread.currentThread() != getterThread && Thread.currentThread() != listenerGetThread) {
			// Only pending reads are passed; the processing flag covers the batch being read.
			wait(getterLock, devicesToGet, () -> processingGet, userPredicate);
		}
	}

	@Override
	public final boolean isSetInProgress(Device device) {
		// True from commit until the setter loop next returns for work.
		synchronized (setterLock) {
			boolean pending = devicesToSet.containsKey(device);
			boolean doing = devicesSetInProcess.contains(device);
			return doing || pending;
		}
	}

	@Override
	public final boolean isGetInProgress(Device device) {
		synchronized (getterLock) {
			boolean pending = devicesToGet.contains(device);
			boolean doing = devicesGetInProcess.contains(device);
			return doing || pending;
		}
	}

	@Override
	public List<Device> getDeviceInSetProcess() {
		List<Device> devices = new ArrayList<>();
		synchronized (setterLock) {
			devices.addAll(devicesToSet.keySet());
			devices.addAll(devicesSetInProcess);
		}
		return devices;
	}

	@Override
	public List<Device> getDeviceInGetProcess() {
		List<Device> devices = new ArrayList<>();
		synchronized (getterLock) {
			devices.addAll(devicesToGet);
			devices.addAll(devicesGetInProcess);
		}
		return devices;
	}

	/**
	 * With no predicate, this waits until the queue is empty and no batch is processed. With a
	 * predicate, it returns as soon as the predicate holds or the queue is empty and the loop idle.
	 * A device still queued and not yet taken by the loop is waited for.
	 */
	private static final void wait(final Object lock, final Collection<Device> devices,
			BooleanSupplier processing, Predicate<Collection<Device>> userPredicate) {
		try {
			synchronized (lock) {
				if (userPredicate == null) {
					// Re-checked after every wake, since notifyAll fires on any queue or flag
					// change.
					while (!devices.isEmpty() || processing.getAsBoolean()) {
						lock.wait();
					}
				} else {
					// The predicate runs with the lock held, so it sees a stable snapshot and
					// holds up the worker while it runs.
					while (!userPredicate.test(devices) && (!devices.isEmpty() || processing.getAsBoolean())) {
						lock.wait();
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Groups devices by owning manager so each manager gets one commit call; devices without a
	 * manager are ignored and manager order follows the HashMap.
	 */
	public static void combinedCommitLocalValue(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			entry.getKey().commitLocalValue(entry.getValue());
		}
	}

	/**
	 * Commits to every manager before waiting on any, so their setter threads work in parallel.
	 */
	public static void combinedCommitLocalValueAndWait(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			entry.getKey().commitLocalValue(entry.getValue());
		}
		for (DeviceManager manager : map.keySet()) {
			manager.waitSendSetCmdEnded();
		}
	}

	public static void combinedUpdateLocalValue(Iterable<Device> devices, DeviceUpdateConsumer actionAfterUpdate) {
		Map<DeviceManager, List<Device>> map = new HashMap<>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		// Starts at the number of managers and each manager's callback decrements it; with three
		// managers actionAfterUpdate fires once, after the third. With no managed devices it never
		// fires.
		AtomicInteger count = new AtomicInteger(map.size());
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			entry.getKey().updateLocalValue(entry.getValue(), () -> {
				if (count.decrementAndGet() == 0 && actionAfterUpdate != null) {
					actionAfterUpdate.onUpdateSucceded();
				}
			});
		}
	}

	public static void combinedUpdateLocalValueAndWait(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		// One count per manager; the caller is released once each manager's callback has run, and
		// at once when no device has a manager.
		CountDownLatch countDown = new CountDownLatch(map.size()); 
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			entry.getKey().updateLocalValue(entry.getValue(), countDown::countDown);
		}
		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	public abstract boolean isReadOnly(SubDeviceId subDeviceid) throws InscoperDeviceException;

	/**
	 * The base reports every sub device as not checkable; subclasses may override.
	 */
	public boolean isCheckable(SubDeviceId subDeviceid) throws InscoperDeviceException {
		return false;
	}

	public boolean isGettable(SubDeviceId subDeviceid) throws InscoperDeviceException {
		return true;
	}

	public abstract MinMaxDouble getMinMax(SubDeviceId subDeviceid) throws InscoperDeviceException;

	public abstract double getStep(SubDeviceId subDeviceid) throws InscoperDeviceException;

	public abstract List<String> getAvailableValues(SubDeviceId subDeviceid) throws InscoperDeviceException;	

	public abstract void commitLocalValueNow(Device device, Object value) throws InscoperDeviceException;

	@Override
	public void setEnumDeviceOnly(boolean enumDeviceOnly) {
		// Read only by init, so it has effect only when set before init.
		this.enumDeviceOnly = enumDeviceOnly;		
	}
}
