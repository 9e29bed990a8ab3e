/*
 * Hosts a chat screen: onCreate applies the configured theme, blocks screenshots, shows a progress
 * dialog and, when the view model reports an active session, logs in and observes its status and
 * result streams. A successful result either builds a chat configuration and starts chat in the
 * fragment container or, after the chat was closed, reconnects with the returned pair. Chat
 * callbacks flip hideMenuItems and rebuild the options menu. Failures go through showErrorDialog,
 * which restarts the chat instead when the token is no longer valid.
 */
package com.obvitro.cvschat.ui

import android.content.res.TypedArray
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import app.chat.ProgressDialogManager
import app.chat.showAlertDialog
import config.ConfigHolder
import chat.prefs.ErrorReporter
import com.selvilor.specialtyrx.R.attr as AttrIds
import app.res.menus.ChatManager
import com.selvilor.specialtyrx.R.layout as LayoutIds
import app.res.menus.MenuIds
import com.selvilor.specialtyrx.R.string as StringIds
import com.selvilor.specialtyrx.R.id as ViewIds
import chat.session.ChatViewModel
import com.obvitro.cvschat.CvsChatLibrary
import com.obvitro.cvschat.interfaces.ICvsChatCallback

class CVSChatActivity() : AppCompatActivity(), ICvsChatCallback {

    val viewModel by viewModels<ChatViewModel>()
    /**
     * Created on first use, so ChatManager.init runs when a result, onResume or onDestroy first
     * touches it, not when the activity is constructed.
     */
    val chatManager by lazy {
        ChatManager.init(this, null)
    }

    companion object

    /**
     * Set by onChatClosed so the next successful result reconnects instead of building a new
     * configuration; cleared as soon as that result is consumed.
     */
    private var isConnecting = false
    /**
     * Read only by onCreateOptionsMenu, so a change shows only after the menu is invalidated.
     */
    private var hideMenuItems = false
    private var chatEnded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the layout inflated below uses it.
        ConfigHolder.config?.let {
            setTheme(it.themeRes)
        }
        super.onCreate(savedInstanceState)

        ProgressDialogManager.showProgress(this, getString(StringIds.processing_dialog_msg))

        enableSecureFlag()

