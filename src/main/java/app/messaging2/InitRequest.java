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
    // With no InitParams the first two base arguments are null, and the SDK version goes in the
    // third slot, not the first as in the constructor above.
    super(null, null, sdkVersion, connectionFilter);
    this.callback = callback;
  }

  public InitEvdeDexCallBack getCallback() {
    return callback;
  }
}
