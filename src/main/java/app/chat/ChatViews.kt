/*
 * Adds the chat icon to a screen based on the stored chat visibility, and shows simple OK dialogs.
 * With VISIBLE the icon is added at once. With UNKNOWN the code first logs in through
 * ChatViewModel, applies a configuration built from the returned token, and lets ChatManager
 * report visibility before adding the icon. Any other state adds nothing.
 */
package app.chat

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.res.menus.ChatManager
import com.selvilor.specialtyrx.R
import chat.session.ChatViewModel
import com.obvitro.cvschat.CvsChatLibrary
import com.obvitro.cvschat.interfaces.CvsChatTokenListener
import com.obvitro.cvschat.interfaces.ICvsChatVisibilityCallBack
import config.ConfigHolder
import model.ChatResult
import chat.prefs.ErrorReporter

fun Context.setupChatIcon(
    viewModelStoreOwner: ViewModelStoreOwner,
    listener: CvsChatLibrary.ChatIconClickListener?,
    parentView: ViewGroup,
    margin: Float,
) {
    try {
        when (ErrorReporter.getVisibility(this)) {
            ViewVisibility.VISIBLE -> addChatIcon(parentView, margin, context = this, listener)
            ViewVisibility.UNKNOWN -> {
                // This is captured because inside the listener object below, this refers to the
                // listener, not the Context.
                val context = this
                // The view model is scoped to viewModelStoreOwner, so repeated calls with the same
                // owner reach one ChatViewModel. The second argument is true when ChatManager does
                // not report chat as disabled.
                ViewModelProvider(viewModelStoreOwner).get(ChatViewModel::class.java).login(
                    context,
                    !(ChatManager.getOrCreate().isChatDisabled()),
                    object : CvsChatTokenListener {
                        override fun onTokenReceived(lpToken: ChatResult) {
                            // Nothing is configured or shown when the token carries no data or no
                            // chat config is loaded.
                            if (lpToken.data != null) {
                                val chatConfig = ConfigHolder.getChatConfig()
                                if (chatConfig != null) {
                                    // The configuration is applied before initChatIcon is called
                                    // below.
                                    ChatManager.getOrCreate().applyConfiguration(
                                        ChatManager.getOrCreate().buildChatConfiguration(
                                            true,
                                            context.packageName,
                                            chatConfig.entryPoints,
                                            R.id.chat_fragment_container,
                                            chatConfig.welcomeMessage,
                                            chatConfig.welcomeOptions,
                                            lpToken
                                        )
                                    )
                                    ChatManager.getOrCreate()
                                        .initChatIcon(context, object : ICvsChatVisibilityCallBack {
                                            override fun onVisibilityChanged(visible: Boolean) {
                                                // Each true report adds a fresh icon view; a false
                                                // report removes nothing.
                                                if (visible) {
                                                    addChatIcon(parentView, margin, context, listener)
                                                }
                                            }
                                        })
                                }
                            }
                        }

                        override fun onJwtReceived(
                            evdeDexJwtToken: String,
                            evdeDexJwtSubject: String,
                        ) {
                            ErrorReporter.setJwtToken(context.applicationContext, evdeDexJwtToken)
                            ErrorReporter.setJwtSubject(context.applicationContext, evdeDexJwtSubject)
                        }
                    })
            }
            else -> {}
        }
    } catch (e: Exception) {
    }
}

fun addChatIcon(
    parentView: ViewGroup,
    margin: Float,
    context: Context,
    listener: CvsChatLibrary.ChatIconClickListener?,
) {
    // Every call builds a new ChatIconView and appends its view, so a RelativeLayout parent is
    // needed for the bottom-end placement to apply.
    parentView.addView(ChatIconView().create(margin, context, listener))
}

fun Context.showAlertDialog(title: String?, message: String?, listener: DialogInterface.OnClickListener?) {
    val builder = AlertDialog.Builder(this)
    // Both a null and an empty title or message are left out.
    if (!TextUtils.isEmpty(title))
        builder.setTitle(title)
    if (!TextUtils.isEmpty(message)) {
        val s = SpannableString(message)
        // Only phone numbers in the message become link spans.
        Linkify.addLinks(s, Linkify.PHONE_NUMBERS)
        builder.setMessage(s)
    }
    builder.setPositiveButton(resources.getString(R.string.ok), listener)
    val dialog = builder.create()
    dialog.show()
    // The message view exists only once show has built the dialog content, which is why the
    // safe-call lookup comes here; the movement method makes the phone links tappable.
    dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
}
