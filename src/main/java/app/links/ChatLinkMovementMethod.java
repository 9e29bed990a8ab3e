package app.links;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import app.actions.LinkClickListener;

/**
 * Link taps in a message bubble go to the conversation's listener when it has a click action;
 * otherwise the link opens as usual.
 */
public class ChatLinkMovementMethod extends LinkMovementMethod {
    public final LinkClickListener listener;

    public ChatLinkMovementMethod(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && listener.hasClickAction()) {
            int offset = widget.getOffsetForPosition(event.getX(), event.getY());
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                Runnable action = listener.getClickAction(null, null, links[0].getURL());
                if (action != null) {
                    action.run();
                }
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
