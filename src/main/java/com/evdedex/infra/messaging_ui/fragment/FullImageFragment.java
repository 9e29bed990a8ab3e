/*
 * Shows one image from a local file path full screen, with a long-press menu that hands sharing
 * and saving to the parent fragment. newInstance puts the path into the fragment arguments,
 * onCreateView reads it back, and onViewCreated loads that file into the image view and builds the
 * menu. onCreate resolves the parent's callbacks before any lifecycle method uses them. onResume
 * turns the parent's full-image mode on and onDestroy turns it off.
 */
package com.evdedex.infra.messaging_ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.evdedex.infra.messaging_ui.view.adapter.copybehavior.ContextualItemAction;
import com.evdedex.infra.utils.ImageLoader;
import com.squareup.picasso.Callback;

import app.logging.Logger;

import java.io.File;

import com.selvilor.specialtyrx.R;

public class FullImageFragment extends Fragment implements MenuItem.OnMenuItemClickListener {

    public static final String TAG = "FullImageFragment";

    /**
     * Bundle key under which newInstance stores the path and onCreateView reads it back.
     */
    public static String KEY_IMAGE_URI_STRING = "imageUri";

    private ContextualItemAction mContextualItemAction;
    private String mImageUriString;
    /**
     * Set in onCreate to the parent or to a fallback object, so onResume and onDestroy call it
     * without a null check.
     */
    private NestedFragmentsContainerCallbacks mNestedFragmentsContainerCallbacks;

    /**
     * The path goes into the arguments bundle rather than a field, because the framework keeps
     * fragment arguments when it recreates the fragment.
     */
    public static FullImageFragment newInstance(String imageUriString){
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_URI_STRING, imageUriString);
        FullImageFragment fragment = new FullImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreate, so both callback fields are set before onResume or onDestroy runs.
     */
    private void onFragmentCreated() {
        // A parent that implements ContextualItemAction handles share and save, whether or not
        // it also implements NestedFragmentsContainerCallbacks.
        if (getParentFragment() instanceof ContextualItemAction) {
            mContextualItemAction = (ContextualItemAction) getParentFragment();
        }

        if (getParentFragment() instanceof NestedFragmentsContainerCallbacks) {
            mNestedFragmentsContainerCallbacks = (NestedFragmentsContainerCallbacks) getParentFragment();
        } else {
            mNestedFragmentsContainerCallbacks = new NestedFragmentsContainerCallbacks.NullNestedFragmentsContainerCallbacks();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFragmentCreated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The framework calls onCreateView before onViewCreated, so the path is already set when
        // the image loads and the menu is built.
        if (getArguments() != null) {
            mImageUriString = getArguments().getString(KEY_IMAGE_URI_STRING);
        }

        return inflater.inflate(R.layout.lpmessaging_ui_fragment_full_image, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onResume: full-image mode ends when the fragment is destroyed.
        mNestedFragmentsContainerCallbacks.setFullImageMode(false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if(item.getItemId() == R.id.context_menu_share) {
            mContextualItemAction.performFileAction(mImageUriString, ContextualItemAction.Action.SHARE);
            return true;
        } else if(item.getItemId() == R.id.context_menu_save) {
            mContextualItemAction.performSaveFile(mImageUriString);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the mode comes back after the user returns to this fragment.
        mNestedFragmentsContainerCallbacks.setFullImageMode(true);
    }

    @Override
    public void onViewCreated(final @NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Without an activity there is no system service or menu inflater to use, so setup is
        // skipped.
        if (getActivity() == null)
            return;

        Logger.INSTANCE.debug(TAG, "onViewCreated: ImageUriString: " + mImageUriString);

        // Closes any soft keyboard still open on this window so it doesn't cover the image.
        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }

        ImageView imageView = rootView.findViewById(R.id.lpui_full_image_view);
        // The menu is inflated again on each long press. With a non-empty path, share and save are
        // shown and copy is hidden.
        imageView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            getActivity().getMenuInflater().inflate(R.menu.lpmessaging_ui_item_copy_menu, menu);
            if (!TextUtils.isEmpty(mImageUriString)) { // Share and save are offered only when there is an image path
                menu.findItem(R.id.context_menu_share).setVisible(true);
                menu.findItem(R.id.context_menu_share).setOnMenuItemClickListener(this);

                menu.findItem(R.id.context_menu_save).setVisible(true);
                menu.findItem(R.id.context_menu_save).setOnMenuItemClickListener(this);

                menu.findItem(R.id.context_menu_copy).setVisible(false);
            }

        });

        // The flags are set each time the view fills an accessibility event, so a TalkBack
        // double-tap does not open the menu.
        ViewCompat.setAccessibilityDelegate(imageView, new AccessibilityDelegateCompat() {
            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
                host.setClickable(false); // prevent save/share menu to be shown on TalkBack click, only make long click do so
                host.setLongClickable(true);
            }
        });

        // Load image
        ImageLoader.with(requireContext())
                .load(new File(mImageUriString)).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The progress bar gives way to the image only after a successful load.
                rootView.findViewById(R.id.lpui_full_image_progress_bar).setVisibility(View.GONE);
                rootView.findViewById(R.id.lpui_full_image_view).setVisibility(View.VISIBLE);
            }
            @Override
            public void onError(Exception e) {}
        });
    }
}
