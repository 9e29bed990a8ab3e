/*
 * Publishes paired orientation readings to observers. start() registers a magnetometer plus either
 * the gravity sensor or, when gravity cannot be registered, the accelerometer, with callbacks
 * delivered on a dedicated HandlerThread. onSensorChanged keeps the latest array of each kind and,
 * once both are fresh and at least 100 ms have passed (or SessionClock.flags is 1), sends a
 * SensorSnapshot through notifyObservers. stop() unregisters what start() registered and quits the
 * thread. SessionClock.state records which sensor pair is live and is read back when each snapshot
 * is built.
 */
package app.network;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import app.challenge.ResultListener;
import log.Logger;
import status.StatusCode;

import java.util.Observable;

public class MotionSensorMonitor extends Observable implements SensorEventListener {

	public SensorManager sensorManager;
	public Sensor accelSensor, magnetSensor, gravitySensor;
	public final ResultListener eventHandler;
	public boolean accelRegistered = false;
	public boolean magnetRegistered = false;
	public boolean gravityRegistered = false;
	public HandlerThread sensorThread;
	/**
	 * accelReady and magnetReady are set when a reading of that kind arrives. Both must be true
	 * before a snapshot is sent, and both are cleared after each one, so every snapshot needs a
	 * fresh reading of each kind.
	 */
	public boolean accelReady = false;
	public boolean magnetReady = false;
	/**
	 * Set by the first event reported as SENSOR_STATUS_UNRELIABLE, so the low-accuracy message is
	 * logged once per session; stop() clears it.
	 */
	public boolean accuracyWarned = false;
	/**
	 * Uptime in ms of the last snapshot, or of start() before the first one; it drives the 100 ms
	 * throttle and the snapshot's intervalMillis.
	 */
	public long lastEmitTime = 0;
	public float[] accelValues = new float[3];
	public float[] magnetValues = new float[3];
	/**
	 * True until the first snapshot after start() is sent, and copied into that snapshot.
	 */
	public boolean firstSample = true;

	public boolean isAccuracyWarned() {
		return accuracyWarned;
	}
	/**
	 * Only looks up the SensorManager. The NullPointerException catch logs the failure and leaves
	 * sensorManager null.
	 */
	public MotionSensorMonitor(Application application, ResultListener resultListener) {
		eventHandler = resultListener;

		try {
			sensorManager = ((SensorManager) application.getApplicationContext()
					.getSystemService(sensorServiceName));
		} catch (NullPointerException npe) {
			Logger.d(logTag, msgServiceFailed, npe);
			ErrorLogger.logException(npe);
		}
	}

