package chatlist;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.actions.BrowserLinkClickListener;
import app.chat.agentview.AgentBubbleViewHolder;
import app.chat.agentview.AgentUrlViewHolder;
import app.chat.agentview.BrandBubbleViewHolder;
import app.chat.agentview.ConsumerFileViewHolder;
import app.chat.agentview.ConversationSeparatorViewHolder;
import app.chat.agentview.LoadMoreViewHolder;
import app.chat.agentview.StructuredContentViewHolder;
import app.chat.agentview.MarkdownViewHolder;
import app.chat.agentview.SystemBubbleViewHolder;
import app.chat.agentview.TextMessageViewHolder;
import app.chat.agentview.TypingIndicatorViewHolder;
import app.chat.agentview.UnreadIndicatorViewHolder;
import app.chat.base.BaseMessageViewHolder;
import app.chat.base.BaseSimpleViewHolder;
import app.chat.state.ViewHolderState;

import com.evdedex.lp_structured_content.ui.QRActionClickListener;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ChatMessage.ContentType;
import com.evdedex.infra.messaging_ui.uicomponents.list.header.DateHeaderHelper;
import com.evdedex.messaging.model.ConversationItem;
import com.selvilor.specialtyrx.R;
import com.evdedex.infra.messaging_ui.fragment.FullImageFragment;
import com.evdedex.messaging.background.BackgroundActionsService;

import android.content.Intent;
import android.text.TextUtils;
import androidx.fragment.app.FragmentManager;
import data.FileItem;
import filesharing.FileSharingType;
import java.io.File;
import sdk.SdkContext;
import sdk.messaging.SdkRegistry;

import java.util.ArrayList;
import java.util.Date;

/**
 * The conversation's list: each message in the row of its kind (the consumer's with its delivery
 * state, the agent's with the avatar, the agent's structured content drawn with its tappable elements, the brand's with its logo, system messages, date headers, the unread indicator and the
 * load-more row).
 */
public class ChatAdapter extends RecyclerView.Adapter<BaseSimpleViewHolder> {
    public ArrayList<ConversationItem> items = new ArrayList<>();
    public DateHeaderHelper dateHeaders;
    public String brandId;
    /** Runs the click actions of structured content's elements. */
    public QRActionClickListener actionListener;
    /** The agent is typing: a typing row follows the messages. */
    public boolean agentTyping;
    public static final int TYPING_ROW = ContentType.values().length;

    public void showAgentTyping(boolean typing) {
        agentTyping = typing;
        notifyDataSetChanged();
    }

    /** Shows the messages with a date header before each day's first message. */
    public void show(ArrayList<ConversationItem> items) {
        if (dateHeaders != null) {
            dateHeaders.clearHeaders();
            dateHeaders.updateHeaders(items, new DateHeaderHelper.OnDateHeaderChangedListener() {
                @Override
                public void onHeaderMoved(int fromPosition, int toPosition) {
                    items.add(toPosition, items.remove(fromPosition));
                }

                @Override
                public void onHeaderInserted(int position, ConversationItem messageRow) {
                    items.add(position, messageRow);
                }
            });
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        dateHeaders = new DateHeaderHelper(recyclerView.getContext());
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) return TYPING_ROW;
        return items.get(position).getMessage().getContentType().ordinal();
    }

