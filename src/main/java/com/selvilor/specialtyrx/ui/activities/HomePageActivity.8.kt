/*
 * Sets up the home dashboard screen. onCreate reads login, fingerprint and token state from the
 * DAO returned by y4.b.L(), reads three remote-config flags, then inflates the homepage layout and
 * installs the toolbar. When an intent is present, it looks up the dashboard cards and routes
 * their clicks to this activity as its View.OnClickListener. It then handles the logout and
 * push-notification extras, registers broadcast receivers and clears several stored strings. The
 * fields filled here are shared with the rest of the class. setUpContactNumbers, registerObservers
 * and registerObserversRefresh run last, whether or not the intent was null.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.selvilor.specialtyrx.BuildConfig
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.ui.dialogs.BuildInfoDialogFragment
import com.selvilor.specialtyrx.utils.a
import com.selvilor.specialtyrx.utils.j
import com.selvilor.specialtyrx.utils.s
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.AndroidEntryPoint
import java.util.HashMap

/**
 * Hilt injects this activity's members during super.onCreate, so they are ready before the rest of
 * onCreate runs.
 */
@AndroidEntryPoint
class HomePageActivity : BaseNavigationDrawerActivity(), View.OnClickListener {

    companion object {
        /**
         * Used as the log tag when the launching intent is null.
         */
        val TAG: String = HomePageActivity::class.java.simpleName
    }

    var viewPrescriptions: ImageView? = null
    var viewOrders: ImageView? = null
    var refillPrescriptions: ImageView? = null
    var context: Context? = null
    private var mRefillAsGuestCard: View? = null
    /**
     * Read once in onCreate. It decides the dashboard pageload event, whether the sign-in tap does
     * anything, whether the adherence listener fires and whether the order history row shows.
     */
    var isUserLoggedIn: Boolean = false
    private var mServer: r4.b? = null
    var specialtyRxDao: y4.b? = null
    private var intent: Intent? = null

    private var updateCardsWrapper: View? = null
    var newMessageCard: View? = null
    private var newMessageCount: TextView? = null
    var readyRefillsCard: View? = null
    private var readyRefillsCount: TextView? = null

    private var makePaymentNowCard: View? = null
    private var accountBalanceCard: View? = null
    private var accountTypeLayout: View? = null
    private var accountTypeIcon: ImageView? = null
    private var accountTypeText: TextView? = null
    private var accountBalanceAmount: TextView? = null
    private var makePaymentBalance: TextView? = null
    private var makePaymentBalanceSymbol: TextView? = null
    private var accountBalanceDescription: TextView? = null
    private var accountBalanceDescriptionSymbol: TextView? = null

    private var pastDueRemindersCard: View? = null
    private var upcomingRemindersCard: View? = null
    private var upcomingReminder: com.selvilor.specialtyrx.data.models.b? = null

    private var tryMessagingCard: View? = null
    private var tryMessagingClose: ImageView? = null
    private var isFingerprintEnrolled: Boolean = false
    private var savedLoginToken: String? = null
    private var isImpCookie: Boolean = false
    private var mFirebaseConfigUtil: com.selvilor.specialtyrx.utils.j? = null
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    private var isMFAFlagEnabled: Boolean = false
    private var mfaLogoutViewModel: MFALogoutViewModel? = null
    private var mfaRefreshViewModel: RefreshViewModel? = null
    /**
     * Comes from the remote-config key isNewErrorForLogin and stays false when the config object
     * is null.
     */
    var mfaNewErrors: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        specialtyRxDao = y4.b.L()
        // Each elvis default makes a null DAO behave like a logged-out user without fingerprint
        // enrollment.
        isUserLoggedIn = specialtyRxDao?.w0() ?: false
        isFingerprintEnrolled = specialtyRxDao?.p0() ?: false
        // Calling toString on a nullable result gives the text "null" when X() returns null, so
        // this field is never null itself.
        savedLoginToken = specialtyRxDao?.X().toString()
        mFirebaseConfigUtil = j.g(this)
        mFirebaseRemoteConfig = mFirebaseConfigUtil?.i()

