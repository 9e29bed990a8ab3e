/*
 * Builds the lockout screen shown inside NewConfirmIdentityActivity. It inflates the layout, turns
 * the tail of the lockout explanation string into an underlined link, and a tap on that link asks
 * the host activity to switch to its Rx fragment. The host reference is captured in onAttach,
 * which runs before onCreateView, and both the click handler and the link colour read it.
 */
package com.selvilor.specialtyrx.ui.activities.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.selvilor.specialtyrx.R;

public class LNLockoutFragment extends Fragment {
    private NewConfirmIdentityActivity parentConfirmIdentityActivity;
    private View root;
    private AppCompatTextView linkBackToRxFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is stored only when it is a NewConfirmIdentityActivity; for any other context
        // the field stays null, and both the link's click and its drawing call through it.
        if (context instanceof NewConfirmIdentityActivity)
            parentConfirmIdentityActivity = (NewConfirmIdentityActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.ln_lockout_fragment, container, false);
        linkBackToRxFragment = root.findViewById(R.id.link_to_rx_fragment);
        // A SpannableString is needed so a span can be attached. The explanation text must be at
        // least 37 characters long, or setSpan throws.
        SpannableString backToRxLink = new SpannableString(getString(R.string.lockout_explanation));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                parentConfirmIdentityActivity.showRxFragment();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Called whenever the span is drawn; it forces the underline and recolours the
                // link text.
                ds.setUnderlineText(true);
                ds.setColor(parentConfirmIdentityActivity.getColor(R.color.light_black));
            }
        };
        // The link runs from character 37 to the end of the explanation text.
        backToRxLink.setSpan(clickableSpan, 37, backToRxLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkBackToRxFragment.setText(backToRxLink);
        // LinkMovementMethod routes touches to the ClickableSpan. Without it the text would look
        // like a link, but taps would do nothing.
        linkBackToRxFragment.setMovementMethod(LinkMovementMethod.getInstance());
        return root;
    }
}
