/*
 * Sends Volley requests through one request queue per host, and each queue's HTTP stack uses the
 * SSL socket factory that TrustKit returns for that host. getInstance creates the shared instance
 * on its first call and afterwards returns it unchanged, ignoring any later context. addRequest
 * parses the request URL, creates and starts a queue through createRequestQueue when the host has
 * none yet, and enqueues the request there.
 */
package app.network3;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import com.datatheorem.android.trustkit.TrustKit;

public class VolleyRequestManager {

    public static VolleyRequestManager instance;

    public Context context;

    public RequestQueue queue;

    public XmlAdapter xmlAdapter;

    /**
     * Entries are never removed, so one queue per distinct host lasts as long as the manager does.
     */
    private final Map<String, RequestQueue> queuesByHost = new HashMap<>();

    public VolleyRequestManager(Context context) {
        this.context = context;
        this.xmlAdapter = new XmlAdapter(context);
    }

    public static VolleyRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyRequestManager(context);
        }
        return instance;
    }

    public Request addRequest(Request request) {
        Request req = null;
        try {
            URL url = new URL(request.getUrl());
            String host = url.getHost();
            // The socket factory is chosen per host, so requests to different hosts can get
            // different TLS settings.
            // One started queue is kept per host and reused for later requests to that host.
            RequestQueue queue = queuesByHost.get(host);
            if (queue == null) {
                SSLSocketFactory stack = TrustKit.getInstance().getSSLSocketFactory(host);
                queue = createRequestQueue(stack);
                queuesByHost.put(host, queue);
            }
            // Volley's add returns the same request object that was queued.
            req = queue.add(request);
        } catch (MalformedURLException e) {
            // A URL that cannot be parsed is only logged: the request is not queued and null is
            // returned.
            Log.d("Volley", "Unable to create connection using gallalio");
        }
        return req;
    }

    public XmlAdapter getXmlAdapter() {
        return xmlAdapter;
    }

    public RequestQueue createRequestQueue(SSLSocketFactory sslSocketFactory) {
        // A null URL rewriter leaves URLs unchanged. The queue field is overwritten on every call,
        // so it holds the most recently created queue, not any particular host's.
        queue = Volley.newRequestQueue(context, new HurlStack(null, sslSocketFactory));
        Log.d("Volley ", "Created stack with Gallalio SSL socket factory");
        queue.start();
        return queue;
    }

}
