/*
 * Holds one emission from MotionSensorMonitor: the accelerometer-or-gravity and magnetometer
 * arrays, the send time in uptime ms, sensorMode (2 when gravity is in use, 1 otherwise), whether
 * it is the session's first snapshot, and the ms since the previous send. The scalar fields are
 * final. The arrays are not final and the getters return them without copying.
 */
package app.network;

public class SensorSnapshot {

	public float[] accelValues;
	public float[] magnetValues;
	public final long timestamp;
	public final int sensorMode;
	public final boolean firstSample;
	public final long intervalMillis;

	public SensorSnapshot(float[] accelValues, float[] magnetValues, long timestamp, int sensorMode,
						  boolean firstSample, long intervalMillis) {
		this.accelValues = accelValues;
		this.magnetValues = magnetValues;
		this.timestamp = timestamp;
		this.sensorMode = sensorMode;
		this.firstSample = firstSample;
		this.intervalMillis = intervalMillis;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getIntervalMillis() {
		return intervalMillis;
	}

	public float[] getAccelValues() {
		return accelValues;
	}

	public float[] getMagnetValues() {
		return magnetValues;
	}

	public boolean isFirstSample() {
		return firstSample;
	}
}
