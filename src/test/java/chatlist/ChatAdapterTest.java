package chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.chat.agentview.ConversationSeparatorViewHolder;
import app.chat.agentview.StructuredContentViewHolder;
import app.chat.agentview.TextMessageViewHolder;

import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ConversationItem;

import crypto.EncryptionVersion;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.core.InfraManager;

/**
 * The conversation's rows: a day's messages follow its date header; the consumer's message on its
 * way shows its state only after two seconds (a quick send never flashes "Sending"); a failed one
 * shows its state and the resend icon at once; structured content that cannot be shown says so.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    static TextMessageViewHolder row(ChatMessage.MessageState state) {
        return (TextMessageViewHolder) row(ChatMessage.ContentType.CONSUMER, "Hi", state);
    }

    static RecyclerView.ViewHolder row(ChatMessage.ContentType type, String text, ChatMessage.MessageState state) {
        ChatAdapter adapter = new ChatAdapter();
        ArrayList<ConversationItem> items = new ArrayList<>();
        items.add(new ConversationItem(new ChatMessage("me", text, 1L, "d1", "e1",
                type, state, EncryptionVersion.NONE), null, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.show(items);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the day's date header first", list.findViewHolderForAdapterPosition(0) instanceof ConversationSeparatorViewHolder);
        return list.findViewHolderForAdapterPosition(1);
    }

    @Test
    public void consumerRowShowsItsStateAfterTwoSecondsOrAtOnceOnError() {
        InfraManager.instance.appContext = ApplicationProvider.getApplicationContext();
        TextMessageViewHolder pending = row(ChatMessage.MessageState.PENDING);
        assertEquals(View.GONE, pending.stateText.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, pending.stateText.getVisibility());
        assertEquals("Sending", pending.stateText.getText().toString());

        TextMessageViewHolder failed = row(ChatMessage.MessageState.ERROR);
        assertEquals(View.VISIBLE, failed.stateText.getVisibility());
        assertEquals(View.VISIBLE, failed.errorIcon.getVisibility());
    }

    /** Structured content that is not JSON, or of a type that cannot be shown, shows that it cannot be displayed. */
    @Test
    public void structuredContentThatCannotBeShownSaysSo() {
        InfraManager.instance.appContext = ApplicationProvider.getApplicationContext();
        for (String content : new String[] {"{\"type\":\"vertical\",\"elements\":[", "{\"type\":\"hologram\"}"}) {
            StructuredContentViewHolder row = (StructuredContentViewHolder) row(ChatMessage.ContentType.AGENT_STRUCTURED_CONTENT,
                    content, ChatMessage.MessageState.RECEIVED);
            assertEquals(1, row.container.getChildCount());
            assertEquals("This content cannot be displayed", ((TextView) row.container.getChildAt(0)).getText().toString());
        }
    }
}
