/*
 * Runs the home screen: a set of boolean flags records which cards (refills, past-due and upcoming
 * reminders, payment, new messages) should show, and updateHomePageCards turns those flags into
 * visibility for the cards, their wrapper and the dividers between them. The account-balance and
 * Rx-list request callbacks, the reminder refresh and the unread-message count each update flags
 * or cached data and then redraw. The view fields are dereferenced with !!, so they must be bound
 * before any of these methods runs.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.text.format.Time
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ExpireTokenResponse
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse
import com.selvilor.specialtyrx.data.models.b_2
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.o_2
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import dagger.hilt.android.AndroidEntryPoint
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import org.apache.commons.lang3.BooleanUtils
import org.json.JSONException
import org.json.JSONObject
import t4.i_2

/**
 * Hilt-injected activity that also acts as its own click listener.
 */
@AndroidEntryPoint
class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {

    var expireTokenForFBPerf: String? = null
    var logoutURLForFBPerf: String? = null
    var mfaLogoutViewModel: MFALogoutViewModel? = null
    var appUpdateManager: AppUpdateManager? = null
    /**
     * Set to the time of each updateHomeScreenView pass.
     */
    private var mResumedTimestamp: Date? = null
    var isUserLoggedIn = false
    /**
     * These flags are read together by updateHomePageCards. Each writer sets its flag first and
     * then calls that method so the layout matches.
     */
    var refillCardVisible = false
    internal var makePaymentCardVisible: Boolean = false
    var newMessageCard: View? = null
    private var newMessageCount: TextView? = null
    private var newMessageCardVisible = false
    /**
     * Separate from newMessageCardVisible: this one decides the messaging divider, while
     * newMessageCardVisible decides whether the card wrapper stays shown.
     */
    internal var newMessagingCardVisible = false

    private var upcomingCardVisible = false
    private var pastDueCardVisible = false
    private var upcomingReminder: b_2? = null
    private var overDueReminders: List<b_2>? = null


    private var updateCardsWrapper: View? = null
    internal var readyRefillsCard: View? = null
    private var pastDueRemindersCard: View? = null
    private var upcomingRemindersCard: View? = null
    private var accountTypeIcon: ImageView? = null
    private var accountBalanceDescription: TextView? = null
    private var accountTypeText: TextView? = null
    /**
     * Gets one formatted time string appended per reminder by updateReminders. It is not cleared
     * there, so repeated calls add more entries.
     */
    private var timesToSendToNextScreen = java.util.ArrayList<String>()


    internal var specialtyRxDao: y4.b_2? = null
    var installedStateListener: InstallStateUpdatedListener? = null
    var disableChatIcon = false
    var getexpireTokenSuccessListener: Response.Listener<ExpireTokenResponse>? = null
    var errorListener: Response.ErrorListener? = null
    var mMessageReceiver: BroadcastReceiver? = null
    var mMessageReceiverLogout: BroadcastReceiver? = null
    var mMessageReceiverFirebaseTrash: BroadcastReceiver? = null
    var mNewSecureMessageReceiver: BroadcastReceiver? = null

    companion object {
        /**
         * Log tag used by every log call in this class.
         */
        val TAG: String = HomePageActivity::class.java.name
    }

