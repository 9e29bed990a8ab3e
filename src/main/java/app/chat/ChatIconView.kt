/*
 * Builds a chat icon image view pinned to the bottom-end of a RelativeLayout parent, with a bottom
 * margin converted from dp. Taps go to onIconClick, which records analytics and initializes
 * tagging before calling the caller's listener.
 */
package app.chat

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import com.selvilor.specialtyrx.R
import com.obvitro.cvschat.CvsChatLibrary
import config.ConfigHolder

class ChatIconView {


   private fun dpToPx(dp: Float, context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        // Scales by densityDpi over the 160 dpi baseline and then truncates, so 10 dp at 420 dpi
        // gives 26.25, which becomes 26 px.
        return (dp * (displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)).toInt()
    }

    private fun onIconClick(
        context: Context,
        listener: CvsChatLibrary.ChatIconClickListener?,
        v: View,
    ) {
        // Analytics is tracked only when a manager is returned; tagging and the listener run
        // either way.
        CvsChatLibrary.getAnalyticsManager()?.trackChatIconClick()
        CvsChatLibrary.initTagging(context)
        if (listener!=null) listener!!.onClick()
    }

    fun create(
        margin: Float,
        context: Context,
        chatIconClickListener: CvsChatLibrary.ChatIconClickListener?,
    ): AppCompatImageView {
        val iv = AppCompatImageView(context)
        val chatConfig = ConfigHolder.getChatConfig()
        // Without a chat config, no image is set.
        if (chatConfig!=null) iv.setImageResource(chatConfig.chatIconResId)
        iv.contentDescription = context.getString(R.string.chat_text)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, dpToPx(margin, context))
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        iv.layoutParams = params
        iv.setOnClickListener { v ->
            onIconClick(
                context,
                chatIconClickListener,
                v
            )
        }
        return iv
    }
}
