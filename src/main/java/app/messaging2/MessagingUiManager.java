package app.messaging2;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evdedex.infra.Clearable;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.messaging_ui.IMessagingUi;
import com.evdedex.infra.sdkstatemachine.shutdown.ShutDownCompletionListener;

/**
 * Singleton that forwards messaging UI calls to its implementation.
 */
public class MessagingUiManager implements IMessagingUi, Clearable {

  /**
   * The check outside the lock is not paired with a volatile field.
   */
  public static MessagingUiManager instance;
  public MessagingUiImpl impl;

  /**
   * Returns an instance of MessagingUi
   *
   * @return The single instance of this class
   */
  public static MessagingUiManager getInstance() {
    if (instance == null) {
      synchronized (MessagingUiManager.class) {
        if (instance == null) {
          instance = new MessagingUiManager();
        }
      }
    }

    return instance;
  }

  /**
   * Calls impl directly, so calling it before init throws NullPointerException; loadAgentData and
   * shutDown behave the same way.
   */
  public Fragment getFragment(String accountId, LPAuthenticationParams lpAuthenticationParams, ConversationViewParams conversationViewParams) {
    return impl.getFragment(accountId, lpAuthenticationParams, conversationViewParams);
  }

  public MessagingUiImpl getImpl() {
    return impl;
  }

  /**
   * Synchronized so that concurrent init calls create only one impl.
   */
  public synchronized void init(Context context, InitRequest initRequest) {
    ensureImpl();
    impl.initialize(context, initRequest);
  }

  public final void ensureImpl() {
    if (impl == null) {
      impl = new MessagingUiImpl();
    }
  }

  /**
   * @return true if MessagingUI is initialized.
   */
  public boolean isInitialized() {
    // Null-checks impl, so it is safe to call before init.
    return impl != null && impl.isInitialized();
  }

  /**
   * Send request to load agent data.
   *
   * @param brandId - Brand ID
   */
  public void loadAgentData(String brandId) {
    impl.loadAgentData(brandId);
  }

  public void shutDown(ShutDownCompletionListener shutDownCompletionListener) {
    impl.shutDown(shutDownCompletionListener);
  }

}