        setContentView(LayoutIds.activity_cvschat)
        setupToolbar()
        // Without an active session no login or observers are set up; only the network error
        // dialog is shown.
        if(viewModel.isSessionActive())
        {
            showProgress()
            observeViewModel()
        }
        else
        {
            val title = getString(StringIds.network_unavailable_title)
            val message = getString(StringIds.network_unavailable_support_text)
            showErrorDialog(title = title, message = message)
        }
    }

    fun observeViewModel() {
        // Observers are added after the login request; LiveData hands a newly added observer its
        // latest value once the activity is started.
        viewModel.login(this)

        viewModel.statusLiveData.observe(this) { state ->
            if(state == ChatViewModel.LoadState.IN_PROGRESS) showProgress()
            else dismissProgress()
        }

        viewModel.resultLiveData.observe(this) {
            dismissProgress()
            // A null result only dismisses the progress dialog.
            it ?: return@observe
            // Any status other than 200, for example 401 or 500, shows the generic error dialog.
            if(it.statusCode != 200)
            {
                showErrorDialog()
                return@observe
            }
            if(isConnecting){
                isConnecting = false
                // The two values of the result's data pair become the reconnect arguments.
                chatManager.reconnect(it.data!!.first, it.data!!.second)
                return@observe
            }
            // With no config, nothing is built and the chat is not started.
            ConfigHolder.config?.let { config->
                chatManager.buildChatConfiguration(
                    true,
                    packageName,
                    config.entryPoints,
                    ViewIds.chat_fragment_container,
                    config.welcomeMessage,
                    config.welcomeOptions,
                    it
                ).let(chatManager::applyConfiguration)
                // The configuration is applied to the chat manager before the chat is started in
                // the container.
                chatManager.startChatInContainer(this)
            }
        }
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
        val title = ConfigHolder.config?.title
        toolbar?.setTitle(title)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeButtonEnabled(true)
        }
    }

    fun enableSecureFlag() {
        // Security flag so that user can not take screenshots.
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } catch (ex: Exception) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menuInflater.inflate(MenuIds.menu_chat, menu)
        // Every item gets the same visibility, so hideMenuItems true hides the whole menu.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isVisible = !hideMenuItems
        }
        return true
    }

    override fun onResume() {
        super.onResume()

        // An invalid token restarts the chat instead of reopening it.
        if(!viewModel.isTokenValid())
        {
            restartChat()
            return
        }

        chatManager.openChat(this)
        CvsChatLibrary.closeChat()
    }

    override fun onPause() {
        super.onPause()
        CvsChatLibrary.minimizeChat()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        chatManager.clearListener()
    }

    override fun onChatStarted() {
        hideMenuItems = false
        invalidateOptionsMenu()
    }

    override fun onChatReady() {
        // Once the chat is ready the menu is hidden and the up arrow is replaced with the theme's
        // chat_close_1x drawable.
        hideMenuItems = true
        invalidateOptionsMenu()

        ConfigHolder.config?.themeRes?.let { themeRes ->
            val ta: TypedArray = theme.obtainStyledAttributes(themeRes, intArrayOf(AttrIds.chat_close_1x))
            // getResourceId returns the default 0 when the theme does not define the attribute.
            val chatCloseResId = ta.getResourceId(0, 0)
            supportActionBar?.setHomeAsUpIndicator(AppCompatResources.getDrawable(this, chatCloseResId))
        }
    }

    override fun onConnectionChanged(isConnected: Boolean, isDeepLinkLaunched: Boolean) {
        if(isDeepLinkLaunched && isConnected)
            viewModel.refreshSession(this)
    }

    override fun onChatLoaded() {
        CvsChatLibrary.getAnalyticsManager()?.trackChatLoaded()
        chatEnded = true
        dismissProgress()
    }

    override fun onChatClosed() {
        isConnecting = true
        // The login's result arrives through resultLiveData, where isConnecting routes it to
        // reconnect.
        viewModel.login(this, false)
    }

    override fun onChatMinimized() {
        hideMenuItems = true
        finish()
    }

    override fun onConversationStarted(isNewConversation: Boolean) {
        // A new conversation hides the menu; a continued one shows it.
        hideMenuItems = isNewConversation
        invalidateMenu()
    }

    override fun initFailure(error: Throwable?) {
        dismissProgress()
        showErrorDialog()
    }

    override fun onSurveySubmitted(conversationId: String, starRating: Int) {
        onBackPressed()
    }


    override fun onError(error: String) {
        ErrorReporter.removeVisibility(applicationContext)
        showErrorDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Both handled items still fall through to super, so the returned value is always super's.
        when (item.itemId) {
            android.R.id.home -> {
                CvsChatLibrary.getAnalyticsManager()?.trackBackPressed()
                finish()
            }
            ViewIds.chat_resolve_conversation -> {
                CvsChatLibrary.getAnalyticsManager()?.trackResolveConversation()
                chatManager.clearSdkState()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onLinkClicked(link: String) {
        viewModel.handleDeepLink(link, this)
        CvsChatLibrary.handleUrl(link)
    }

    fun dismissProgress() {
        ProgressDialogManager.dismiss()
    }

    /**
     * Alternates the view model's ready flag: from ready it only clears the flag; otherwise it
     * clears the session and sets the flag again. Two calls starting from ready give false, then a
     * cleared session with ready true.
     */
    fun restartChat() {
        if(viewModel.isReady())
            viewModel.setReady(false)
        else{
            dismissProgress()
            viewModel.clearSession()
            viewModel.setReady(true)
        }
    }

    fun showProgress() {
        ProgressDialogManager.show()
    }

    fun showErrorDialog(title: String = "", message: String = "") {
        // Nothing is shown once the activity is finishing.
        if(isFinishing) return
        // An expired token leads to restartChat instead of a dialog.
        if(!viewModel.isTokenValid()) {
            restartChat()
            return
        }
        var displayTitle = title
        // Empty arguments fall back to string resources, so a call with no arguments shows
        // we_are_sorry and chat_generic_message.
        if(title.isEmpty())  displayTitle = getString(StringIds.we_are_sorry)
        var displayMessage = message
        if(displayMessage.isEmpty()) displayMessage = getString(StringIds.chat_generic_message)
        showAlertDialog(
            displayTitle,
            displayMessage
        ) {
            // Confirming the dialog cancels it and closes the activity.
            dialog, _ ->
            dialog.cancel()
            this.finish()
        }
        // Analytics receives the message argument as passed, not the resolved display text.
        CvsChatLibrary.getAnalyticsManager()?.trackError(message)
    }
}