	/**
	 * Returns true if already running. Returns false when neither base sensor exists or the thread
	 * yields no Looper. Otherwise it returns true only if the magnetometer and one of gravity or
	 * accelerometer registered; a partial registration reports FAILURE to the listener and is
	 * undone by stop(). Being synchronized with stop() keeps the registration flags consistent.
	 */
	public synchronized boolean start() {

		if (sensorThread != null && sensorThread.isAlive()) {
			Logger.i(logTag, msgAlreadyRunning);
			return true;
		}

		// This second guard catches registrations that are still flagged while no live thread
		// exists.
		if (accelRegistered || magnetRegistered || gravityRegistered) {
			Logger.i(logTag, msgAlreadyStarted);
			return true;
		}

		accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		if (accelSensor == null && magnetSensor == null) {
			Logger.d(logTag, msgNoSensors);
			return false;
		}

		sensorThread = new HandlerThread(handlerThreadName);
		sensorThread.start();
		// getLooper() waits until the new thread has prepared its Looper, and returns null only if
		// the thread is no longer alive.
		Looper sensorLooper = sensorThread.getLooper();
		if (sensorLooper == null) {
			Logger.d(logTag, msgNoLooper);
			return false;
		}
		Handler sensorHandler = new Handler(sensorLooper);

		// Primary: accelerometer + magnetometer
		if (accelSensor != null) {
			// Passing sensorHandler makes the framework call onSensorChanged on sensorThread
			// instead of the caller's thread.
			accelRegistered = sensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_GAME, sensorHandler);
		}
		if (magnetSensor != null) {
			magnetRegistered = sensorManager.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_GAME, sensorHandler);
		}

		// Try getting the gravity sensor
		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		if (gravitySensor != null) {
			gravityRegistered = sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_GAME, sensorHandler);
		}

		// If gravity worked, replace accelerometer
		if (gravityRegistered) {
			sensorManager.unregisterListener(this, accelSensor);
			accelRegistered = false;
			SessionClock.state = 1;
		} else {
			SessionClock.state = 0;
		}

		// Resetting these here makes each session's first snapshot carry firstSample true and
		// measure its interval from start().
		firstSample = true;
		lastEmitTime = SystemClock.uptimeMillis();

		if ((accelRegistered || gravityRegistered) && magnetRegistered) {
			return true;
		} else {
			Logger.d(logTag, msgRegisterFailed);
			if (!accelRegistered) {
				Logger.d(logTag, msgAccelUnregistered);
			} else if (!gravityRegistered) {
				Logger.d(logTag, msgSensorMissing);
			}
			if (!magnetRegistered) {
				Logger.d(logTag, msgSecondarySensorMissing);
			}
			// The listener is optional; a null one just skips the failure report.
			if (eventHandler != null) {
				eventHandler.onResult(eventName, StatusCode.FAILURE);
			}
			stop();
			return false;
		}
	}

	/**
	 * Each sensor is unregistered only if its flag shows it was registered, then nulled so the
	 * next start() queries it again. quitSafely lets messages already queued on the thread finish
	 * before its looper exits.
	 */
	public synchronized void stop() {
		if (magnetRegistered && magnetSensor != null) {
			sensorManager.unregisterListener(this, magnetSensor);
			magnetRegistered = false;
			magnetSensor = null;
		}

		if (gravityRegistered && gravitySensor != null) {
			sensorManager.unregisterListener(this, gravitySensor);
			gravityRegistered = false;
			gravitySensor = null;
		}

		if (accelRegistered && accelSensor != null) {
			sensorManager.unregisterListener(this, accelSensor);
			accelRegistered = false;
			accelSensor = null;
		}

		accuracyWarned = false; // So the warning can fire again next session

		if (sensorThread != null && sensorThread.isAlive()) {
			sensorThread.quitSafely();
			sensorThread = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		try {
			// Reduce sample rate to one snapshot per 100 ms
			long now = SystemClock.uptimeMillis();

			// Every event's accuracy is checked, but the flag limits the log line to one per
			// session.
			if (!accuracyWarned && sensorEvent.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
				Logger.i(logTag, msgLowAccuracy);
				accuracyWarned = true;
			}

			// Clone values according to the sensor type
			int sensorType = sensorEvent.sensor.getType();
			// Gravity and accelerometer both feed accelValues. clone() keeps the arrays handed to
			// snapshots separate from the event's values buffer, which the framework may reuse.
			switch (sensorType) {
				case Sensor.TYPE_GRAVITY:
					accelValues = sensorEvent.values.clone();
					accelReady = true;
					break;
				case Sensor.TYPE_ACCELEROMETER:
					accelValues = sensorEvent.values.clone();
					accelReady = true;
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					magnetValues = sensorEvent.values.clone();
					magnetReady = true;
					break;
			}

			// Example: with lastEmitTime 1000, an accel event at 1040 and a magnet event at 1060
			// make both ready, but 60 < 100, so nothing is sent. A magnet event at 1105 sends a
			// snapshot with intervalMillis 105 and moves lastEmitTime to 1105. SessionClock.flags
			// == 1 skips the wait and is cleared on each send.
			if (accelReady && magnetReady && (now - lastEmitTime >= 100 || SessionClock.flags == 1)) {
				long intervalMillis = now - lastEmitTime;
				lastEmitTime = now;

				boolean usingGravity = (SessionClock.state != 0);
				SessionClock.flags = 0;
				// Without setChanged, notifyObservers does nothing. Observers run synchronously
				// here on the sensor thread.
				setChanged();
				SensorSnapshot snapshot = new SensorSnapshot(accelValues, magnetValues, lastEmitTime, usingGravity ? 2 : 1, firstSample, intervalMillis);
				notifyObservers(snapshot);

				accelReady = false;
				magnetReady = false;
				firstSample = false;
			}

		} catch (OutOfMemoryError e) {
			Logger.d(logTag, e.getMessage());
		} catch (Exception e) {
			Logger.i(logTag, msgSensorChangeError, e);
			ErrorLogger.logException(e);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor mySensor, int accuracy) {
		// Do nothing
	}

	/**
	 * Sets every message, tag and name string through OrientationTracker.decodeString. Passing
	 * true runs the body twice, once through the inner call with false.
	 */
	public static void initMessages(boolean isRecursiveCall) {
		if (isRecursiveCall) {
			initMessages(false);
		}

		msgSecondarySensorMissing = OrientationTracker.decodeString("");
		msgNoSensors = OrientationTracker.decodeString("");
		sensorServiceName = OrientationTracker.decodeString("");
		msgNoLooper = OrientationTracker.decodeString("");
		msgRegisterFailed = OrientationTracker.decodeString("");
		msgSensorChangeError = OrientationTracker.decodeString("");
		msgAlreadyStarted = OrientationTracker.decodeString("");
		logTag = OrientationTracker.decodeString("");
		msgLowAccuracy = OrientationTracker.decodeString("");
		handlerThreadName = OrientationTracker.decodeString("");
		msgServiceFailed = OrientationTracker.decodeString("");
		msgAccelUnregistered = OrientationTracker.decodeString("");
		msgAlreadyRunning = OrientationTracker.decodeString("");
		eventName = OrientationTracker.decodeString("");
		msgSensorMissing = OrientationTracker.decodeString("");
	}

	public static String handlerThreadName;
	public static String msgAccelUnregistered;
	public static String msgAlreadyRunning;
	public static String msgAlreadyStarted;
	public static String msgLowAccuracy;
	public static String msgNoLooper;
	public static String msgNoSensors;
	public static String msgRegisterFailed;
	public static String msgSecondarySensorMissing;
	public static String msgSensorChangeError;
	public static String msgSensorMissing;
	public static String msgServiceFailed;
	public static String sensorServiceName;
	public static String logTag;
	public static String eventName;

	static {
		// Runs once at class load, so the strings are set before any constructor or start() reads
		// them.
		initMessages(false);
	}
}
