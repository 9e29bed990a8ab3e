/*
 * Drives the home screen's dashboard cards and web cookies. It sets web view cookies from a
 * version string, shows a reminder dialog built from notification intent extras, and shows or
 * hides the refill, account balance and make-payment cards based on API results. Each card update
 * records visibility in the matching *CardVisible flag and finishes with updateHomePageCards().
 * The view fields must be assigned before these updates run: while they are null, the balance
 * method leaves every view alone and the refill methods hide or skip the card.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.TextView
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.api.models.response.PrescriptionListResponse
import com.selvilor.specialtyrx.api.models.response.RetrieveAccountBalanceResponseModel
import com.selvilor.specialtyrx.data.models.ReminderModel
import com.selvilor.specialtyrx.utils.ReminderDialogs
import javax.inject.Inject
import org.apache.commons.lang3.StringEscapeUtils
import p4.AnalyticsTracker
import y4.SpecialtyRxDao

class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {
    //Views
    private var readyRefillsCard: View? = null
    private var accountBalanceCard: View? = null
    private var makePaymentNowCard: View? = null
    private var readyRefillsCount: TextView? = null
    private var accountBalanceAmount: TextView? = null
    private var makePaymentBalance: TextView? = null
    private var makePaymentBalanceSymbol: TextView? = null
    private var accountBalanceDescription: TextView? = null
    private var accountTypeIcon: ImageView? = null
    private var accountBalanceDescriptionSymbol: TextView? = null
    private var accountTypeText: TextView? = null

    /**
     * Last refill count applied by either updateRefillCard overload; it stays unchanged when the
     * refill views are missing or the response is null.
     */
    private var countRxsReadyForRefill = 0

    /**
     * Each flag is set in the same step as its card's visibility, so other code can read card
     * state without querying the views.
     */
    var refillCardVisible = false
    var accountBalanceCardVisible = false
    var makePaymentCardVisible = false

    var refreshURLForFBPerf: String? = null

    var timesToSendToNextScreen: ArrayList<String> = ArrayList()

    companion object {
        val TAG: String = HomePageActivity::class.java.simpleName
    }

    /**
     * Filled by Hilt field injection; updateAccountBalanceCard dereferences it with !!, so
     * injection must happen before any balance update.
     */
    @Inject
    @JvmField
    var specialtyRxDao: SpecialtyRxDao? = null

    /**
     * Sets the refill and payment cookies for the web view, or clears them when no version is given.
     */
    fun setRefillCookie(CurrentVersion: String?, refillCookieVersion: String) {

        // CookieManager is a process-wide singleton, so cookies set here apply to every WebView in
        // the app.
        val cookieManager = CookieManager.getInstance()

        if (CurrentVersion != null) {

            // The cookie text is refillCookieVersion followed directly by CurrentVersion, so any
            // cookie name and '=' must already be part of refillCookieVersion.
            cookieManager.setCookie(
                    ".pharmacy-portal.example",
                    "$refillCookieVersion$CurrentVersion;domain=.pharmacy-portal.example;path=/;version=0")
            cookieManager.setCookie(".pharmacy-portal.example", "paymentsv2=V2")

            // Matching ignores case, so "v2" behaves like "V2"; any other value sets only the two
            // cookies above.
            if (CurrentVersion.equals("V1", ignoreCase = true)) {
                cookieManager.setCookie(".pharmacy-portal.example", "aem=off;domain=.pharmacy-portal.example;path=/;version=0")
                cookieManager.setCookie(".pharmacy-portal.example", "refillv2=V1")
            } else if (CurrentVersion.equals("V2", ignoreCase = true)) {
                cookieManager.setCookie(".pharmacy-portal.example", "aem=on;domain=.pharmacy-portal.example;path=/;version=0")
                cookieManager.setCookie(".pharmacy-portal.example", "refillv2=V2")
            }
        } else {
            // With no version, setCookie with a null value is called only when the domain already
            // has cookies.
            if (cookieManager.getCookie(".pharmacy-portal.example") != null) {
                cookieManager.setCookie(".pharmacy-portal.example", null)
            }
        }
    }

    fun showNotificationDialog(intent: Intent) {
        // -1 stands for a missing id, and the check below rejects it.
        val id = intent.getLongExtra("reminder_id", -1)
        // The type is escaped twice, and that escaped form is what fromValue and the dialog
        // receive; escapeJava returns null for null input, so a missing extra still fails the null
        // check below.
        val type = StringEscapeUtils.escapeJava(StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_type")))
        // The category defaults to -1 and is not validated before it reaches ReminderModel.
        val category = intent.getLongExtra("ALERT_TYPE", -1)
        val frequency = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_frequency"))
        val time = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_time"))
        // The name may be null; the guard below does not check it.
        val name = StringEscapeUtils.escapeJava(intent.getStringExtra("reminder_name"))

        if (id != -1L && type != null && time != null && frequency != null) {
            sendAdobeEventTrackStateForRemainderAlert()
            val reminder = ReminderModel(ReminderModel.ReminderType.fromValue(type), ReminderModel.ReminderFrequency.fromValue(frequency), id, category, name)
            // For example, frequency "Daily" and time "8:00 AM" give "Daily @ 8:00 AM".
            val des = "$frequency @ $time"
            ReminderDialogs.show(this, type, des, reminder).setOnDismissListener{
                showNotificationDialogLambda5(this, it)
            }
            // Tracked only after a dialog was actually shown, meaning all required extras were
            // present.
            AnalyticsTracker.getInstance(this).trackAction("RMNDRNPPNTFCTN: View Banner Notification")
        }
    }

    fun updateAccountBalanceCard(accountBalance: RetrieveAccountBalanceResponseModel?) {

        // Stays empty when the card views are null, yet it is still sent to trackState below.
        val accountBalanceAnalyticsState: HashMap<String, String> = HashMap()

        if (accountBalanceCard != null && makePaymentNowCard != null) {
            // Only a response whose statusCode equals "0000" is displayed; a null response or any
            // other code takes the hide branch.
            if (accountBalance != null && accountBalance.statusCode == "0000") {
                specialtyRxDao!!.setSectionDisplayed("Account Balance", true)
                accountBalanceAnalyticsState["Account Balance Section"] = "displayed"
                val resultDetails = accountBalance.details
                // When details or accountBalance is null, the section is marked displayed but no
                // card, text or flag changes.
                if (resultDetails?.accountBalance != null) {
                    val balance = resultDetails.accountBalance!!.toDouble()
                    val showAutomaticPaymentsView = resultDetails.payments.payment.recentPaymentIndicator
                    val makePaymentNow = resultDetails.payments.payment.isPaymentAllowed

                    // Any nonzero balance, including a negative one, shows the make-payment card
                    // unless a recent payment is flagged; for example, 25.5 with no recent payment
                    // makes both cards visible and records "greaterthan 0".
                    if (0.0 != balance && !showAutomaticPaymentsView) {
                        specialtyRxDao!!.setAccountTypeSectionDisplayed("Account Type", true)
                        makePaymentNowCard!!.visibility = View.VISIBLE
                        accountBalanceCard!!.visibility = View.VISIBLE
                        makePaymentCardVisible = true
                        accountBalanceCardVisible = true
                        accountBalanceAmount!!.text = formatDecimalValue(balance)
                        makePaymentBalance!!.text = formatDecimalValue(balance)
                        accountBalanceAnalyticsState["Balance"] = "greaterthan 0"
                    } else {
                        specialtyRxDao!!.setAccountTypeSectionDisplayed("Account Type", false)
                        makePaymentNowCard!!.visibility = View.GONE
                        accountBalanceCard!!.visibility = View.VISIBLE
                        accountBalanceAmount!!.text = formatDecimalValue(balance)
                        makePaymentBalance!!.text = formatDecimalValue(balance)
                        makePaymentCardVisible = false
                        accountBalanceCardVisible = true
                        accountBalanceAnalyticsState["Balance"] = " 0"
                    }

                    // Called with the recent-payment indicator and the balance before the
                    // payment-allowed check below.
                    updateAutomaticPaymentsView(false, showAutomaticPaymentsView, balance)
                    // This check runs after the branch above and can override it: if payment is
                    // not allowed or a recent payment exists, both amount labels read "Payment
                    // pending", the make-payment card is hidden again, and the account card
                    // switches to its view-account icon and text.
                    if (makePaymentNow && !showAutomaticPaymentsView ) {
                        accountBalanceAmount!!.text = formatDecimalValue(balance)
                        makePaymentBalance!!.text = formatDecimalValue(balance)
                        makePaymentBalanceSymbol!!.visibility = View.VISIBLE
                        accountBalanceDescriptionSymbol!!.visibility = View.VISIBLE
                    } else {
                        accountBalanceAmount!!.text = "Payment pending"
                        makePaymentBalance!!.text = "Payment pending"
                        makePaymentNowCard!!.visibility = View.GONE
                        makePaymentBalanceSymbol!!.visibility = View.GONE
                        accountBalanceDescriptionSymbol!!.visibility = View.GONE
                        accountTypeIcon!!.setImageResource(R.drawable.icon_payment_history)
                        accountBalanceDescription!!.text = ""
                        accountTypeText!!.setText(R.string.view_account)
                    }
                }
            } else {
                // Reached only when both card views exist but the response is missing or
                // unsuccessful; both cards are hidden and analytics records "NA".
                specialtyRxDao!!.setSectionDisplayed("Account Balance", false)
                makePaymentNowCard!!.visibility = View.GONE
                accountBalanceCard!!.visibility = View.GONE
                makePaymentCardVisible = false
                accountBalanceCardVisible = false
                accountBalanceAnalyticsState["Account Balance Section"] = "notdisplayed"
                accountBalanceAnalyticsState["Balance"] = "NA"
            }
        }
        // Sent on every call, whatever branch ran.
        AnalyticsTracker.getInstance(this).trackState("Screen: Home|Account Balance", accountBalanceAnalyticsState)
        updateHomePageCards()
    }

    fun updateRefillCard(countRxsReadyForRefill: Int) {
        // Copying the field into a local lets the null check below smart-cast it.
        val readyRefillsCard: View? = readyRefillsCard
        // If either view is missing, the count is not stored and the card is hidden if it exists.
        if (readyRefillsCount == null || readyRefillsCard == null) {
            readyRefillsCard?.visibility = View.GONE
            refillCardVisible = false
        } else {
            this.countRxsReadyForRefill = countRxsReadyForRefill
            if (this.countRxsReadyForRefill != 0) {
                // Singular text is set only for a count of 1; other counts leave refill_text as it
                // already is.
                if (countRxsReadyForRefill == 1) {
                    (findViewById<View>(R.id.refill_text) as TextView).setText("Prescription to Refill")
                }
                readyRefillsCount!!.setText(this.countRxsReadyForRefill.toString())
                this.readyRefillsCard!!.visibility = View.VISIBLE
                refillCardVisible = true
            } else {
                readyRefillsCard.visibility = View.GONE
                refillCardVisible = false
            }
        }
        updateHomePageCards()
    }

    /**
     * Takes the count from the response's readyForRefillCount and otherwise follows the same rules
     * as the Int overload.
     */
    fun updateRefillCard(prescriptionListResponse: PrescriptionListResponse?) {

        // When either view is null, nothing changes here, not even the stored count, but
        // updateHomePageCards still runs.
        if (readyRefillsCount != null && readyRefillsCard != null) {
            if (prescriptionListResponse != null) {
                countRxsReadyForRefill = prescriptionListResponse.readyForRefillCount
                if (countRxsReadyForRefill != 0) {
                    if (countRxsReadyForRefill == 1) {
                        (findViewById<View>(R.id.refill_text) as TextView).setText("Prescription to Refill")
                    }
                    readyRefillsCount!!.setText(countRxsReadyForRefill.toString())
                    readyRefillsCard!!.visibility = View.VISIBLE
                    refillCardVisible = true
                } else {
                    readyRefillsCard!!.visibility = View.GONE
                    refillCardVisible = false
                }
            } else {
                // A null response hides the card but keeps the previously stored count.
                readyRefillsCard!!.visibility = View.GONE
                refillCardVisible = false
            }
        }
        updateHomePageCards()
    }
}