    /**
     * Sets the payment card's icon, description and action text from the autopay flag,
     * pending-payment state and balance. The nonzero and zero balance cases are handled by two
     * separate if-chains, so exactly one branch runs for any input. With a nonzero balance,
     * autopay on and nothing pending, the description is not written here and keeps its earlier
     * text. The balance callback clears it first by calling this with a zero balance.
     */
    private fun updateAutomaticPaymentsView(
        autoPayEnabled: Boolean,
        hasPendingTransactions: Boolean,
        accountBalance: Double
    ) {
        if (autoPayEnabled && accountBalance != 0.0) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            if (hasPendingTransactions) {
                accountBalanceDescription!!.setText(R.string.account_balance_description_pending_payment)
            }
            accountTypeText!!.setText(R.string.view_account)
        } else if (!autoPayEnabled && accountBalance != 0.0){
            // Example: autopay off, balance 25.5, not pending gives the make-payment icon, an
            // empty description and the make-payment label. If a payment is pending, it shows the
            // history icon and the pending-recent text instead.
            if (hasPendingTransactions) {
                accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
                accountBalanceDescription!!.setText(R.string.account_balance_description_pending_recent)
                accountTypeText!!.setText(R.string.view_account)
            } else {
                accountTypeIcon!!.setImageResource(R.drawable.icon_make_payment)
                accountBalanceDescription!!.setText("")
                accountTypeText!!.setText(R.string.make_payment_text)
            }
        }
        // With a zero balance, both autopay states give the same result: the history icon, an
        // empty description and the view-account label.
        if (autoPayEnabled && accountBalance == 0.0) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            accountBalanceDescription!!.setText("")
            accountTypeText!!.setText(R.string.view_account)
        } else if (!autoPayEnabled && accountBalance == 0.0) {
            accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
            accountBalanceDescription!!.setText("")
            accountTypeText!!.setText(R.string.view_account)
        }
    }

    /**
     * The two setup calls run before any flag is read, so anything they change takes effect in
     * this pass.
     */
    private fun updateHomePageCards() {
        setupPastDueRemindersCard()
        setupUpcomingReminderCard()
        // The wrapper is hidden only when all five flags are false. If any one card should show,
        // it becomes visible.
        if (!refillCardVisible && !pastDueCardVisible && !upcomingCardVisible && !makePaymentCardVisible && !newMessageCardVisible) {
            updateCardsWrapper!!.visibility = View.GONE
        } else {
            updateCardsWrapper!!.visibility = View.VISIBLE
        }
        // This only turns the divider on and never hides it here.
        if (newMessagingCardVisible && (refillCardVisible || pastDueCardVisible || upcomingCardVisible)) {
            findViewById<View>(R.id.messaging_divider).visibility = View.VISIBLE
        }
        // Example: payment and refill cards give the payment divider. Payment and upcoming cards
        // without refills give the first divider. Any other case hides both, but the ladder below
        // may set first_divider again.
        if (makePaymentCardVisible && refillCardVisible) {
            findViewById<View>(R.id.payment_divider).visibility = View.VISIBLE
        } else if (makePaymentCardVisible && upcomingCardVisible&&!refillCardVisible) {
            findViewById<View>(R.id.first_divider).visibility = View.VISIBLE

        } else {
            findViewById<View>(R.id.payment_divider).visibility = View.GONE
            findViewById<View>(R.id.first_divider).visibility = View.GONE
        }
        //4a. if refill card is visible and Past & Upcoming cards are not
        if (refillCardVisible && !pastDueCardVisible && !upcomingCardVisible) {
            findViewById<View>(R.id.first_divider).visibility = View.GONE
            findViewById<View>(R.id.second_divider).visibility = View.GONE
            pastDueRemindersCard!!.visibility = View.GONE
            upcomingRemindersCard!!.visibility = View.GONE
        } else if (refillCardVisible && upcomingCardVisible && !pastDueCardVisible) { //4b. Refill card and Upcoming Card are visible
            findViewById<View>(R.id.first_divider).visibility = View.VISIBLE
            readyRefillsCard!!.visibility = View.VISIBLE
            upcomingRemindersCard!!.visibility = View.VISIBLE
            pastDueRemindersCard!!.visibility = View.GONE

            findViewById<View>(R.id.first_divider).visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider).visibility = View.GONE
        } else if (refillCardVisible && upcomingCardVisible && pastDueCardVisible) { //4c. Refill card, Past card and Upcoming card are visible
            readyRefillsCard!!.visibility = View.VISIBLE
            pastDueRemindersCard!!.visibility = View.VISIBLE
            upcomingRemindersCard!!.visibility = View.VISIBLE
            findViewById<View>(R.id.first_divider).visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider).visibility = View.VISIBLE
        } else if (!refillCardVisible && upcomingCardVisible && !pastDueCardVisible) { //4d. Only the Upcoming card is visible
            readyRefillsCard!!.visibility = View.GONE
            pastDueRemindersCard!!.visibility = View.GONE
            upcomingRemindersCard!!.visibility = View.VISIBLE

            if (makePaymentCardVisible) {
                findViewById<View>(R.id.first_divider).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.first_divider).visibility = View.GONE
            }
            findViewById<View>(R.id.second_divider).visibility = View.GONE
        } else if (!refillCardVisible && upcomingCardVisible && pastDueCardVisible) { //4e. Past card and Upcoming card are visible
            readyRefillsCard!!.visibility = View.GONE
            pastDueRemindersCard!!.visibility = View.VISIBLE
            upcomingRemindersCard!!.visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider).visibility = View.VISIBLE
        } else if (!refillCardVisible && !upcomingCardVisible && pastDueCardVisible) { //4f. Only the Past card is visible
            readyRefillsCard!!.visibility = View.GONE
            pastDueRemindersCard!!.visibility = View.VISIBLE
            upcomingRemindersCard!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider).visibility = View.GONE
            findViewById<View>(R.id.second_divider).visibility = View.GONE
        } else if (refillCardVisible && pastDueCardVisible && !upcomingCardVisible) { //4g. Refill card and Past card are visible
            readyRefillsCard!!.visibility = View.VISIBLE
            pastDueRemindersCard!!.visibility = View.VISIBLE
            upcomingRemindersCard!!.visibility = View.GONE
            findViewById<View>(R.id.first_divider).visibility = View.VISIBLE
            findViewById<View>(R.id.second_divider).visibility = View.GONE
        } else {
            findViewById<View>(R.id.first_divider).visibility = View.GONE
            findViewById<View>(R.id.second_divider).visibility = View.GONE
            readyRefillsCard!!.visibility = View.GONE
            pastDueRemindersCard!!.visibility = View.GONE
            upcomingRemindersCard!!.visibility = View.GONE
        }
    }

    /**
     * The result of o_2.f() is stored for later use, and o_2.b is sorted in place with o_2.c as
     * the comparator before being filtered. A null or empty o_2.b clears both reminder flags and
     * the stored upcoming reminder. After that, the cards are redrawn and the timestamp is
     * recorded.
     */
    internal fun updateHomeScreenView() {
        overDueReminders = o_2.f()
        var reminders = o_2.b
        if (reminders != null && !reminders.isEmpty()) {
            // Collections.sort reorders the shared list itself, so the variable is read again
            // afterwards to make the order explicit.
            Collections.sort(o_2.b, o_2.c)
            reminders = o_2.b
            filterForSingleAlarms(reminders)
        } else {
            upcomingCardVisible = false
            pastDueCardVisible = false
            upcomingReminder = null
        }
        updateHomePageCards()
        mResumedTimestamp = Date()
    }

    internal fun updateMessageCountView() {
        // Reads the stored unread count under the string-resource key and falls back to 0 when
        // none is stored.
        val count = specialtyRxDao!!.g(getString(R.string.unread_message_count), 0)
        // The badge and card show only for a positive count while the user is logged in. Otherwise
        // both are hidden and the card flag is cleared. invalidateOptionsMenu runs in both
        // branches so the menu is rebuilt against the new count.
        if (count > 0 && isUserLoggedIn) {
            invalidateOptionsMenu()
            newMessagingCardVisible = true
            newMessageCount!!.text = "$count"
            newMessageCount!!.visibility = View.VISIBLE
            newMessageCard!!.visibility = View.VISIBLE
            newMessageCardVisible = true
            // The text is set only for a count of exactly 1. Other counts leave the label the
            // layout or an earlier call gave it.
            if (count == 1) {
                findViewById<TextView>(R.id.new_message_text).text = "New Secure Message"
            }
        } else {
            invalidateOptionsMenu()
            newMessageCount!!.visibility = View.GONE
            newMessageCard!!.visibility = View.GONE
            newMessageCardVisible = false
        }
        // The listener is set again on every call, whether or not the card is visible.
        newMessageCard!!.setOnClickListener { specialtyRxDao!!.T0("apphome")
        com.selvilor.specialtyrx.utils.a_2.k(this@HomePageActivity) }


    }

    /**
     * Uses the same count rule as updateMessageCountView but only touches the badge. It changes
     * neither the card nor the visibility flags.
     */
    private fun updateMessageCountViewSecureChat() {
        val count = specialtyRxDao!!.g(getString(R.string.unread_message_count), 0)
        if (count > 0 && isUserLoggedIn) {
            invalidateOptionsMenu()

            newMessageCount!!.text = "$count"
            newMessageCount!!.visibility = View.VISIBLE
        } else {
            invalidateOptionsMenu()
            newMessageCount!!.visibility = View.GONE
        }
    }

    /**
     * Walks every list in the map from o_2.j() and turns each reminder's time into display text
     * for the next screen.
     */
    private fun updateReminders() {
        val map = o_2.j()
        for ((_, value) in map) {
            for (reminder in value) {
                val timeSeparation = reminder.n()
                // Converts the value to the device's current timezone before formatting, so the
                // strings show local wall-clock time.
                timeSeparation.switchTimezone(Time.getCurrentTimezone())
                // The format uses a 12-hour clock with a space-padded hour. Example: 21:05 becomes
                // " 9:05 PM".
                val timeAsString = timeSeparation.format("%l:%M %p")
                timesToSendToNextScreen.add(timeAsString)
            }
        }
    }

    private fun updateSecureChatView() {
        specialtyRxDao!!.o("key_user_name")
        if (isUserLoggedIn) {
            getTrustedLoginToken()
        }
    }


    /**
     * Builds one entry per item of the welcome-options string array, passing the same text as both
     * arguments.
     */
    private fun welcomeOptions(context: Context): List<ua.k_2<String, String>> {
        val output: MutableList<ua.k_2<String, String>> = ArrayList()
        val options = context.resources.getStringArray(R.array.livechat_welcome_options)
        for (option in options) {
            output.add(ua.q_2.a(option, option))
        }
        return output
    }

    /**
     * Appends the account-balance path to the base services URL held in string resources.
     */
    fun getAGPURL(): String {
        val baseURL = SpecialtyRxApp.getCVSApplicationContext()
            .getString(R.string.apigee_services_url) + "/specialty/patient/account/v1/retrieve-account-balance"
        return baseURL
    }

    //region FETCH ACCOUNT BALANCE HELPER METHODS

    /*
     * Retrieve the Account Balance
     */
    fun getFetchAccountBalance(): u4.t_2? {
        // Nothing is sent when the user is logged out. When logged in, the request is queued here
        // rather than handed back.
        if (isUserLoggedIn) {
            val request = FetchAccountBalanceRequest(getAGPURL(),
                Response.Listener<JSONObject> { response ->
                    try {
                        if (null != response) {
                            // The raw response is cached on the application before any parsing, so
                            // it is kept even if a field read below throws.
                            SpecialtyRxApp.getCVSApplicationContext().setAccountBalanceResponse(response)
                            // This resets the card to the zero-balance, autopay look and clears
                            // the description before the real values are applied.
                            updateAutomaticPaymentsView(true, false, 0.0)
                            // A missing or JSON-null accountBalance becomes an empty string, which
                            // takes the zero-balance path below.
                            val balance = when {
                                !response.isNull("accountBalance") -> response.getString("accountBalance")
                                else -> ""
                            }
                            // getString throws JSONException when autoPay or latestPaymentState is
                            // absent. The catch below then only logs, leaving the card as reset
                            // above.
                            val automaticPaymentsAvailableFlag =
                                response.getString("autoPay")
                            val accountBalanceTransInProgress =
                                response.getString("latestPaymentState")
                            if (!balance.isNullOrEmpty()) {
                                var balanceDouble = 0.0
                                try {
                                    // A balance that cannot be parsed is logged and stays 0.0, so
                                    // it is treated like a zero balance.
                                    balanceDouble = balance.toDouble()
                                } catch (e: Exception) {
                                    com.selvilor.specialtyrx.utils.r_2.b(TAG, e.toString())
                                }
                                var autoPaysEnabled = false
                                // BooleanUtils.toBoolean accepts "true", "yes" and "on" in any
                                // case. The pending state below uses Boolean.parseBoolean, which
                                // accepts only "true", so "PENDING" counts as not pending.
                                if (!automaticPaymentsAvailableFlag.isNullOrEmpty()) {
                                    autoPaysEnabled =
                                        BooleanUtils.toBoolean(automaticPaymentsAvailableFlag)
                                }

                                if (balanceDouble != 0.0) {
                                    com.selvilor.specialtyrx.utils.r_2.a(TAG, "$balanceDouble")
                                    com.selvilor.specialtyrx.utils.r_2.a(
                                        TAG,
                                        accountBalanceTransInProgress.toString()
                                    )
                                    if (autoPaysEnabled) {
                                        updateAutomaticPaymentsView(
                                            true,
                                            java.lang.Boolean.parseBoolean(
                                                accountBalanceTransInProgress
                                            ), balanceDouble
                                        )
                                    } else {
                                        updateAutomaticPaymentsView(
                                            false,
                                            java.lang.Boolean.parseBoolean(
                                                accountBalanceTransInProgress
                                            ), balanceDouble
                                        )
                                    }
                                } else {
                                    // For a zero, unparseable, empty or null balance, both the
                                    // upcoming and payment flags are cleared and the cards
                                    // redrawn.
                                    upcomingCardVisible = false
                                    makePaymentCardVisible = false
                                    updateHomePageCards()
                                }
                            } else {
                                upcomingCardVisible = false
                                makePaymentCardVisible = false
                                updateHomePageCards()
                            }
                        } else {
                            upcomingCardVisible = false
                            makePaymentCardVisible = false
                            updateHomePageCards()
                        }
                    } catch (e: JSONException) {
                        com.selvilor.specialtyrx.utils.r_2.b(TAG, "Response Error: " + response.toString())
                        com.selvilor.specialtyrx.utils.r_2.b(TAG, e.toString())
                    }
                }, Response.ErrorListener { error ->
                try {
                    // Error bodies are only logged, and the cards are not changed on failure.
                    if (error.message == null) return@ErrorListener
                    val errorBody = error.message
                    com.selvilor.specialtyrx.utils.r_2.a(TAG, errorBody)
                    // Keeps the text from the first "{" on. Example: "400 {\"message\":\"x\"}"
                    // gives the JSON object and logs "x". With no "{", indexOf returns -1 and
                    // substring throws, which the generic catch logs.
                    val agpErrorResponse = errorBody?.substring(errorBody.indexOf("{"))
                    com.selvilor.specialtyrx.utils.r_2.a(TAG, agpErrorResponse)
                    val errorResponse = JSONObject(agpErrorResponse)
                    val errorMessage = errorResponse.getString("message")
                    com.selvilor.specialtyrx.utils.r_2.a(TAG, errorMessage)

                } catch (e: Exception) {
                    com.selvilor.specialtyrx.utils.r_2.b(TAG, "Error: " + error.message)
                }
            })

            // The request gets a 60-second timeout and zero retries, so a slow server results in
            // one failed attempt rather than repeated sends.
            request.retryPolicy = DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
            p4.j_2.a().c(getAGPURL())
            SpecialtyRxApp.getCVSApplicationContext().addToRequestQueue(request)
        }
        return null
    }

    //endregion

    //region FETCH RX LIST HELPER METHODS

    /**
     * Request the patient's Rx list. The response is cached and used to update the refills card on the Home Page.
     */
    fun getFetchRxListRequest(): u4.k_2? {
        // Returns null when logged out. Otherwise it builds the request but does not queue it, so
        // the caller must add it to a request queue.
        if (isUserLoggedIn) {
            val request = u4.k_2(
                r4.b_2.c(this).b(),
                i_2(specialtyRxDao!!.X()),
                Response.Listener<PrescriptionListResponse> {
                    // A successful response is cached on the application first, then used to
                    // redraw the refills card.
                    responseBody -> SpecialtyRxApp.getCVSApplicationContext().setCachedRxListResponse(responseBody)
                    this@HomePageActivity.updateRefillCard(responseBody)
                },
                Response.ErrorListener {
                }
            )
            return request
        }
        return null
    }

    //endregion

}
