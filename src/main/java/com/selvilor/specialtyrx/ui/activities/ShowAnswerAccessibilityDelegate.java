/*
 * Gives the answer show/hide button a click accessibility action labeled with the
 * security_show_answer string, read through the activity's application context each time node info
 * is built; toggleAnswerVisibility installs it while the answer is shown in plain text.
 */
package com.selvilor.specialtyrx.ui.activities;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.selvilor.specialtyrx.R;

public class ShowAnswerAccessibilityDelegate extends androidx.core.view.AccessibilityDelegateCompat {

    private final UnlockResetFlowActivity activity;

    public ShowAnswerAccessibilityDelegate(UnlockResetFlowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
        // The default node info is filled in first, and the labeled click action is then added to
        // it.
        super.onInitializeAccessibilityNodeInfo(host, info);
        String customClickLabel = activity.getApplicationContext().getString(R.string.security_show_answer);
        androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat customClick =
                new androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfo.ACTION_CLICK, customClickLabel);
        info.addAction(customClick);
    }
}
