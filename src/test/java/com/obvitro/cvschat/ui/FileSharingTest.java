package com.obvitro.cvschat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedex.infra.messaging_ui.fragment.ConversationFragment;
import com.evdedex.infra.messaging_ui.fragment.FullImageFragment;
import com.evdedex.messaging.background.BackgroundActionsService;
import com.evdedex.messaging.controller.MessagingController;
import com.selvilor.specialtyrx.R;
import com.selvilor.specialtyrx.ui.activities.homemodule.HomePageActivity;

import java.io.File;
import java.io.FileOutputStream;

import filesharing.FileSharingType;

import sdk.SdkContext;
import sdk.messaging.SdkRegistry;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;
import stubserver.StubServer;

/**
 * File sharing: an image the consumer picks with the conversation's attach control goes with
 * the typed caption through the SDK's file service (the file-sharing manager's upload), is stored in
 * the messaging server's file store at the URL the socket generated, and its file message (caption
 * and preview) is published and shows delivered in the conversation, where its row opens the image
 * full screen (its menu's Share and Save), downloading it again once the device's copy is gone; an
 * upload URL the server refuses fails the send with the SDK's toast.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FileSharingTest {

    /** The chat test's OkHttp platform and connection ending, around this test too. */
    final LiveChatTest liveChat = new LiveChatTest();

    @Before
    public void setUp() {
        liveChat.setUp();
    }

    @After
    public void tearDown() {
        liveChat.tearDown();
    }

    /** The intent that the SDK's file service is started with to send a picture. */
    static Intent sendImage(String brandId, File image, String caption) {
        return new Intent(RuntimeEnvironment.getApplication(), BackgroundActionsService.class)
                .putExtra("extra_action_type", 1)
                .putExtra("extra_file_type", FileSharingType.IMAGE.ordinal())
                .putExtra("service_extra_brand_id", brandId)
                .putExtra("service_extra_target_id", brandId)
                .putExtra("service_extra_file_uri", Uri.fromFile(image).toString())
                .putExtra("service_extra_file_caption", caption);
    }

    @Test
    public void anImageSentIsUploadedAndItsMessageShows() throws Exception {
        StubServer.stop();
        State server = StubServer.start().state();
        HomePageActivity home = LiveChatTest.signedInHome();
        CVSChatActivity chat = LiveChatTest.openChat(home);
        assertTrue("socket open", LiveChatTest.await(() -> !MessagingController.getInstance().sockets.isEmpty()));
        ConversationFragment conversation = (ConversationFragment) chat.getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
        RecyclerView list = conversation.requireView().findViewById(R.id.lpui_conversation_list);

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "label.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // in the open conversation the attach control asks for an image; the picked one goes to the
        // file service with the typed caption
        EditText input = conversation.requireView().findViewById(R.id.lpui_enter_message_text);
        input.setText("My label:");
        conversation.requireView().findViewById(R.id.lpui_enter_message_send).performClick();
        assertTrue("open", LiveChatTest.await(() -> "Delivered".equals(LiveChatTest.rowText(list, list.getAdapter().getItemCount() - 1, R.id.lpui_message_state_text))));
        input.setText("Rx label");
        conversation.requireView().findViewById(R.id.lpui_attach_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.intent.getAction() + " " + pick.intent.getType());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Robolectric.buildService(BackgroundActionsService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertTrue("uploaded", LiveChatTest.await(() -> server.chatFiles.size() == 1));
        String path = server.chatFiles.keySet().iterator().next();
        String name = path.substring(path.lastIndexOf('/') + 1);
        assertTrue("published", LiveChatTest.await(() -> server.chatMessages.stream().anyMatch(m -> m[2].contains(name))));
        JSONObject published = new JSONObject(server.chatMessages.stream().filter(m -> m[2].contains(name)).findFirst().get()[2]);
        assertEquals("Rx label", published.getString("caption"));
        assertTrue(published.getString("preview").startsWith("data:image/png;base64,"));
        assertTrue("delivered", LiveChatTest.await(() -> "Delivered".equals(LiveChatTest.rowText(list, list.getAdapter().getItemCount() - 1, R.id.lpui_message_state_text))));
        assertEquals("Rx label", LiveChatTest.rowText(list, list.getAdapter().getItemCount() - 1, R.id.lpui_message_text));

        // its row's picture opens the sent image full screen over the conversation; its menu's Share
        // hands the file to a share intent, its Save copies it to the downloads; back closes it
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.lpui_message_image).performClick();
        assertTrue("full image", LiveChatTest.await(() -> conversation.getChildFragmentManager().findFragmentByTag(FullImageFragment.TAG) != null));
        FullImageFragment full = (FullImageFragment) conversation.getChildFragmentManager().findFragmentByTag(FullImageFragment.TAG);
        File shown = new File(full.requireArguments().getString(FullImageFragment.KEY_IMAGE_URI_STRING));
        assertEquals(View.GONE, list.getVisibility());
        full.requireView().findViewById(R.id.lpui_full_image_view).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(shown.toPath()),
                chat.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM)).readAllBytes()));
        full.requireView().findViewById(R.id.lpui_full_image_view).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(shown.toPath()), java.nio.file.Files.readAllBytes(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), shown.getName()).toPath())));
        chat.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("closed", LiveChatTest.await(() -> conversation.getChildFragmentManager().findFragmentByTag(FullImageFragment.TAG) == null
                && list.getVisibility() == View.VISIBLE));

        // the SDK's clean-up takes the device's copy away: the row's tap downloads the file again
        // (the socket's download URL, then the file store) and the next tap opens the downloaded copy
        SdkContext sdk = SdkRegistry.getInstance().getSdkContext();
        long fileRowId = ((chatlist.ChatAdapter) list.getAdapter()).items.get(list.getAdapter().getItemCount() - 1).getFileItem().getId();
        sdk.getFileSharingManager().removeOlderFiles(conversation.getBrandId(), 0, null);
        assertTrue("local copy removed", LiveChatTest.await(() -> "".equals(sdk.fileStore.queryFileById(fileRowId).getLocalUrl())));
        LiveChatTest.rowText(list, list.getAdapter().getItemCount() - 1, R.id.lpui_message_text);
        list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.lpui_message_image).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(BackgroundActionsService.class, download).create().startCommand(0, 2);
        assertTrue("downloaded", LiveChatTest.await(() -> new File(String.valueOf(sdk.fileStore.queryFileById(fileRowId).getLocalUrl())).isFile()));
        assertTrue(java.util.Arrays.equals(server.chatFiles.get(path), java.nio.file.Files.readAllBytes(new File(sdk.fileStore.queryFileById(fileRowId).getLocalUrl()).toPath())));
        assertTrue(LiveChatTest.await(() -> {
            LiveChatTest.rowText(list, list.getAdapter().getItemCount() - 1, R.id.lpui_message_text);
            list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1).findViewById(R.id.lpui_message_image).performClick();
            return conversation.getChildFragmentManager().findFragmentByTag(FullImageFragment.TAG) != null;
        }));

        // the server refuses the next upload URL: the send fails with the SDK's toast, nothing is stored
        server.chatRefusesUploads = true;
        Robolectric.buildService(BackgroundActionsService.class, sendImage(conversation.getBrandId(), image, "Rx label 2")).create().startCommand(0, 3);
        assertTrue("failure toast", LiveChatTest.await(() -> chat.getString(R.string.lp_failed_upload_toast_message).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.chatFiles.size());
    }
}
