package retry;

/**
 * Exponential retry delays: the first delay, multiplied after each failed attempt up to the
 * maximum delay. Once maxAttempts failed attempts are counted, getNextDelay returns -1, which ends the flow.
 */
public class RetryPolicy {
    public final int maxAttempts;
    public final long maxDelay;
    public final long initialDelay;
    public final double multiplier;
    public int retryNumber;

    public RetryPolicy(int maxAttempts, long maxDelay, long initialDelay, double multiplier) {
        this.maxAttempts = maxAttempts;
        this.maxDelay = maxDelay;
        this.initialDelay = initialDelay;
        this.multiplier = multiplier;
    }

    public int getRetryNumber() {
        return retryNumber;
    }

    public void increment() {
        retryNumber++;
    }

    public void reset() {
        retryNumber = 0;
    }

    /** 0 before any failure, the backed-off delay while retries remain, -1 once they are used up. */
    public long getNextDelay() {
        if (retryNumber == 0) {
            return 0;
        }
        if (retryNumber >= maxAttempts) {
            return -1L;
        }
        return (long) Math.min(maxDelay, initialDelay * Math.pow(multiplier, retryNumber - 1));
    }

    public static class Builder {
        public int maxAttempts;
        public long maxDelay;
        public long initialDelay;
        public double multiplier = 1.0d;

        public Builder setMaxAttempts(int maxAttempts) {
            this.maxAttempts = maxAttempts;
            return this;
        }

        public Builder setMaxDelay(long maxDelay) {
            this.maxDelay = maxDelay;
            return this;
        }

        public Builder setInitialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }

        public Builder setMultiplier(double multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(maxAttempts, maxDelay, initialDelay, multiplier);
        }
    }
}
