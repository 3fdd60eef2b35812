/*
 * Runs a periodic job that reports the client's position and polls order status through
 * RestCommandMaker. A lazily created singleton owns at most one single-thread scheduler, and
 * startTimer and stopTimer are the public entry points. Each tick reads the shared static state in
 * CurrentLocation.
 */
package com.dranodor.core.navigation;

import android.location.Location;

import com.dranodor.core.netrest.RestCommandMaker;
import com.dranodor.core.utils.Log;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TrackingTimer {
	private static final String TAG = "TIMER";
	
	private final int TRACKING_DELAY = 0;
	/**
	 * 10 * 1000 ms gives one tick every 10 seconds; with a delay of 0 the first tick runs at once.
	 */
	private final int TRACKING_INTERVAL = 10*1000;
	
	private ScheduledExecutorService scheduler = null;
	private static TrackingTimer thisPointer = null;
	
	private final Runnable timerTask = new Runnable() {
		private boolean result=false;
		
		@Override
		public void run() {
			Log.d(TAG, "TRACK timer iteration start");
			result=false;
			Location loc = CurrentLocation.getCurrentLocation();
			LatLng manualLatLng = CurrentLocation.getManualLocation();

			Log.d(TAG, "tracking...");
			// A manual coordinate takes priority for tracking; the device fix is used only when
			// manual mode is off or no point is set.
			if (manualLatLng == null) {
				Log.d(TAG, "manual location is null...");
				if (loc != null) {
					result |= RestCommandMaker.tracking(
							loc.getLatitude(),
							loc.getLongitude());
				}
			} else {
				Log.d(TAG, "manual location not null...");
				result |= RestCommandMaker.tracking(manualLatLng.latitude, manualLatLng.longitude);
			}
			
			Log.d(TAG, "la...");
			// Location adjustment always uses the device fix, even in manual mode, and
			// RestCommandMaker refuses it unless a car is assigned.
			if (loc != null) {
                result |= RestCommandMaker.locationAdjustment(loc);
			} else {
				Log.w(TAG, "curent location is null");
			}
			
			Log.d(TAG, "gtc...");
            // Sent on every tick; RestCommandMaker drops it unless an order is in progress.
            result |= RestCommandMaker.orderTracking();
			Log.d(TAG, "TRACK timer iteration finish");
		}
	};
	
	public TrackingTimer() {}
	
	private static TrackingTimer getInstance() {
		if (thisPointer == null) {
			thisPointer = new TrackingTimer();
		}
		return thisPointer;
	}
	
	private void start() {
		Log.d(TAG, "start()");
		// Prevents a second scheduler from starting, which would double the request rate.
		if (scheduler != null) {
			Log.w(TAG, "Tracking timer is already running!");
			return;
		}
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate(timerTask, TRACKING_DELAY, TRACKING_INTERVAL, TimeUnit.MILLISECONDS);
		Log.w(TAG, "Tracking timer started!");
	}
	
	private void stop() {
		Log.d(TAG, "stop()");
		// shutdown lets a running tick finish but schedules no more; clearing the field lets a
		// later start build a new executor.
		if (scheduler != null) scheduler.shutdown();
		scheduler = null;
		Log.w(TAG, "Tracking timer stopped!");
	}
	
	public static void startTimer() {
		Log.i(TAG, "Starting tracking timer...");
		getInstance().start();
	}
	
	public static void stopTimer() {
		Log.i(TAG, "Stopping tracking timer...");
		getInstance().stop();
	}
}
