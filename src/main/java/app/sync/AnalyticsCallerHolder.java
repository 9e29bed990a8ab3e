/*
 * Keeps one shared AnalyticsCaller in a lazily created holder, so code can set it once and read it
 * elsewhere; getAnalyticsCaller returns null until setAnalyticsCaller has run.
 */
package app.sync;

import com.selvilor.specialtyrx.synclib.helper.AnalyticsCaller;

public class AnalyticsCallerHolder {
	public static AnalyticsCallerHolder instance;

	public AnalyticsCaller analyticsCaller;

	public static AnalyticsCallerHolder getInstance() {
		if (instance == null)
			instance = new AnalyticsCallerHolder();
		return instance;
	}

	public AnalyticsCaller getAnalyticsCaller() {
		return analyticsCaller;
	}

	public void setAnalyticsCaller(AnalyticsCaller analyticsCaller) {
		this.analyticsCaller = analyticsCaller;
	}

}
