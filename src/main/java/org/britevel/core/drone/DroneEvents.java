package org.britevel.core.drone;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listener list of the drone. Listeners may be added or removed from any thread, also while an
 * event is being dispatched; each event goes to the listeners present when it was fired, on the
 * firing thread.
 */
public class DroneEvents extends DroneVariable {
	private final CopyOnWriteArrayList<DroneInterfaces.OnDroneListener> listeners =
			new CopyOnWriteArrayList<DroneInterfaces.OnDroneListener>();

	public DroneEvents(Drone myDrone) {
		super(myDrone);
	}

	public void addDroneListener(DroneInterfaces.OnDroneListener listener) {
		// Adding the same listener twice still delivers each event to it once.
		listeners.addIfAbsent(listener);
	}

	public void removeDroneListener(DroneInterfaces.OnDroneListener listener) {
		listeners.remove(listener);
	}

	public void notifyDroneEvent(DroneInterfaces.DroneEventsType event) {
		// Iterates over a snapshot, so a listener may remove itself during dispatch. An exception
		// thrown by a listener stops delivery to the listeners after it.
		for (DroneInterfaces.OnDroneListener listener : listeners) {
			listener.onDroneEvent(event, myDrone);
		}
	}
}
