/*
 * Fetches the account's taglet configuration and turns it into an AutoMessageConfig for the
 * callback. The response may carry a features object, a retry object, or neither; features wins
 * when both are present, and applyFeatures or applyRetry applies the chosen one. Almost every
 * outcome is reported as success, including an empty body, malformed JSON and most transport
 * errors, and the config stays at its defaults when nothing could be parsed. Only an
 * SSLPeerUnverifiedException reaches onError.
 */
package app.request2;

import android.text.TextUtils;

import app.automessage.AutoMessageConfig;
import app.http.request.GetRequest;
import app.http.request.HttpRequest;
import app.http.executor.RequestExecutor;
import app.logging.Logger;

import com.evdedex.infra.Command;
import com.evdedex.infra.ICallback;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;

public class LptagRequest implements Command {
    public ICallback<AutoMessageConfig, Exception> callback;
    public String accountId;
    public String domain;
    public List headers;

    public LptagRequest(String domain, String accountId, List headers, ICallback<AutoMessageConfig, Exception> callback) {
        this.callback = callback;
        this.accountId = accountId;
        this.domain = domain;
        this.headers = headers;
    }

    @Override
    public void execute() {
        // domain fills %1$s and accountId fills %2$s, while the v and scp query values are fixed.
        final String url = String.format("https://%1$s/lptag/api/account/%2$s/configuration/applications/taglets/?v=2.0&scp=mb", domain, accountId);

        HttpRequest getRequest = new GetRequest(url);
        getRequest.setTimeout(30 * 1000);
        getRequest.setQueryParams(headers);

        getRequest.setCallback(new ICallback<String, Exception>() {
            @Override
            public void onSuccess(String res) {

                Logger.INSTANCE.debug("LptagRequest","onSuccess: received response: " + res);

                // Created before any parsing so every success path below, including the fallbacks,
                // returns this same object.
                AutoMessageConfig config = new AutoMessageConfig();
                if (TextUtils.isEmpty(res) == false) {

                    try {
                        JSONObject lpTagJSON = new JSONObject(res);

                        // optJSONObject returns null for a missing or non-object value, so a
                        // features key holding anything but an object falls through to the retry
                        // check.
                        final JSONObject featuresObject = lpTagJSON.optJSONObject("features");
                        if (featuresObject == null) {
                            final JSONObject retryObject = lpTagJSON.optJSONObject("retry");
                            if (retryObject != null) {
                                Logger.INSTANCE.debug("LptagRequest","onSuccess: Received Retry json. Parse and return");
                                applyRetry(config, retryObject);
                            }
                            // With neither object present, the unmodified config is still reported
                            // as success.
                            getCallback().onSuccess(config);

                        } else {
                            Logger.INSTANCE.debug("LptagRequest","onSuccess: Received Features json. Parse and return");
                            applyFeatures(config, featuresObject);
                            getCallback().onSuccess(config);
                        }


                    } catch (JSONException e) {
                        // Only the JSONObject constructor can throw here, so the config is still
                        // untouched when it is returned as success.
                        Logger.INSTANCE.warningWithThrowable("LptagRequest","Error parsing LPTag data. AutoMessage is Off. Return success",e);

                        getCallback().onSuccess(config);
                    }
                }
                else {
                    Logger.INSTANCE.warning("LptagRequest","LPTag failed! lptagString is empty. AutoMessage is Off. Return success");

                    getCallback().onSuccess(config);
                }
            }

            @Override
            public void onError(Exception exception) {

                Logger.INSTANCE.warningWithThrowable("LptagRequest","LPTag failed! Received error. AutoMessage is Off. Return success", exception);
                // A peer that failed certificate verification is the only error passed through.
                // Any other exception yields a fresh default config as a success.
                if (exception instanceof SSLPeerUnverifiedException) {
                    getCallback().onError(exception);
                } else {
                    getCallback().onSuccess(new AutoMessageConfig());
                }
            }
        });
        RequestExecutor.execute(getRequest);
    }

    /**
     * A missing or non-numeric timeout or maxRetries falls back to 0, and auto messages are always
     * turned off. For {timeout:5, maxRetries:3} the config gets 5, 3 and false.
     */
    public final void applyRetry(AutoMessageConfig autoMessageConfig, JSONObject retryObject) {

        autoMessageConfig.setTimeout(retryObject.optInt("timeout", 0));
        autoMessageConfig.setMaxRetries(retryObject.optInt("maxRetries", 0));
        autoMessageConfig.setAutoMessageEnabled(false);
    }

    /**
     * The key is read as one literal name containing a dot, not as a nested path, and a missing
     * value gives false. The retry values are reset to 0 whatever the flag is.
     */
    public final void applyFeatures(AutoMessageConfig autoMessageConfig, JSONObject featuresJs) {

        autoMessageConfig.setAutoMessageEnabled(featuresJs.optBoolean("Messaging.Auto_Messages"));
        autoMessageConfig.setTimeout(0);
        autoMessageConfig.setMaxRetries(0);
    }

    private ICallback<AutoMessageConfig, Exception> getCallback() {
        return callback;
    }
}
