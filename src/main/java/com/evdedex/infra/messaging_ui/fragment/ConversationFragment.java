package com.evdedex.infra.messaging_ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdedex.infra.ConversationViewParams;
import com.evdedex.infra.auth.LPAuthenticationParams;
import com.evdedex.messaging.controller.MessagingController;
import com.selvilor.specialtyrx.R;

/**
 * The conversation screen: the brand's messages and the input to write to the agent.
 */
public class ConversationFragment extends Fragment {
    public static final String KEY_BRAND_ID = "brand_id";
    public static final String KEY_VIEW_ONLY = "view_only";
    public static final String KEY_EXTRA_FLAG = "extra_flag";

    public LPAuthenticationParams authenticationParams;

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

    /** Shown: the brand's connection starts (or goes on in the foreground). */
    @Override
    public void onResume() {
        super.onResume();
        MessagingController.getInstance().connect(requireContext(), getBrandId(), authenticationParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        MessagingController.getInstance().moveToBackground(getBrandId());
    }
}
