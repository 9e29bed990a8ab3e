package app.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.chat.base.BaseMessageViewHolder;
import app.chat.state.ViewHolderState;

/**
 * The conversation's links when the host sets no actions of its own: a tapped link opens in the
 * device's browser; taps and long presses on a bubble do nothing more.
 */
public class BrowserLinkClickListener implements LinkClickListener, LinkClickListener.Navigator {
    public final Context context;

    public BrowserLinkClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onLongPress(ViewHolderState message, BaseMessageViewHolder holder, String url) {
        return false;
    }

    @Override
    public boolean hasClickAction() {
        return false;
    }

    @Override
    public Runnable getClickAction(ViewHolderState message, BaseMessageViewHolder holder, String url) {
        return null;
    }

    @Override
    public Navigator getNavigator() {
        return this;
    }

    @Override
    public void openUrl(String url, boolean inApp, String conversationId) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
