package accessibility

import android.view.accessibility.AccessibilityManager

/**
 * Tells whether an accessibility service (such as a screen reader) is on.
 */
class AccessibilityHelper(private val accessibilityManager: AccessibilityManager) {
    fun isAccessibilityEnabled(): Boolean = accessibilityManager.isEnabled
}
