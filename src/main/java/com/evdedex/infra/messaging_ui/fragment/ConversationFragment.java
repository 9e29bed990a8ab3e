package com.evdedex.infra.messaging_ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.FeatureFlags;
import app.logging.Logger;
import app.messaging2.BooleanResources;
import chat.typing.TypingIndicatorDecoration;
import com.evdedex.api.EvdeDexIntents;
import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.ContextualItemAction;
import com.evdedex.lp_structured_content.data.model.actions.PickerAction;
import com.evdedex.lp_structured_content.data.model.actions.LinkAction;
import com.evdedex.lp_structured_content.data.model.actions.NavigateAction;
import com.evdedex.lp_structured_content.data.model.actions.PublishTextAction;
import com.evdedex.lpappointmentscheduler.AppointmentSchedulerFragment;
import com.evdedex.lpappointmentscheduler.models.LPAppointmentInfo;
import com.evdedex.lpdatepicker.CalendarInitInfo;
import com.evdedex.lpdatepicker.DatePickerActivity;
import com.evdedex.messaging.background.BackgroundActionsService;
import com.evdedex.messaging.controller.MessagingController;
import com.evdedex.messaging.model.AmsMessages;
import com.evdedex.messaging.model.ChatMessage;
import com.evdedex.messaging.model.ConversationItem;
import com.evdedex.messaging.model.DefaultMessagesListener;
import com.selvilor.specialtyrx.R;

import app.conversation.AppointmentSchedulerHandler;
import app.participant.EventMetadata;
import chatlist.ChatAdapter;
import filesharing.FileSharingType;
import filesharing.UploadFileTask;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONObject;
import sdk.messaging.SdkRegistry;

/**
 * The conversation screen: the brand's messages and the input to write to the agent, with an image
 * to attach. It runs the click actions of the agent's structured content, and shows the date and
 * appointment pickers they ask for, and a file row's full image (its Share and Save).
 */
public class ConversationFragment extends Fragment implements ConversationViewCallback, ContextualItemAction, NestedFragmentsContainerCallbacks {
    public static final int REQUEST_CALENDAR = 1001;
    public static final int REQUEST_IMAGE = 1002;
    public static final String TAG_APPOINTMENT_SCHEDULER = "AppointmentScheduler";
    public static final String KEY_BRAND_ID = "brand_id";
    public static final String KEY_VIEW_ONLY = "view_only";
    public static final String KEY_EXTRA_FLAG = "extra_flag";

    public LPAuthenticationParams authenticationParams;
    public final ChatAdapter adapter = new ChatAdapter();
    public EditText messageInput;
    public RecyclerView list;
    public final TypingIndicatorDecoration typingDecoration = new TypingIndicatorDecoration();
    /** The message history is being read (the list starts with a loading row). */
    public volatile boolean loadingHistory;

