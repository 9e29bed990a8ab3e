/*
 * Produces retry delays that grow by a multiplier up to a cap, and stops retries after too much
 * time has passed. Each retry calls incrementBackOff and then reads getNextDelay; a delay of -1
 * means the caller should give up. reset restarts the interval, the clock and the attempt count.
 * All state lives in plain fields, so one instance tracks one retry sequence.
 */
package app.network.backoff;

import com.evdedex.infra.network.BackOff;

public class ExponentialBackOff implements BackOff {
    public final int initialInterval;
    public final double multiplier;
    public final int maxInterval;
    public final int maxElapsedTime;
    public long nextDelay;
    public final double randomizationFactor;
    public int currentInterval;
    public int attempts;
    public long startTime;

    public ExponentialBackOff(Builder builder) {
        this.initialInterval = builder.initialInterval;
        this.randomizationFactor = builder.randomizationFactor;
        this.multiplier = builder.multiplier;
        this.maxInterval = builder.maxInterval;
        this.maxElapsedTime = builder.maxElapsedTime;
        this.attempts = 0;
        reset();
    }

    public void incrementBackOff() {
        // Once the time since construction or the last reset passes maxElapsedTime, every call
        // returns -1 until reset is called.
        if (elapsedMillis() > maxElapsedTime) {
            this.attempts = 0;
            this.nextDelay = -1L;
        } else if (this.maxInterval <= (this.nextDelay = randomizedInterval(this.randomizationFactor, Math.random(), this.currentInterval))) {
            this.attempts = 0;
            this.nextDelay = -1L;
        } else {
            this.attempts++;
            increaseInterval();
        }
    }

    public final long elapsedMillis() {
        // nanoTime is monotonic, so wall-clock changes do not affect the elapsed check; dividing
        // by 1000000 converts it to milliseconds.
        return (System.nanoTime() - this.startTime) / 1000000;
    }

    public long getNextDelay() {
        return nextDelay;
    }

    // Picks a random value around the interval
    public final long randomizedInterval(double factor, double random, int interval) {
        // Truncates a value in [interval - delta, interval + delta + 1). For example, factor 0.5,
        // random 0.5 and interval 10 give 10.5, which becomes 10.
        double delta = factor * interval;
        // With factor 0 the range width is 1 and random is below 1, so the result is exactly the
        // interval.
        return (int) ((random * ((interval + delta) - (interval - delta) + 1.0)) + (interval - delta));
    }

    public int getAttempts() {
        return this.attempts;
    }

    public final void increaseInterval() {
        int current = this.currentInterval;
        int max = this.maxInterval;
        double limit = max;
        double factor = this.multiplier;
        // Comparing against limit / factor before multiplying keeps the product from passing
        // maxInterval: 43222 >= 60000 / 1.5 = 40000, so the interval jumps straight to 60000.
        if (current >= limit / factor) {
            this.currentInterval = max;
        } else {
            this.currentInterval = (int) (current * factor);
        }
    }

    public void reset() {
        this.currentInterval = this.initialInterval;
        this.startTime = System.nanoTime();
        this.attempts = 0;
        // A nextDelay of 0 before the first increment lets a caller retry immediately.
        this.nextDelay = 0L;
    }

    public static class Builder {
        public int initialInterval = 500;
        public double randomizationFactor = 0.0; // 0%
        public double multiplier = 1.5;
        public int maxInterval = 60000;
        public int maxElapsedTime = 900000; // 15 min

        public ExponentialBackOff build() {
            return new ExponentialBackOff(this);
        }

        public Builder setInitialInterval(int value) {
            this.initialInterval = value;
            return this;
        }

        public Builder setMaxElapsedTime(int value) {
            this.maxElapsedTime = value;
            return this;
        }

        public Builder setMaxInterval(int value) {
            this.maxInterval = value;
            return this;
        }

        public Builder setMultiplier(double value) {
            this.multiplier = value;
            return this;
        }
    }
}
