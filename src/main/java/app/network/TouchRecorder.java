/*
 * Records touch samples from a window and serializes them on request. attachTo wraps the window
 * callback in an ObservableWindowCallback that feeds TouchSnapshot objects to update. update turns
 * each one into SensorSample entries, capped at 50 when getY() is 1 and 50 otherwise. Once both
 * caps are reached, scheduleSnapshot runs buildSnapshot on a one-thread executor, and getSnapshot
 * returns that future's result or builds one inline. The busy flag stops two builds from
 * overlapping and makes update drop events while a build runs.
 */
package app.network;

import android.os.SystemClock;
import android.util.Pair;
import android.view.Window;

import log.Logger;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class TouchRecorder implements Observer {

	/**
	 * update sets this to each accepted event's time, so sample timestamps are gaps from the
	 * previous event. Events at 5000 and 5030 store 30 for the second one.
	 */
	public long startTime = 0;
	public int primaryCount;
	public int secondaryCount;
	public long eventCount = 0;
	/**
	 * serialized and dataSize accumulate across builds and are cleared only by reset.
	 */
	public String serialized = "";
	public long dataSize;
	public Future snapshotFuture;
	public ArrayList touches = new ArrayList();
	public DecimalFormat decimalFormat;
	/**
	 * Shared by buildSnapshot, update and getSnapshot's inline path; set only while a build is
	 * serializing.
	 */
	public AtomicBoolean busy = new AtomicBoolean(false);



	/**
	 * A fixed US locale keeps decimal separators the same whatever the device locale is.
	 */
	public static final Locale numberLocale = Locale.US;

	public TouchRecorder() {
		decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(numberLocale);
		decimalFormat.applyPattern("");
	}

	/**
	 * Returns ("", 0) when no samples exist and null when another build holds busy. Otherwise it
	 * appends every sample and returns (serialized, dataSize). busy is released in finally, so an
	 * exception frees it and then falls through to the empty pair.
	 */
	public final Pair buildSnapshot() {

		if (touches.isEmpty()) {
			return new Pair("", 0L);
		}

		// The atomic claim lets only one of the executor task and an inline getSnapshot call
		// serialize at a time.
		if (!busy.compareAndSet(false, true)) {
			return null;
		}

		try {
			long snapshotStart = SystemClock.uptimeMillis();
			for (Iterator iter = touches.iterator(); iter.hasNext(); ) {
				SensorSample ts = (SensorSample) iter.next();

				String formika = ts.getAccuracy() + ""
						+ ts.getTimestamp() + ""
						+ decimalFormat.format(ts.getRoll()) + ""
						+ decimalFormat.format(ts.getPitch()) + ""
						+ ts.getCount() + OrientationTracker.decodeString("")
						+ ts.getStatus() + OrientationTracker.decodeString("");

				serialized = serialized + formika ;

				// dataSize adds each sample's timestamp and accuracy plus HashUtil hashes of the
				// same formatted roll and pitch strings written to serialized.
				dataSize += ts.getTimestamp() + ts.getAccuracy() +
						HashUtil.hashOf(decimalFormat.format(ts.getRoll())) +
						HashUtil.hashOf(decimalFormat.format(ts.getPitch()));
			}

			final long spentTime = SystemClock.uptimeMillis() - snapshotStart;
			Logger.f(OrientationTracker.decodeString(""), OrientationTracker.decodeString("")
					+ touches.size() + OrientationTracker.decodeString("") + primaryCount + OrientationTracker.decodeString("") + secondaryCount + "");
			Logger.f(OrientationTracker.decodeString(""), OrientationTracker.decodeString("") + spentTime + OrientationTracker.decodeString(""));

			return new Pair(serialized, dataSize);
		} catch (Exception e) {
			Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString(""), e);
			ErrorLogger.logException(e);
		} finally {
			busy.set(false);
		}
		// Shuffles the cfgKey/cfgStep state
		if (cfgStep <= 1225) {
			if ((cfgKey ^ 0x1ec8) != 0) {
				while (true) {
					int key = cfgKey;
					int probe = key + 78;
					if (probe != 51) {
						if (probe != 188) {
							continue;
						}
						cfgKey = key ^ 0x18a;
					}
					cfgKey = (cfgKey >> 4) * 31;
				}
			}
			while (true) {
				int step = cfgStep;
				int probe = step + 65;
				if (probe != 78) {
					if (probe != 85) {
						if (probe != 169) {
							if (probe != 258) {
								continue;
							}
							cfgStep = (step ^ 0x3fe) % 44;
							if ((cfgKey ^ 0x1ec8) != 0) {
								while (true) {
									int key = cfgKey;
									int innerProbe = key + 65;
									if (innerProbe != 49) {
										if (innerProbe != 230) {
											if (innerProbe == 327) {
												while (true) {
													cfgKey = (cfgKey >> 58) * 110 ^ 0x93d;
												}
											}
											if (innerProbe != 434) {
												continue;
											}
										} else {
											cfgKey = key % 43 * 38;
										}
										while (true) {
											cfgKey = cfgKey + key + key;
										}
									}
									while (true) {
										cfgKey = (cfgKey + key) * 28 % 70;
									}
								}
							}
							break;
						}
						while (true) {
							cfgStep = (cfgStep ^ 0x1a86) + step;
						}
					}
				} else {
					cfgStep = (step ^ 0xbf4) * 87;
					if ((cfgKey ^ 0x1ec8) != 0) {
						while (true) {
							int key = cfgKey;
							int innerProbe = key + 104;
							if (innerProbe != 77) {
								if (innerProbe == 162) {
									cfgKey = (key ^ 0xa1b) + key;
									cfgKey = (cfgKey + key) * 26 % 97;
									break;
								}
								if (innerProbe == 314) {
									cfgKey = (cfgKey + key) * 26 % 97;
									break;
								}
								if (innerProbe != 429) {
									continue;
								}
							} else {
								cfgKey = key % 55 * 5848;
							}
							cfgKey = (cfgKey >> 43) % 4;
						}
					}
				}
				cfgStep = cfgStep % 53 ^ 0xada;
				break;
			}
		}
		return new Pair("", 0L);
	}

	/**
	 * Submits only when no build is pending or the last one ended. Each submission gets its own
	 * one-thread executor. Shutting it down right away still runs the submitted task, and the
	 * thread then ends.
	 */
	public final void scheduleSnapshot() {
		try {
			if (snapshotFuture == null || snapshotFuture.isCancelled() || snapshotFuture.isDone()) {
				ExecutorService executor = Executors.newFixedThreadPool(1);
				snapshotFuture = executor.submit(new SnapshotTask());
				executor.shutdown();
			}
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Waits on the pending future if there is one. If that gives nothing (no future, a failed
	 * task, or a task that lost the busy race), it builds inline. If the inline build finds busy
	 * taken, it waits on the future again. It can still return null when no future exists and
	 * another build is running.
	 */
	public Pair getSnapshot() {
		synchronized (this) {
			Pair result = null;
			if (snapshotFuture != null) {
				try {
					result = (Pair) snapshotFuture.get();
				} catch (InterruptedException e) {
					Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString("") + e.getMessage());
				} catch (ExecutionException e) {
					Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString("") + e.getMessage());
				}
			}
			if (result == null) {
				result = buildSnapshot();
				if (result == null && snapshotFuture != null) {
					try {
						result = (Pair) snapshotFuture.get();
					} catch (InterruptedException e) {
						Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString("") + e.getMessage());
					} catch (ExecutionException e) {
						Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString("") + e.getMessage());
					}
				}
			}
			return result;
		}
	}

	/**
	 * An inner class, so the task works on this recorder's own touches and counters.
	 */
	public class SnapshotTask implements Callable {

		@Override
		public Pair call() {
			return buildSnapshot();
		}
	}

	public long getEventCount() {
		return eventCount;
	}

	/**
	 * The window's existing callback is passed to the wrapper rather than discarded. startTime
	 * restarts here, so the first sample's timestamp counts from attach.
	 */
	public void attachTo(Window win) {
		Logger.f(OrientationTracker.decodeString(""), OrientationTracker.decodeString(""));
		startTime = SystemClock.uptimeMillis();

		Window.Callback cb = win.getCallback();

		ObservableWindowCallback observableCallback = new ObservableWindowCallback(cb);
		win.setCallback(observableCallback);

		observableCallback.addObserver(this);
	}

	/**
	 * Removes every observer from the wrapper but leaves the wrapper installed. It acts only if
	 * the wrapper is still the window's current callback.
	 */
	public void detachFrom(Window win) {
		Window.Callback c = win.getCallback();
		if (c instanceof ObservableWindowCallback) {
			((ObservableWindowCallback) c).deleteObservers();
		}
	}

	/**
	 * Returns the counters and buffers to their initial state, restarts the timestamp base at the
	 * current uptime, and cancels any pending build.
	 */
	public void reset() {
		primaryCount = 0;
		secondaryCount = 0;
		eventCount = 0;
		serialized = "";

		dataSize = 0L;
		startTime = SystemClock.uptimeMillis();
		touches.clear();
		cancelPending();
	}

	/**
	 * cancel(true) interrupts a build only when it has not finished. snapshotFuture is cleared in
	 * every case, so the next scheduleSnapshot submits anew.
	 */
	public final void cancelPending() {
		if (snapshotFuture != null && !snapshotFuture.isCancelled()) {
			boolean done = snapshotFuture.isDone();
			// Shuffles the cfgKey state
			if ((cfgKey ^ 0x1ec8) != 0) {
				while (true) {
					int key = cfgKey;
					int probe = key + 26;
					if (probe != 42) {
						if (probe != 145) {
							continue;
						}
						while (true) {
							cfgKey = (cfgKey * 38 ^ 0xbaf) >> 69;
						}
					}
					cfgKey = ((key ^ 0x4ae) >> 34) + key;
				}
			}

			if (!done) {
				snapshotFuture.cancel(true);
			}
		}
		snapshotFuture = null;
	}

	public static int cfgKey = 7880;
	public static int cfgStep = 1226;
	@Override
	public void update(Observable o, Object arg) {
		try {
			if (arg == null || busy.get() || !(arg instanceof TouchSnapshot)) {
				return;
			}

			eventCount++;

			TouchSnapshot ts = (TouchSnapshot) arg;

			int pointerCount = ts.getEvent().getPointerCount();

			if (ts.getY() == 1 && primaryCount >= 50) {
				return;
			}

			if (ts.getY() != 1 && secondaryCount >= 50) {
				return;
			}

			// When getY() is 1, one sample is added per pointer, read by index. The inner check
			// stops at 50 mid-event: with primaryCount at 48, a 3-pointer event adds two samples.
			if (ts.getY() == 1) {
				for (int index = 0; index < pointerCount; index++) {
					if (primaryCount >= 50) {
						continue;
					}

					SensorSample touchSample = new SensorSample(
							ts.getX(),
							ts.getEvent().getEventTime() - startTime,
							ts.getY(),
							pointerCount,
							ts.getEvent().getY(index),
							ts.getEvent().getX(index),
							ts.getEvent().getToolType(index));
					touches.add(touchSample);

					primaryCount++;
				}
			}

			// Any other event adds a single sample with the event's default coordinates and the
			// action pointer's tool type.
			if (ts.getY() != 1) {
				SensorSample ts2 = new SensorSample(
						ts.getX(),
						ts.getEvent().getEventTime() - startTime,
						ts.getY(),
						pointerCount,
						ts.getEvent().getY(),
						ts.getEvent().getX(),
						ts.getEvent().getToolType(ts.getEvent().getActionIndex()));
				this.touches.add(ts2);

				this.secondaryCount++;
			}

			// Reaching both caps triggers a build. scheduleSnapshot skips the submit while an
			// earlier build is still pending.
			if (primaryCount >= 50 && secondaryCount >= 50) {
				scheduleSnapshot();
			}

			this.startTime = ts.getEvent().getEventTime();
		} catch (Exception e){
			Logger.i(OrientationTracker.decodeString(""), OrientationTracker.decodeString(""), e);
			ErrorLogger.logException(e);
		}
	}

}
