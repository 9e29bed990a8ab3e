package chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import app.chat.agentview.ConversationSeparatorViewHolder;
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
 * shows its state and the resend icon at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    static TextMessageViewHolder row(ChatMessage.MessageState state) {
        ChatAdapter adapter = new ChatAdapter();
        ArrayList<ConversationItem> items = new ArrayList<>();
        items.add(new ConversationItem(new ChatMessage("me", "Hi", 1L, "d1", "e1",
                ChatMessage.ContentType.CONSUMER, state, EncryptionVersion.NONE), null, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        adapter.show(items);
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the day's date header first", list.findViewHolderForAdapterPosition(0) instanceof ConversationSeparatorViewHolder);
        return (TextMessageViewHolder) list.findViewHolderForAdapterPosition(1);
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
}