        // Each flag falls back to false when the remote-config object is null; getBoolean also
        // returns false for a key with no value.
        isImpCookie = mFirebaseRemoteConfig?.getBoolean("imp_cookie_flag") ?: false
        isMFAFlagEnabled = mFirebaseRemoteConfig?.getBoolean("enable_mfa_login_flow") ?: false
        mfaNewErrors = mFirebaseRemoteConfig?.getBoolean("isNewErrorForLogin") ?: false

        // The pageload event is only sent for logged-in users.
        if (isUserLoggedIn) {
            p4.j.a().c("android_spec_dashboard_pageload")
        }

        // The layout must be set before any findViewById below. Otherwise lookups return null and
        // the casts that follow throw.
        setMainContainerRootContent(R.layout.homepage_layout)
        setNavEnabled(true)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar

        toolbar.logo = t1.h.e(resources, R.drawable.logo_reg_white, null)
        toolbar.setLogoDescription(R.string.logo_description)

        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar on the line above having installed the toolbar as
        // the action bar.
        supportActionBar!!.x(false)
        toolbar.logo

        mServer = r4.b.c(this)

        mfaLogoutViewModel =
            androidx.lifecycle.i0(this).a(MFALogoutViewModel::class.java)
        mfaRefreshViewModel =
            androidx.lifecycle.i0(this).a(RefreshViewModel::class.java)

        this.intent = getIntent()

