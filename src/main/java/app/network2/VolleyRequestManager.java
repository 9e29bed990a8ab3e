/*
 * Holds one process-wide Volley request queue behind a lazily built singleton. The constructor
 * stores the context in a static field, and getRequestQueue creates and starts the queue from that
 * context on first use. addToRequestQueue tags each request before queuing it, so a group can be
 * found by tag.
 */
package app.network2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestManager {
	public static final String defaultTag = "a";
	public static Context context;
	public static VolleyRequestManager instance;
	public RequestQueue requestQueue;

	public VolleyRequestManager(Context context) {
		VolleyRequestManager.context = context;
		this.requestQueue = getRequestQueue();
	}

	/**
	 * Only the first call's context is kept, because later calls return the existing instance
	 * without constructing.
	 */
	public static synchronized VolleyRequestManager getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyRequestManager(context);
		}
		return instance;
	}

	public void addToRequestQueue(Request request, String tag) {
		// A null or empty tag falls back to defaultTag, so every queued request carries some tag.
		if (TextUtils.isEmpty(tag)) {
			request.setTag(defaultTag);
		} else {
			request.setTag(tag);
		}
		getRequestQueue().add(request);
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
			Log.d("Volley ", "Created stack with default SocketFactory");
			requestQueue.start();
		}
		return requestQueue;
	}
}
