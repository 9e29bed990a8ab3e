/*
 * Provides the messaging UI entry points by delegating to the shared SdkRegistry singleton.
 * initialize hands the InitRequest to the registry and records the brand ID only once the registry
 * calls back onInit. getFragment stores the view parameters in the SDK context before building the
 * conversation fragment. loadAgentData queries a user and publishes the result as AgentData
 * through the context's dispatcher. shutDown refuses to run while a brand is in the foreground.
 */
package app.messaging2;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import sdk.core.ForegroundRegistry;

import app.errors.ErrorCode;

import app.logging.Logger;

import com.evdedex.infra.Clearable;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.callbacks.InitEvdeDexCallBack;
import com.evdedex.infra.messaging_ui.IMessagingUi;
import com.evdedex.infra.messaging_ui.fragment.ConversationFragment;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;
import com.evdedex.messaging.model.AgentData;

import data.UserData;

import app.statemachine.core.InitCallback;

import app.statemachine.core.ShutDownConfig;

import sdk.messaging.SdkRegistry;

public class MessagingUiImpl implements IMessagingUi, Clearable {

  /** The version of the SDK's modules, sent with its requests. */
  public static final String SDK_VERSION = "5.13.0";

  /**
   * Set in onInit below, so getBrandId returns null until the registry has reported
   * initialization.
   */
  public String brandId;

  public Fragment getFragment(String accountId, LPAuthenticationParams lpAuthenticationParams, ConversationViewParams conversationViewParams) {
    // The view parameters go into the shared context before the fragment is created, so code that
    // reads them from the context sees these values.
    SdkRegistry.getInstance().getSdkContext().setConversationViewParams(conversationViewParams);
    return ConversationFragment.newInstance(accountId, lpAuthenticationParams, conversationViewParams, false);
  }

  public String getBrandId() {
    return brandId;
  }

  public void initialize(final Context context, final InitRequest initRequest) {

    Logger logger = Logger.instance;
    // All four module versions are logged as the same SDK_VERSION value.
    logger.debug("MessagingUi", "init: Infra module version = " + SDK_VERSION);
    logger.debug("MessagingUi", "init: UI module version = " + SDK_VERSION);
    logger.debug("MessagingUi", "init: Messaging module version = " + SDK_VERSION);
    logger.debug("MessagingUi", "init: MessagingUi module version = " + SDK_VERSION);

    SdkRegistry sdkManager = SdkRegistry.getInstance();
    sdkManager.init(context, initRequest, new InitCallback() {
      @Override
      public InitEvdeDexCallBack getInitCallback() {
        // Passes the registry the caller's callback, which travels inside the request.
        return initRequest.getCallback();
      }

      @Override
      public void onInit() {
        Logger.instance.debug("MessagingUi", "Initializing...");
        // The brand ID is read from the request when the registry reports init, not at call time.
        brandId = initRequest.getBrandId();
      }
    });
  }

  public boolean isInitialized() {
    return SdkRegistry.getInstance().isInitialized();
  }

  public void loadAgentData(String brandId) {
    // A null or empty brand ID causes neither a query nor a dispatch.
    if (TextUtils.isEmpty(brandId)) {
      return;
    }
    // The post-query callback publishes whatever the lookup returns, including null, under the
    // brand ID given here.
    SdkRegistry.getInstance()
        .getSdkContext()
        .users
        .findUser(brandId)
        .setPostQueryCallback(userData -> publishAgentData(brandId, userData))
        .execute();
  }

  public static void publishAgentData(String brandId, UserData userData) {
    // An AgentData is dispatched even when userData is null; in that case every field, brandId
    // included, keeps its default.
    AgentData agentData = new AgentData();
    if (userData != null) {
      agentData.firstName = userData.getFirstName();
      agentData.lastName = userData.getLastName();
      agentData.avatarUrl = userData.getAvatarUrl();
      agentData.employeeId = userData.getEmployeeId();
      agentData.nickName = userData.getNickname();
      agentData.brandId = brandId;
    }
    SdkRegistry.getInstance().getSdkContext().agentDataDispatcher.dispatch(agentData);
  }

  public void shutDown(ShutDownCompletionListener shutDownListener) {
    // While any brand is in the foreground, the registry is not shut down and an optional listener
    // is notified through a() instead of b().
    if(ForegroundRegistry.getInstance().hasForegroundBrand()){
      Logger.instance.error("MessagingUi", ErrorCode.ERR_0000010C, "shutDown: messaging is in the foreground. Cannot shutdown");
      if(shutDownListener != null){
        shutDownListener.a();
      }
      return;
    }

    SdkRegistry.getInstance().shutDown(new ShutDownConfig() {
      @Override
      public void shutDown(ShutDownCompletionListener shutDownCompletionListener) {
        Logger.instance.debug("MessagingUi", "Shutting down...");
        // The registry's listener is signalled before the caller's, and the caller's listener may
        // be null.
        shutDownCompletionListener.b();

        if(shutDownListener != null){
          shutDownListener.b();
        }
      }
    });
  }
}
