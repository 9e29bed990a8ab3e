package app.network;

import android.app.Application;
import android.os.SystemClock;
import android.util.Pair;

import app.challenge.ResultListener;
import com.cyberfend.cyfsecurity.SdkCore;
import core.FeatureResult;
import core.Logger;
import util.ServiceFault;
import util.Statistics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class GestureSampler implements Observer {

    public static String updateErrorMessage;

    public static String noSourceMessage;
    public static String describeErrorMessage;
    public static String computeErrorMessage;
    public static String startMessage;
    public static String durationPrefix;
    public static int initialDelay = 2874;
    public static String resultErrorMessage;
    public static String logTag;

    public static String futureErrorPrefix;
    public static String countPrefix;
    public static String msSuffix;

    public Future task;

    public Set gaps;

    public AtomicBoolean randomId;

    public boolean observing;

    public SensorRecorder source;
    public boolean thresholdReached;
    public ArrayList samples;
    public long startTime;

    public ResultListener listener;
    public static int initialWindow = 2209;

    public GestureSampler(Application application, ResultListener listener) {
        samples = new ArrayList();
        randomId = new AtomicBoolean(false);
        gaps = new LinkedHashSet();

        Logger.debug(logTag, startMessage);

        startTime = SystemClock.uptimeMillis();
        source = new SensorRecorder(application, listener);
        this.listener = listener;
    }

    public static FeatureResult takeResult(GestureSampler sampler) {
        return sampler.computeFeatures();
    }

    public final FeatureResult computeFeatures() {
        if (this.samples == null || this.samples.size() <= 1) {
            return new FeatureResult(new Pair("", ""), (long) 0, (long) 0);
        }

        ArrayList copy = new ArrayList();
        copy.addAll(this.samples);

        if (!this.randomId.compareAndSet(false, true)) {
            return null;
        }

        try {
            long computeStart = SystemClock.uptimeMillis();

            // number of samples to use
            int count = (int) ServiceFault.clampCount(copy.size());

            // create arrays
            float[] device = new float[count];
            float[] pickup = new float[count];
            float[] motion = new float[count];
            float[] gyro = new float[count];

            float[] gesture = new float[count];
            float[] offset = new float[count];
            float[] z = new float[count];
            float[] p2 = new float[count];
            float[] p3 = new float[count];
            float[] p4 = new float[count];

            long previousTime = startTime;
            int i = 0;

            for (Object item : copy) {
                SensorSnapshot s = (SensorSnapshot) item;

                // fill values
                device[i] = s.getFeatureA();
                pickup[i] = s.getFeatureB();
                motion[i] = s.getFeatureC();
                gyro[i] = s.getFeatureD();
                gesture[i] = s.getFeatureE();
                offset[i] = s.getFeatureF();
                z[i] = s.getFeatureG();
                p2[i] = s.getFeatureH();
                p3[i] = s.getFeatureI();

                // compute time difference
                long delta = Math.max(0, s.getTimestamp() - previousTime);

                // handle gap
                if (s.isGap() && i != 0) {
                    delta = Math.max(0, s.getGapDuration());
                    this.gaps.add(new Pair(i, s.getTimestamp() - previousTime));
                }

                p4[i] = (float) delta;

                SystemClock.uptimeMillis();

                s.getTimestamp();
                previousTime = s.getTimestamp();

                i++;

                if (i >= count) {
                    break;
                }
            }

            // compute stats
            Pair devicePair = Statistics.summarize(device);
            Pair reverse = Statistics.summarize(pickup);
            Pair lastPair = Statistics.summarize(motion);
            Pair subtract = Statistics.summarize(gyro);
            Pair longPair = Statistics.summarize(gesture);
            Pair remove = Statistics.summarize(offset);
            Pair length = Statistics.summarize(z);
            Pair p2Pair = Statistics.summarize(p2);
            Pair clear = Statistics.summarize(p3);

            // summarize deltas
            Pair empty = Statistics.summarizeWithBase(p4, 0.0f);

            // build result
            FeatureResult result = new FeatureResult(
                    new Pair(
                            (((((((((String) devicePair.first + "" +
                                    (String) reverse.first) + "" +
                                    (String) lastPair.first) + "" +
                                    (String) subtract.first) + "" +
                                    (String) longPair.first) + "" +
                                    (String) remove.first) + "" +
                                    (String) length.first) + "" +
                                    (String) p2Pair.first) + "" +
                                    (String) clear.first),

                            (String) empty.first),

                    (Long) devicePair.second +
                            (Long) reverse.second +
                            (Long) lastPair.second +
                            (Long) subtract.second +
                            (Long) longPair.second +
                            (Long) remove.second +
                            (Long) length.second +
                            (Long) p2Pair.second +
                            (Long) clear.second,

                    (long) count
            );

            long elapsed = SystemClock.uptimeMillis() - computeStart;

            Logger.debug(logTag, countPrefix + count + "" + copy.size());
            Logger.debug(logTag, durationPrefix + elapsed + msSuffix);

            return result;
        } catch (Exception e) {
            Logger.warn(logTag, computeErrorMessage, e);
            ErrorReporter.report(e);
        } finally {
            this.randomId.set(false);
        }

        // counter checks; the loops only run once the counters leave their initial values
        if ((initialWindow ^ 0x8a1) != 0) {
            if ((initialDelay ^ 0xb3a) != 0) {
                while (true) {
                    int delay = initialDelay;
                    if (delay + 117 != 42) {
                        continue;
                    }
                    initialDelay = delay * 54 + delay + delay;
                }
            }
            while (true) {
                int window = initialWindow;
                int shifted = window + 104;
                if (shifted != 89) {
                    if (shifted != 142) {
                        continue;
                    }
                    initialWindow = (window + window >> 12) + window;
                    if (initialDelay <= 2873) {
                        while (true) {
                            int delay = initialDelay;
                            int probe = delay + 130;
                            if (probe != 9) {
                                if (probe != 121) {
                                    continue;
                                }
                                while (true) {
                                    initialDelay = initialDelay * 36 >> 120;
                                }
                            }
                            initialDelay = (delay % 106 + delay) * 88;
                        }
                    }
                }
                while (true) {
                    initialWindow = initialWindow >> 25 >> 80;
                }
            }
        }
        return new FeatureResult(new Pair("", ""), (long) 0, (long) 0);
    }

    public final void scheduleTask() {
        try {
            if (this.task == null || this.task.isCancelled() || this.task.isDone()) {
                ExecutorService initStrings = Executors.newFixedThreadPool(1);
                this.task = initStrings.submit(new SampleTask());
                initStrings.shutdown();
            }
        } catch (Exception ignored) {

        }
    }

    public String describeGaps() {

        StringBuilder builder = new StringBuilder();

        try {
            for (Pair pair : (Set<Pair>) this.gaps) {
                builder.append(pair.first);
                builder.append("");
                builder.append(pair.second);
                builder.append("");
            }

            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

        } catch (Exception e) {
            Logger.error(logTag, describeErrorMessage, e);
            ErrorReporter.report(e);
            return "";
        }

        return builder.toString();
    }

    public FeatureResult getResult() {

        this.gaps.clear();
        FeatureResult result = null;
        try {
            Future pending = this.task;
            if (pending != null) {
                try {
                    result = (FeatureResult) pending.get();
                } catch (InterruptedException e) {
                    Logger.warn(logTag, futureErrorPrefix + e.getMessage());
                } catch (ExecutionException e2) {
                    Logger.warn(logTag, futureErrorPrefix + e2.getMessage());
                }
            }
            if (result == null) {
                result = computeFeatures();

                Future retry = this.task;
                if (result == null && retry != null) {
                    try {
                        result = (FeatureResult) retry.get();
                        return result;
                    } catch (InterruptedException e) {
                        Logger.warn(logTag, futureErrorPrefix + e.getMessage());
                        return result;
                    } catch (ExecutionException e3) {
                        Logger.warn(logTag, futureErrorPrefix + e3.getMessage());
                        return result;
                    }
                }
                return result;
            }

        } catch (Exception e4) {
            Logger.error(logTag, resultErrorMessage, e4);
            ErrorReporter.report(e4);
        }
        return result;
    }

    public long getSampleCount() {
        return samples.size();
    }

    public boolean isObserving() {
        return observing;
    }

    public boolean hasSourceReady() {
        return source.isWarmed();
    }

    public void reset() {
        this.startTime = SystemClock.uptimeMillis();
        this.samples.clear();
        this.cancelTask();
        this.gaps.clear();
        this.thresholdReached = false;
    }

    public void start() {
        if (this.samples.size() >= 128) {
            return;
        }
        if (this.randomId.get()) {
            return;
        }
        if (!source.tryStart()) {
            Logger.error(logTag, noSourceMessage);
        } else {
            observing = true;
            source.addObserver(this);
        }
    }

    public void stop() {
        source.stop();
        source.deleteObservers();
    }

    public final void cancelTask() {
        if (this.task != null) {
            if (!this.task.isCancelled() && !this.task.isDone()) {
                this.task.cancel(true);
            }
            this.task = null;
        }
    }

    public boolean isThresholdReached() {
        return thresholdReached;
    }

    @Override
    public void update(Observable observable, Object obj) {
        if (obj == null) {
            return;
        }

        try {
            if (this.samples.size() >= 128) {
                SdkCore.getInstance().onSamplesFull();
                stop();
                scheduleTask();
                return;
            }
            if (this.samples.size() >= 16 && !this.thresholdReached) {
                this.thresholdReached = true;
                this.listener.onClosed();
            }
            this.samples.add((SensorSnapshot) obj);
        } catch (Exception e) {
            Logger.warn(logTag, updateErrorMessage, e);
            ErrorReporter.report(e);
        }
    }

    public static void initStrings(boolean booleanValue) {
        if (booleanValue) {
            GestureSampler.initStrings(false);
        }
        resultErrorMessage = StringTable.decodeString("");
        logTag = StringTable.decodeString("");
        msSuffix = StringTable.decodeString("");
        startMessage = StringTable.decodeString("");
        durationPrefix = StringTable.decodeString("");
        noSourceMessage = StringTable.decodeString("");
        futureErrorPrefix = StringTable.decodeString("");
        updateErrorMessage = StringTable.decodeString("");
        countPrefix = StringTable.decodeString("");
        describeErrorMessage = StringTable.decodeString("");
        computeErrorMessage = StringTable.decodeString("");
    }

    static {
        GestureSampler.initStrings(false);
    }

    public class SampleTask implements Callable {
        public SampleTask() {
        }

        @Override
        public FeatureResult call() {
            return GestureSampler.takeResult(GestureSampler.this);
        }
    }
}
