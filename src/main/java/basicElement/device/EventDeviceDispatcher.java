/*
 * Keeps the listener registries for device events and runs them on demand. Value listeners are
 * held per sub-device id. Init and close listeners are held per device name, with separate
 * any-device lists. Before and after parameter-change listeners are held per device name. Value
 * listeners can be paused with a counter: while paused, fired ids are collected in first-fire
 * order and replayed once when the last pause is lifted. The registries are concurrent maps of
 * listener lists, so registering and firing may happen on different threads.
 */
package basicElement.device;

import com.inscoper.api.SubDeviceId;
import com.inscoper.utils.consumer.ListenerList;
import com.inscoper.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Listener registries of the devices: value listeners keyed by sub-device id, init and close
 * listeners keyed by device name (a null name means any device) and parameter change listeners
 * keyed by device name. It is called from the setter, getter and listener threads, so every
 * registry is thread-safe and runs over a snapshot.
 */
public class EventDeviceDispatcher {

	/**
	 * Lists are created on the first add and are never taken out of the map, even when they become
	 * empty.
	 */
	private final Map<SubDeviceId, RunnableList> subDeviceListeners = new ConcurrentHashMap<>();
	private final Map<String, RunnableList> deviceInitListeners = new ConcurrentHashMap<>();
	private final Map<String, RunnableList> deviceCloseListeners = new ConcurrentHashMap<>();
	private final RunnableList anyDeviceInitListeners = new RunnableList();
	private final RunnableList anyDeviceCloseListeners = new RunnableList();
	private final Map<String, ListenerList<Consumer<Iterable<SubDeviceId>>>> beforeParamChangeListeners = new ConcurrentHashMap<>();
	private final Map<String, ListenerList<Consumer<Iterable<SubDeviceId>>>> afterParamChangeListeners = new ConcurrentHashMap<>();

	// While paused, the ids whose listeners should have run are kept and run once on resume
	private int pauseCount = 0;
	/**
	 * Also serves as the lock guarding pauseCount; the LinkedHashSet keeps first-fire order and
	 * collapses repeated fires of one id into a single replay.
	 */
	private final Set<SubDeviceId> pausedIds = new LinkedHashSet<>();

	private RunnableList getSubDeviceList(SubDeviceId id) {
		return subDeviceListeners.computeIfAbsent(id, k -> new RunnableList());
	}

	public void addSubDeviceListener(SubDeviceId id, Runnable r) {
		// Null ids are ignored rather than used as keys, which ConcurrentHashMap would reject.
		if(id != null) {
			getSubDeviceList(id).add(r);
		}
	}

	public void addSubDeviceListener(SubDeviceId id, ListenerList.ListenerReference<Runnable> r) {
		if(id != null) {
			getSubDeviceList(id).add(r);
		}
	}

	public void removeSubDeviceListener(SubDeviceId id, Runnable r) {
		RunnableList list = id == null ? null : subDeviceListeners.get(id);
		if(list != null) {
			list.remove(r);
		}
	}

	public void runSubDeviceListeners(SubDeviceId id) {
		// The pause check holds the lock but the listeners run outside it, so a listener may fire
		// or pause again without waiting on this lock.
		synchronized (pausedIds) {
			if(pauseCount > 0) {
				// A null id is recorded as well; on resume it finds no list and does nothing.
				pausedIds.add(id);
				return;
			}
		}
		RunnableList list = id == null ? null : subDeviceListeners.get(id);
		if(list != null) {
			list.run();
		}
	}

	/**
	 * Pauses are counted: the listeners run again after as many resumes.
	 */
	public void pauseSubDeviceListeners() {
		synchronized (pausedIds) {
			pauseCount++;
		}
	}

	public void resumeSubDeviceListeners() {
		List<SubDeviceId> ids;
		synchronized (pausedIds) {
			// A resume with no pause pending (count already 0) is ignored; after two pauses, the
			// first resume only lowers the count to 1 and replays nothing.
			if(pauseCount == 0 || --pauseCount > 0) {
				return;
			}
			// Ids are copied and cleared under the lock, then replayed outside it; if a new pause
			// starts in between, the replayed ids are queued again.
			ids = new ArrayList<>(pausedIds);
			pausedIds.clear();
		}
		for(SubDeviceId id : ids) {
			runSubDeviceListeners(id);
		}
	}

