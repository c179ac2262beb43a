/*
 * Periodically refreshes a fixed list of devices on one background thread, each device at its own
 * delay. start() launches doLoop(), which keeps entries in a queue ordered by their next due time,
 * updates the ones that are due, then waits on lock until the next one is due. pause() and
 * resume() nest through a counter, and the first pass after the last resume waits
 * AFTER_PAUSE_DELAY ms. stop() clears the running flag, wakes the loop and joins the thread.
 */
package basicElement.device;

import com.inscoper.config.iis.display.DeviceToUpdate;

import java.util.List;
import java.util.PriorityQueue;

public class AutoUpdateDeviceService {
	private final static int AFTER_PAUSE_DELAY = 2000;
	/**
	 * Pairs a device entry with its next due time, counted in ms from the start of the loop rather
	 * than by the wall clock.
	 */
	private static final class DeviceToUpdateAndNextTimestamp {
		private DeviceToUpdate deviceToUpdate;
		private long nextTimeStamp;
		
		public DeviceToUpdateAndNextTimestamp(DeviceToUpdate deviceToUpdate) {
			this.deviceToUpdate = deviceToUpdate;
		}
		
		private void update() {
			Device device = AllDevices.getDevice(deviceToUpdate.getSubDeviceId());
			// A missing device, or one whose manager is still setting it, is skipped this round
			// but is still rescheduled below.
			if(device != null && (device.getDeviceManager() == null || ! device.getDeviceManager().isSetInProgress(device))) {
				try {
					device.updateValue(null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nextTimeStamp += deviceToUpdate.getDeviceUpdateDelay();
		}
	}
	private List<DeviceToUpdate> deviceToUpdate;
	
	private final Object lock = new Object();
	private int autoUpdatePauseCount = 0;
	private boolean afterPauseDelayConsumed = true;
	private boolean autoUpdateThreadRunning;
	private Thread autoUpdateThread;
	
	public AutoUpdateDeviceService(List<DeviceToUpdate> deviceToUpdate) {
		this.deviceToUpdate = deviceToUpdate;
	}
	
	public void start() {
		if(!autoUpdateThreadRunning && (autoUpdateThread == null || !autoUpdateThread.isAlive())) {
			// Set before the thread starts, so a stop() that follows at once is not undone.
			autoUpdateThreadRunning = true;
			autoUpdateThread = new Thread(()->doLoop(), "Device updater");
			autoUpdateThread.start();
		} 
	}
	
	private void doLoop() {
		PriorityQueue<DeviceToUpdateAndNextTimestamp> queue = new PriorityQueue<>( (o1, o2) -> Long.compare(o1.nextTimeStamp, o2.nextTimeStamp));
		for(DeviceToUpdate update : deviceToUpdate)
			queue.add(new DeviceToUpdateAndNextTimestamp(update));
		long nextTimestamp = 0;
		synchronized (lock) {
			while(autoUpdateThreadRunning) {
				try {
					if(!afterPauseDelayConsumed) {
						afterPauseDelayConsumed = true;
						//The delay to wait before starting again to update the devices after pause 
						lock.wait(AFTER_PAUSE_DELAY);
					}else {
						if(autoUpdatePauseCount == 0) {
							// Updates every entry due now. With delays 500 and 1200, both run at
							// 0, then the waits are 500, 500 and 200, which reaches 1200 for the
							// second device.
							while(!queue.isEmpty() && queue.peek().nextTimeStamp == nextTimestamp) {
								DeviceToUpdateAndNextTimestamp poll = queue.poll();
								poll.update();
								queue.add(poll);
							}
							long lastTimestamp = nextTimestamp;
							// With no device, the wait of 0 lasts until resume() or stop().
							nextTimestamp = queue.isEmpty() ? lastTimestamp : queue.peek().nextTimeStamp;
							lock.wait(nextTimestamp - lastTimestamp);
						}else 
							lock.wait();
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					e.printStackTrace();
				}
			}
		}
	}
	
	public void pause() {
		synchronized (lock) {
			// Pauses nest, so each call needs a matching resume() before updates restart.
			autoUpdatePauseCount++;
		}
	}
	
	public void resume() {
		synchronized (lock) {
			if(autoUpdatePauseCount > 0) {
				autoUpdatePauseCount--;
				if(autoUpdatePauseCount == 0) 
					afterPauseDelayConsumed = false;
			}
			lock.notifyAll();
		}
	}
	
	public void stop() {
		if(autoUpdateThread != null) {
			synchronized (lock) {
				autoUpdateThreadRunning = false;
				lock.notifyAll();
			}
			try {
				autoUpdateThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
	}
}
