package app.dialog;

import android.os.Handler;

import com.cyberfend.cyfsecurity.CircleProgressBar;

import app.network.ErrorLogger;

/** Steps the progress bar and schedules the next tick after 100 ms while its counter is below 9. */
public class ProgressTicker implements Runnable {
  public final CircleProgressBar progressBar;

  public ProgressTicker(CircleProgressBar bar) {
    this.progressBar = bar;
  }

  public void run() {
    try {
      // The next tick is scheduled only inside this check, 100 ms later, so the loop stops by
      // itself once the counter reaches 9.
      if (CircleProgressBar.a(progressBar) < 9) {
        CircleProgressBar.b(progressBar);
        CircleProgressBar.c(progressBar);
        progressBar.postInvalidate();
        Handler handler = CircleProgressBar.e(progressBar);
        Runnable tickRunnable = CircleProgressBar.d(progressBar);
        handler.postDelayed(tickRunnable, 100L);
      }
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
  }
}