	public void addDeviceInitListener(String deviceName, Runnable r) {
		// A null name registers the listener for every device, the same as
		// addAnyDeviceInitListener.
		if(deviceName == null) {
			anyDeviceInitListeners.add(r);
		} else {
			deviceInitListeners.computeIfAbsent(deviceName, k -> new RunnableList()).add(r);
		}
	}

	public void removeDeviceInitListener(String deviceName, Runnable r) {
		RunnableList list = deviceName == null ? anyDeviceInitListeners : deviceInitListeners.get(deviceName);
		if(list != null) {
			list.remove(r);
		}
	}

	public void addDeviceCloseListener(String deviceName, Runnable r) {
		if(deviceName == null) {
			anyDeviceCloseListeners.add(r);
		} else {
			deviceCloseListeners.computeIfAbsent(deviceName, k -> new RunnableList()).add(r);
		}
	}

	public void addAnyDeviceInitListener(Runnable r) {
		anyDeviceInitListeners.add(r);
	}

	public void addAnyDeviceInitListener(ListenerList.ListenerReference<Runnable> r) {
		anyDeviceInitListeners.add(r);
	}

	public void addAnyDeviceCloseListener(Runnable r) {
		anyDeviceCloseListeners.add(r);
	}

	public void addAnyDeviceCloseListener(ListenerList.ListenerReference<Runnable> r) {
		anyDeviceCloseListeners.add(r);
	}

	/**
	 * The any-device listeners run first (they rebuild the device map), then those of each name.
	 */
	public void runDeviceInitListeners(Collection<String> deviceNames) {
		runDeviceListeners(anyDeviceInitListeners, deviceInitListeners, deviceNames);
	}

	public void runDeviceInitListeners(String deviceName) {
		runDeviceInitListeners(List.of(deviceName));
	}

	public void runDeviceCloseListeners(Collection<String> deviceNames) {
		runDeviceListeners(anyDeviceCloseListeners, deviceCloseListeners, deviceNames);
	}

	private static void runDeviceListeners(RunnableList any, Map<String, RunnableList> byName, Collection<String> deviceNames) {
		// The any-device listeners run once per call, not once per name, while a name-specific
		// list runs once for each occurrence of its name in the collection.
		any.run();
		for(String name : deviceNames) {
			// Null names are skipped because the map cannot hold them.
			RunnableList list = name == null ? null : byName.get(name);
			if(list != null) {
				list.run();
			}
		}
	}

	public void addBeforeDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> l) {
		beforeParamChangeListeners.computeIfAbsent(deviceName, k -> new ListenerList<>()).add(l);
	}

	public void removeBeforeDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> l) {
		ListenerList<Consumer<Iterable<SubDeviceId>>> list = beforeParamChangeListeners.get(deviceName);
		if(list != null) {
			list.remove(l);
		}
	}

	public void addAfterDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> l) {
		afterParamChangeListeners.computeIfAbsent(deviceName, k -> new ListenerList<>()).add(l);
	}

	public void removeAfterDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> l) {
		ListenerList<Consumer<Iterable<SubDeviceId>>> list = afterParamChangeListeners.get(deviceName);
		if(list != null) {
			list.remove(l);
		}
	}

	public void runBeforeDeviceParamChangeListeners(Iterable<SubDeviceId> ids) {
		runParamChangeListeners(beforeParamChangeListeners, ids);
	}

	public void runAfterDeviceParamChangeListeners(Iterable<SubDeviceId> ids) {
		runParamChangeListeners(afterParamChangeListeners, ids);
	}

	/**
	 * Each device's listeners get only the changed ids of that device.
	 */
	private static void runParamChangeListeners(Map<String, ListenerList<Consumer<Iterable<SubDeviceId>>>> listeners, Iterable<SubDeviceId> ids) {
		// Groups the ids by device in first-seen device order; ids without a device are dropped.
		Map<String, List<SubDeviceId>> idsByDevice = new LinkedHashMap<>();
		for(SubDeviceId id : ids) {
			if(id.getDeviceId() != null) {
				// Example: ids A.x, B.y and A.z give A -> [A.x, A.z], then B -> [B.y], and each
				// device's listeners are called once with that device's list.
				idsByDevice.computeIfAbsent(id.getDeviceId(), k -> new ArrayList<>()).add(id);
			}
		}
		for(Map.Entry<String, List<SubDeviceId>> entry : idsByDevice.entrySet()) {
			ListenerList<Consumer<Iterable<SubDeviceId>>> list = listeners.get(entry.getKey());
			if(list != null) {
				// Every listener of one device receives the same list instance.
				list.forEach(l -> l.accept(entry.getValue()));
			}
		}
	}
}
