package app.messaging2;

import sdk.core.ValueHolder;
import sdk.core.InitParams;

import com.evdedex.infra.callbacks.InitEvdeDexCallBack;

import z9.BaseInitRequest;

public class InitRequest extends BaseInitRequest {

  public InitEvdeDexCallBack callback;

  public InitRequest(InitParams initParams, String sdkVersion, ValueHolder connectionFilter) {
    // Passes the session ID, app ID and SDK version to the base constructor.
    super(sdkVersion, initParams.getSessionId(), initParams.getAppId(), connectionFilter);
    this.callback = initParams.getCallback();
  }

  public InitRequest(InitEvdeDexCallBack callback, String sdkVersion, ValueHolder connectionFilter) {
    // With no InitParams the session ID and app ID are null, and the SDK version goes in the
    // first slot, as in the constructor above.
    super(sdkVersion, null, null, connectionFilter);
    this.callback = callback;
  }

  public InitEvdeDexCallBack getCallback() {
    return callback;
  }
}
