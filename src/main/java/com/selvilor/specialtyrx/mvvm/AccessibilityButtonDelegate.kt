/*
 * Accessibility delegate that keeps the host view's default node info and sets its spoken role to
 * "button".
 */
package com.selvilor.specialtyrx.mvvm

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class AccessibilityButtonDelegate : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Set after super, so only the role description is replaced.
        info.roleDescription = "button"
    }
}