    /** The SDK tells that the agent types or stopped: a typing row ends the list, or (by the flag) a bubble is drawn under it. */
    public final BroadcastReceiver typingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean typing = intent.getBooleanExtra(EvdeDexIntents.IEvdeDexIntentExtras.LP_AGENT_IS_TYPING_INTENT_BOOLEAN_EXTRA, false);
            if (FeatureFlags.getBoolean(BooleanResources.show_agent_typing_in_message_bubble)) {
                adapter.showAgentTyping(typing);
            } else {
                typingDecoration.updateAvatar(typing, "");
                list.invalidateItemDecorations();
            }
        }
    };

    /** The message store tells of loaded, new and changed messages: the list shows the brand's messages again. */
    public final AmsMessages.MessagesListener messagesListener = new DefaultMessagesListener() {
        @Override
        public int getMessageCount() {
            return (int) adapter.items.stream().filter(item -> item.getMessage().getContentType() != ChatMessage.ContentType.DATE_HEADER).count();
        }

        @Override
        public void onMessagesLoaded(ArrayList conversationItems) {
            showMessages();
        }

        @Override
        public void onMessageUpdated(ConversationItem conversationItem) {
            showMessages();
        }

        @Override
        public void onTimeRangeUpdated(long startTime, long endTime) {
            showMessages();
        }

        @Override
        public void onStateChanged(boolean isError) {
            showMessages();
        }

        /** The message history is being read: a loading row heads the list until it comes. */
        @Override
        public void onLoadingStarted() {
            loadingHistory = true;
            showMessages();
        }

        @Override
        public void onLoadingFinished() {
            loadingHistory = false;
            showMessages();
        }
    };

    /**
     * The view params are read from the SDK context, where the caller stores them before this is
     * built; the auth params stay with the instance.
     */
    public static ConversationFragment newInstance(String brandId, LPAuthenticationParams authenticationParams,
                                                   ConversationViewParams conversationViewParams, boolean extraFlag) {
        ConversationFragment fragment = new ConversationFragment();
        Bundle args = new Bundle();
        args.putString(KEY_BRAND_ID, brandId);
        args.putBoolean(KEY_VIEW_ONLY, conversationViewParams != null && conversationViewParams.isViewOnlyMode());
        args.putBoolean(KEY_EXTRA_FLAG, extraFlag);
        fragment.setArguments(args);
        fragment.authenticationParams = authenticationParams;
        return fragment;
    }

    public String getBrandId() {
        return requireArguments().getString(KEY_BRAND_ID);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lpmessaging_ui_conversation_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        list = view.findViewById(R.id.lpui_conversation_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter.brandId = getBrandId();
        adapter.actionListener = this::runAction;
        list.setAdapter(adapter);
        list.addItemDecoration(typingDecoration);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(typingReceiver,
                new IntentFilter(EvdeDexIntents.IEvdeDexIntentAction.LP_ON_AGENT_TYPING_INTENT_ACTION));
        messageInput = view.findViewById(R.id.lpui_enter_message_text);
        view.findViewById(R.id.lpui_enter_message_send).setOnClickListener(v -> sendMessage());
        view.findViewById(R.id.lpui_attach_file).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE));
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(typingReceiver);
        super.onDestroyView();
    }

    /** The typed text goes to the brand's open conversation, or to a new one. */
    public void sendMessage() {
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        publish(text, null);
        messageInput.setText("");
    }

    public void publish(String text, EventMetadata metadata) {
        SdkRegistry.getInstance().getSdkContext().sendMessage(getBrandId(), getBrandId(), text, metadata);
    }

    /**
     * A tapped structured-content element's action: publishText sends its text (with the click's
     * metadata), link and navigate open the address or place, datePicker shows the calendar and
     * scheduleSlotList the appointment picker with its slots (times in seconds).
     */
    public void runAction(com.evdedex.lp_structured_content.data.model.actions.Action action) {
        switch (action.getType()) {
            case "publishText":
                PublishTextAction publishText = (PublishTextAction) action;
                publish(publishText.json.optString("text"), publishText.metadata == null ? null : new EventMetadata(publishText.metadata));
                break;
            case "link":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((LinkAction) action).json.optString("uri"))));
                break;
            case "navigate":
                JSONObject place = ((NavigateAction) action).json;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place.optDouble("latitude") + "," + place.optDouble("longitude"))));
                break;
            case "datePicker":
                JSONObject calendar = ((PickerAction) action).json;
                onShowCalendar(new CalendarInitInfo(calendar.optString("selection"), calendar.optString("title"),
                        calendar.optLong("minDate") * 1000L, calendar.optLong("maxDate") * 1000L, calendar.optString("dateFormat")));
                break;
            case "scheduleSlotList":
                new AppointmentSchedulerHandler(requireContext(), getBrandId(), this).loadAppointmentInfo(((PickerAction) action).json);
                break;
        }
    }

    @Override
    public void onShowCalendar(@NonNull CalendarInitInfo calendarInitInfo) {
        startActivityForResult(new Intent(requireContext(), DatePickerActivity.class).putExtra("CALENDAR_INIT_INFO", calendarInitInfo), REQUEST_CALENDAR);
    }

    /**
     * The picked image goes to the SDK's file service to be uploaded, with the typed text as its
     * caption; the picked date (or range) is sent to the agent in the picker's date format.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            requireContext().startService(new Intent(requireContext(), BackgroundActionsService.class)
                    .putExtra("extra_action_type", 1)
                    .putExtra("extra_file_type", FileSharingType.IMAGE.ordinal())
                    .putExtra("service_extra_brand_id", getBrandId())
                    .putExtra("service_extra_target_id", getBrandId())
                    .putExtra("service_extra_file_uri", data.getData().toString())
                    .putExtra("service_extra_file_caption", messageInput.getText().toString().trim()));
            messageInput.setText("");
            return;
        }
        if (requestCode != REQUEST_CALENDAR || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        CalendarInitInfo info = data.getParcelableExtra("CALENDAR_INIT_INFO");
        DateFormat format = info == null || info.getDateFormat().isEmpty() ? DateFormat.getDateInstance() : new SimpleDateFormat(info.getDateFormat());
        long start = data.getLongExtra("RESULT_START_DATE_IN_SECONDS", 0);
        long end = data.getLongExtra("RESULT_END_DATE_IN_SECONDS", start);
        String text = format.format(new Date(start * 1000L));
        publish(end == start ? text : text + " - " + format.format(new Date(end * 1000L)), null);
    }

    @Override
    public void onShowAppointment(@NonNull LPAppointmentInfo lpAppointmentInfo) {
        AppointmentSchedulerFragment scheduler = new AppointmentSchedulerFragment();
        Bundle args = new Bundle();
        args.putParcelable("LPAppointmentInitInfo", lpAppointmentInfo);
        scheduler.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, scheduler, TAG_APPOINTMENT_SCHEDULER).commit();
    }

    /** The appointment picker closed. */
    @Override
    public void onDismiss() {
        Fragment scheduler = requireActivity().getSupportFragmentManager().findFragmentByTag(TAG_APPOINTMENT_SCHEDULER);
        if (scheduler != null) {
            requireActivity().getSupportFragmentManager().beginTransaction().remove(scheduler).commit();
        }
    }

    @Override
    public void onRefresh() {
        showMessages();
    }

    /** The stored file of the rows goes to the SDK's file service to be uploaded again with its message. */
    @Override
    public void onSendFile(@NonNull FileSharingType fileSharingType, @NonNull String filePath, @NonNull String imageSwiftPath,
                           long messageRowId, long fileRowId, @NonNull String conversationId) {
        ChatMessage message = SdkRegistry.getInstance().getSdkContext().messages.getMessageByRowId(messageRowId);
        requireContext().startService(new Intent(requireContext(), BackgroundActionsService.class)
                .putExtra("extra_action_type", 3)
                .putExtra("extra_file_type", fileSharingType.ordinal())
                .putExtra("service_extra_brand_id", getBrandId())
                .putExtra("service_extra_target_id", conversationId)
                .putExtra("service_extra_message", message.getText())
                .putExtra("service_extra_event_id", message.getEventId())
                .putExtra("extra_original_message_time", message.getTimeStamp())
                .putExtra("service_extra_file_row_id", fileRowId));
    }

    @Override
    public void onCloseConversation() {
    }

    @Override
    public void onRestore() {
    }

    /** The full image's Share: the file goes to the apps that take a shared image. */
    @Override
    public void performFileAction(String fileUri, ContextualItemAction.Action action) {
        Uri uri = FileProvider.getUriForFile(requireContext(), "com.selvilor.specialtyrx.fileprovider", new File(fileUri));
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null));
    }

    /** The full image's Save: a copy of the file goes to the device's downloads. */
    @Override
    public void performSaveFile(String fileUri) {
        File source = new File(fileUri);
        try (FileInputStream in = new FileInputStream(source)) {
            UploadFileTask.writeFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), source.getName()).getPath(), UploadFileTask.readAll(in));
        } catch (IOException e) {
            Logger.instance.warning("ConversationFragment", "the file could not be saved: " + e.getMessage());
        }
    }

    /** A full image covers the conversation: its list and input are hidden meanwhile. */
    @Override
    public void setFullImageMode(boolean fullImageMode) {
        list.setVisibility(fullImageMode ? View.GONE : View.VISIBLE);
        ((View) messageInput.getParent()).setVisibility(fullImageMode ? View.GONE : View.VISIBLE);
    }

    /** Reads the brand's messages from the store and shows them. */
    public void showMessages() {
        ArrayList items = SdkRegistry.getInstance().getSdkContext().messages.loadMessagesBy(AmsMessages.QueryType.TargetId, getBrandId(), -1, -1L, -1L);
        if (loadingHistory) items.add(0, ConversationItem.createLoadingRow());
        new Handler(Looper.getMainLooper()).post(() -> adapter.show(items));
    }

    /** Shown: the brand's connection starts (or goes on in the foreground). */
    @Override
    public void onResume() {
        super.onResume();
        MessagingController.getInstance().connect(requireContext(), getBrandId(), authenticationParams);
        SdkRegistry.getInstance().getSdkContext().messages.loadMessages(messagesListener, AmsMessages.QueryType.TargetId, getBrandId());
    }

    @Override
    public void onPause() {
        super.onPause();
        MessagingController.getInstance().moveToBackground(getBrandId());
    }
}
