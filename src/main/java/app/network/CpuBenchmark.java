package app.network;

import android.os.SystemClock;

public abstract class CpuBenchmark {
    public static String errorValue;

    public static String runBenchmark() {
        try {
            long startTime;
            startTime = SystemClock.uptimeMillis();
            int score = 0;
            int result = 0;

            // integer modulo benchmark
            for (int i = 1; i < 1000000; i++) {
                if (4508713 % i * 11 % i == 0) {
                    result += 1;
                }
                if (i % 100 == 0) {
                    long want = SystemClock.uptimeMillis();
                    boolean exceed = want - startTime > 2;
                    if (exceed) {
                        break;
                    }
                }
                score++;
            }
            int v1 = score / 100;

            // benchmark for float
            startTime = SystemClock.uptimeMillis();
            score = 0;
            float start = (float) 33.34;
            float f = start;
            int result2 = 0;
            for (int i = 1; i < 1000000; i++) {
                f += i;
                if (19.239f * f / 3.56f < 10000) {
                    result2 += 1;
                }
                if (i % 100 == 0) {
                    long want = SystemClock.uptimeMillis();
                    boolean exceed = want - startTime > 2;
                    if (exceed) {
                        break;
                    }
                }
                score++;
            }
            int v2 = score / 100;

            // benchmark for double
            startTime = SystemClock.uptimeMillis();
            score = 0;
            int uptimeMillis = 0;
            for (double i = 1; i < 1000000; i++) {
                if (Math.sqrt(i) > 30) {
                    uptimeMillis += 1;
                }
                int t = (int) i;
                if (t % 100 == 0) {
                    long want = SystemClock.uptimeMillis();
                    boolean exceed = want - startTime > 2;
                    if (exceed) {
                        break;
                    }
                }
                score++;
            }
            int v3 = score / 100;

            // benchmark for arcs
            startTime = SystemClock.uptimeMillis();
            score = 0;
            int result4 = 0;
            for (int i = 1; i < 1000000; i++) {
                if (Math.acos(i / 1000000) + Math.asin(i / 1000000) + Math.atan(i / 1000000)
                        > 1.5) {
                    result4 += 1;
                }
                if (i % 100 == 0) {
                    long want = SystemClock.uptimeMillis();
                    boolean exceed = want - startTime > 2;
                    if (exceed) {
                        break;
                    }
                }
                score++;
            }
            int v4 = score / 100;

            // plain loop benchmark
            startTime = SystemClock.uptimeMillis();
            int result5 = 0;
            for (int i = 1; i < 1000000; i++) {
                long t = SystemClock.uptimeMillis();
                if (t - startTime > 2) {
                    break;
                }
                result5 += 1;
            }

            // return result
            return "" + result + "" + v1 + "" + result2 + "" + v2 + "" + uptimeMillis + "" + v3 + "" + result4 + "" + v4 + "" + result5;
        } catch (Exception e) {
            ErrorReporter.report(e);
            return errorValue;
        }
    }

    public static void initStrings(boolean booleanValue) {
        if (booleanValue) {
            CpuBenchmark.initStrings(false);
        }
        errorValue = StringTable.decodeString("");
    }

    static {
        CpuBenchmark.initStrings(false);
    }
}