        // With a null intent, every card lookup, listener, receiver and extra check is skipped.
        // Only the debug dialog and the three final calls run.
        if (this.intent == null) {
            Log.e(TAG, "Intent is null in homepage")
        } else {
            specialtyRxDao = y4.b.L()
            getFastComponents(specialtyRxDao, false)

            // The tap opens SignInPage and finishes this activity only when no user is logged in;
            // for a logged-in user it does nothing.
            findViewById<View>(R.id.sign_in_layout).setOnClickListener {
                if (!isUserLoggedIn) {
                    Intent(this, SignInPage::class.java).apply {
                        startActivity(this)
                        finish()
                    }
                }
            }

            refillPrescriptions =
                findViewById<View>(R.id.refillPrescriptionsIcon) as ImageView
            viewOrders = findViewById<View>(R.id.viewOrdersIcon) as ImageView
            viewPrescriptions =
                findViewById<View>(R.id.viewPrescriptionsIcon) as ImageView
            context = this

            val feedbackView = findViewById<View>(R.id.send_feedback) as TextView
            feedbackView.typeface = com.selvilor.specialtyrx.utils.s.k(
                context,
                s.m.REGULAR
            )

            val termsView = findViewById<View>(R.id.terms_and_privacy) as TextView
            termsView.typeface = com.selvilor.specialtyrx.utils.s.k(
                context,
                s.m.REGULAR
            )

            updateCardsWrapper = findViewById(R.id.updates_cards_wrapper)
            newMessageCard = findViewById(R.id.messageLayout)
            // A cast of null to the non-null TextView type throws, so the message card layout must
            // contain this child. The same holds for the refill count and the close icon.
            newMessageCount = newMessageCard?.findViewById<View>(R.id.new_message_count) as TextView
            newMessageCount!!.typeface = s.k(context, s.m.REGULAR)

            readyRefillsCard = findViewById(R.id.refillLayout)
            readyRefillsCount =
                readyRefillsCard?.findViewById<View>(R.id.ready_refills_count) as TextView
            readyRefillsCount!!.typeface = s.k(context, s.m.REGULAR)
            pastDueRemindersCard = findViewById(R.id.pastDueReminder)
            upcomingRemindersCard = findViewById(R.id.upcomingReminder)
            mRefillAsGuestCard = findViewById(R.id.refill_as_guest_card)

            tryMessagingCard = findViewById(R.id.try_messaging_layout)
            tryMessagingClose =
                tryMessagingCard?.findViewById<View>(R.id.try_messaging_close) as ImageView
            (findViewById<View>(R.id.try_messaging_text_1) as TextView).text =
                Html.fromHtml(getString(R.string.try_messaging_text_1))

            val viewProgress = findViewById<View>(R.id.viewProgress) as LinearLayout
            val managePrescription =
                findViewById<View>(R.id.manage_reminders) as LinearLayout
            val addPrescription =
                findViewById<View>(R.id.new_reminder) as LinearLayout
            val viewHistoryLayout =
                findViewById<View>(R.id.viewOrders) as LinearLayout
            val linearRefillPrescriptions =
                findViewById<View>(R.id.refillPrescriptions) as LinearLayout
            val linearViewPrescriptions =
                findViewById<View>(R.id.viewPrescriptions) as LinearLayout


            makePaymentNowCard = findViewById(R.id.payment_layout)
            makePaymentNowCard?.setOnClickListener(this)

            accountBalanceCard = findViewById(R.id.account_balance_layout)
            accountTypeLayout = findViewById(R.id.account_type_layout)
            accountTypeLayout?.setOnClickListener(this)
            accountTypeIcon = findViewById<View>(R.id.icon_account_type) as ImageView
            accountTypeText = findViewById<View>(R.id.account_type_text) as TextView
            accountBalanceAmount =
                findViewById<View>(R.id.account_balance_amount) as TextView
            makePaymentBalance =
                findViewById<View>(R.id.make_payment_now_account_balance) as TextView
            makePaymentBalanceSymbol =
                findViewById(R.id.make_payment_now_balance_text)
            accountBalanceDescription =
                findViewById<View>(R.id.account_balance_description) as TextView
            accountBalanceDescriptionSymbol =
                findViewById(R.id.account_balance_amount_text)

            // All these rows, the cards and the two footer links share this activity's onClick,
            // which has to tell them apart by the clicked view.
            addPrescription.setOnClickListener(this)
            managePrescription.setOnClickListener(this)
            viewProgress.setOnClickListener(this)
            viewHistoryLayout.setOnClickListener(this)
            linearRefillPrescriptions.setOnClickListener(this)
            linearViewPrescriptions.setOnClickListener(this)
            readyRefillsCard?.setOnClickListener(this)
            pastDueRemindersCard?.setOnClickListener(this)
            upcomingRemindersCard?.setOnClickListener(this)
            mRefillAsGuestCard?.setOnClickListener(this)

            findViewById<View>(R.id.send_feedback).setOnClickListener(this)
            findViewById<View>(R.id.terms_and_privacy).setOnClickListener(this)

            // The !! holds here because this branch runs only when the intent field is non-null.
            showNotificationDialog(this.intent!!)
            // A logout extra shows the signed-out dialog and resets the user-clicked-logout and
            // FEP flags to false.
            if (getIntent().getBooleanExtra("logout", false)) {
                showOkErrorDialog(R.string.you_have_been_signed_out)
                specialtyRxDao?.B("key_user_clicked_logout", false)
                specialtyRxDao?.B("key_fep_user", false)
            }
            // When q1() is true, the unread message count is stored as 0. Then a.j or a.i is
            // chosen by key_user_auto_logged_out. That flag is cleared afterwards, so a later pass
            // through here takes the a.i branch unless something sets it again.
            if (specialtyRxDao?.q1() == true) {
                specialtyRxDao?.v(getString(R.string.unread_message_count), 0)
                val userLoggedOutAutomatically =
                    specialtyRxDao?.b(
                        "key_user_auto_logged_out",
                        false
                    )

                if(userLoggedOutAutomatically!!){
                    a.j(
                        this,
                        true,
                        false
                    )

                }else{
                    a.i(
                        this,
                        true
                    )
                }

                specialtyRxDao?.B("key_user_auto_logged_out", false)
                specialtyRxDao?.B("key_fep_user", false)
            }

            // The listener fires only for a logged-in user when p1() returns false. After showing
            // the new adherence view, it stores true under KEY_PREF_SHOW_NEW_ADHERENCE_HOME.
            adherenceDialogListener = {
                if (isUserLoggedIn && !specialtyRxDao!!.p1()) {
                    showNewAdherence()
                    specialtyRxDao!!.B(
                        BuildConfig.KEY_PREF_SHOW_NEW_ADHERENCE_HOME,
                        true
                    )
                }
            }

            // "App Launch" with source Direct is sent only when the action matches ACTION_MAIN,
            // ignoring case. "Home" is sent on every creation that reaches this point.
            val map: MutableMap<String, String> = HashMap()
            map["source"] = "Direct"

            if (getIntent() != null) {
                if (getIntent().action != null && getIntent().action.equals(
                        Intent.ACTION_MAIN, ignoreCase = true
                    )
                ) {
                    p4.f.g(this).l("App Launch", map)
                }
            }
            p4.f.g(this).m("Home")

            if (getIntent().extras != null) {
                // Because && binds tighter than ||, the branch runs when google.sent_time is
                // present, or when IS_FROM_NOTIFICATION is present together with google.sent_time
                // or a true IS_SECURE_CHAT. For example, IS_FROM_NOTIFICATION with
                // IS_SECURE_CHAT=true enters, but IS_FROM_NOTIFICATION alone does not.
                if (getIntent().extras!!.containsKey("google.sent_time") || getIntent().extras!!.containsKey(
                        "IS_FROM_NOTIFICATION"
                    ) && (getIntent().extras!!.containsKey("google.sent_time") || getIntent().extras!!.getBoolean(
                        "IS_SECURE_CHAT"
                    ))
                ) {
                    val secureMsgPushNotifAnalyticsMap: MutableMap<String, String> = HashMap()
                    secureMsgPushNotifAnalyticsMap["Source"] = "push"
                    p4.f.g(applicationContext)
                        .l("Button Click: Secure Messaging|Entry Point", secureMsgPushNotifAnalyticsMap)

                    // "apppush" is stored through T0 before handleSecureChatNotifNavigation runs.
                    specialtyRxDao?.T0("apppush")
                    handleSecureChatNotifNavigation()
                }
            }
            // These four receivers are set up on every creation that has an intent.
            initializeRecieverForBadgeCount()
            initializeRecieverRefreshToken()
            initializeRecieverLogout()
            initializeRecieverFireBaseTrash()

            // Four stored values are reset to empty strings on each such creation.
            specialtyRxDao?.F0("")
            specialtyRxDao?.H0("")
            specialtyRxDao?.D0("")
            specialtyRxDao?.C0("")
            p4.e.f(applicationContext)
            // The order history row is hidden only when a user is logged in and G() returns true;
            // in every other case it is shown. The !! on G() throws if the DAO is null.
            if (isUserLoggedIn) {
                if (specialtyRxDao?.G()!!) {
                    viewHistoryLayout.visibility = View.GONE
                } else {
                    viewHistoryLayout.visibility = View.VISIBLE
                }
            } else {
                viewHistoryLayout.visibility = View.VISIBLE
            }

            val myHandlerThread = HandlerThread("MyHandlerThread")
            myHandlerThread.start()
            Handler(myHandlerThread.looper).post {
            }
        }

        // The build info dialog appears only in the debug build type and only when launched with
        // ACTION_MAIN. It is made cancelable after show is called.
        if (BuildConfig.BUILD_TYPE.contentEquals("debug") && getIntent().action != null && getIntent().action == Intent.ACTION_MAIN) {
            var infoDialog = BuildInfoDialogFragment()
            infoDialog.show(fragmentManager, "InfoDialog")
            infoDialog.isCancelable = true
        }
        // These three calls run even when the intent was null, so they cannot rely on the card
        // views having been looked up.
        setUpContactNumbers()
        registerObservers()
        registerObserversRefresh()
    }

}