    @NonNull
    @Override
    public BaseSimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPING_ROW) return new TypingIndicatorViewHolder(inflate(parent, R.layout.lpmessaging_ui_chat_bubble_agent_is_typing));
        ContentType type = ContentType.values()[viewType];
        switch (type) {
            case AGENT:
            case AGENT_MARKDOWN_HYPERLINK:
            case AGENT_FORM:
            case QUARARA:
                return new AgentBubbleViewHolder(inflate(parent, R.layout.lpmessaging_ui_agent_message));
            case AGENT_STRUCTURED_CONTENT:
                return new StructuredContentViewHolder(inflate(parent, R.layout.lpmessaging_ui_agent_structured_content_message), brandId);
            case AGENT_URL:
                return new AgentUrlViewHolder(inflate(parent, R.layout.lpmessaging_ui_agent_url_message), new BrowserLinkClickListener(parent.getContext()));
            case BRAND:
                return new BrandBubbleViewHolder(inflate(parent, R.layout.lpmessaging_ui_brand_message), null);
            case CONTROLLER_SYSTEM:
                return new MarkdownViewHolder(inflate(parent, R.layout.lpmessaging_ui_system_message));
            case SYSTEM_MASKED:
                return new SystemBubbleViewHolder(inflate(parent, R.layout.lpmessaging_ui_system_message));
            case DATE_HEADER:
                return new ConversationSeparatorViewHolder(inflate(parent, R.layout.lpmessaging_ui_conversation_separator));
            case LOADING:
                return new LoadMoreViewHolder(inflate(parent, R.layout.lpmessaging_ui_load_more));
            case UNREAD_INDICATOR:
                return new UnreadIndicatorViewHolder(inflate(parent, R.layout.lpmessaging_ui_unread_indicator));
            case CONSUMER_DOCUMENT:
                return new ConsumerFileViewHolder(inflate(parent, R.layout.lpmessaging_ui_consumer_file_message), type);
            default:
                return new TextMessageViewHolder(inflate(parent, R.layout.lpmessaging_ui_consumer_message), type);
        }
    }

    public static View inflate(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseSimpleViewHolder holder, int position) {
        if (position == items.size()) {
            ((TypingIndicatorViewHolder) holder).showTyping();
            return;
        }
        ConversationItem item = items.get(position);
        ChatMessage message = item.getMessage();
        if (holder instanceof BaseMessageViewHolder) {
            BaseMessageViewHolder row = (BaseMessageViewHolder) holder;
            row.messageData = new ViewHolderState(message.getEventId(), message.getDialogId());
            row.setTimestamp(DateFormat.getTimeFormat(row.getContext()).format(new Date(message.getTimeStamp())));
            row.refreshTheme();
        }
        if (holder instanceof TextMessageViewHolder) {
            TextMessageViewHolder row = (TextMessageViewHolder) holder;
            row.sent = true;
            row.setMessageText(message.getText(), true);
            row.updateMessageState(message.getMessageState(), message.getContentType(), row.messageData);
            FileItem file = item.getFileItem();
            if (row instanceof ConsumerFileViewHolder && file != null) {
                ConsumerFileViewHolder fileRow = (ConsumerFileViewHolder) row;
                fileRow.fileProcessor.setFileRowId(file.getId());
                fileRow.showPreview(file.getPreview(), file.getLocalUrl(), file.getLoadStatus(), file.getFileType() == null ? "" : file.getFileType());
                fileRow.setClickListener(v -> openFile(v, message, file));
            }
        } else if (holder instanceof StructuredContentViewHolder) {
            StructuredContentViewHolder row = (StructuredContentViewHolder) holder;
            row.setAgentName(item.getNickname());
            row.setAvatar(item.getAvatarUrl());
            row.container.removeAllViews();
            row.setContentVisible(true);
            row.renderContent(item, null, actionListener);
        } else if (holder instanceof AgentBubbleViewHolder) {
            AgentBubbleViewHolder row = (AgentBubbleViewHolder) holder;
            row.setAgentName(item.getNickname());
            row.setAvatar(item.getAvatarUrl());
            row.bindText(message.getText(), true);
        } else if (holder instanceof BrandBubbleViewHolder) {
            ((BrandBubbleViewHolder) holder).setLinkedText(message.getText(), true);
        } else if (holder instanceof MarkdownViewHolder) {
            holder.bindMarkdown(message.getText());
        } else {
            holder.setTextContent(message.getText());
        }
        holder.updateAccessibilityText();
    }

    /** A row that goes off screen drops what it showed (a link preview still loading no longer fills it). */
    @Override
    public void onViewRecycled(@NonNull BaseSimpleViewHolder holder) {
        if (holder instanceof BaseMessageViewHolder) ((BaseMessageViewHolder) holder).clearContent();
    }

    @Override
    public int getItemCount() {
        return items.size() + (agentTyping ? 1 : 0);
    }

    /**
     * A file row's tap: a file on the device opens full screen (FullImageFragment, a child of the
     * conversation's fragment, which runs its Share and Save); one that is not
     * yet goes to the SDK's file service to be downloaded (its row shows the download's state).
     */
    public static void openFile(View view, ChatMessage message, FileItem file) {
        if (!TextUtils.isEmpty(file.getLocalUrl()) && new File(file.getLocalUrl()).isFile()) {
            FragmentManager.findFragment(view).getChildFragmentManager().beginTransaction()
                    .add(R.id.lpui_conversation_root, FullImageFragment.newInstance(file.getLocalUrl()), FullImageFragment.TAG)
                    .addToBackStack(FullImageFragment.TAG).commit();
        } else if (file.getSwiftPath() != null) {
            SdkContext sdk = SdkRegistry.getInstance().getSdkContext();
            String type = file.getFileType() == null ? "jpg" : file.getFileType().toLowerCase();
            view.getContext().startService(new Intent(view.getContext(), BackgroundActionsService.class)
                    .putExtra("extra_action_type", 2)
                    .putExtra("extra_file_type", FileSharingType.fromExtension(type).ordinal())
                    .putExtra("service_extra_brand_id", sdk.brandId)
                    .putExtra("service_extra_target_id", sdk.brandId)
                    .putExtra("service_extra_file_uri", file.getSwiftPath())
                    .putExtra("service_extra_file_row_id", file.getId())
                    .putExtra("service_extra_message_row_id", message.getLocalId())
                    .putExtra("extra_conversation_id", message.getDialogId()));
        }
    }
}
