/*
 * The home screen activity. It builds the toolbar menu, sends message and location taps to the
 * right screen, acts on runtime permission results, refreshes the home layout on every resume and
 * unregisters its broadcast receivers on destroy. Login state flows through isUserLoggedIn. When
 * it is true, message taps open the secure-messaging web page and resume reloads account data.
 * When it is false, taps open MFALoginActivity or LoginActivity depending on isMFAFlagEnabled.
 * specialtyRxDao, newMessageCard and the three image views are dereferenced with !!, so they must
 * be assigned before onCreateOptionsMenu or onResume runs.
 */
package com.selvilor.specialtyrx.ui.activities

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.volley.Response
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.api.models.response.ExpireTokenResponse
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALoginActivity
import com.selvilor.specialtyrx.ui.activities.loginmodule.MFALogoutViewModel
import com.selvilor.specialtyrx.utils.PermissionUtils
import com.selvilor.specialtyrx.utils.WebUrlUtils
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dagger.hilt.android.AndroidEntryPoint
import java.util.HashMap
import p4.AnalyticsKey
import p4.AnalyticsTracker
import p4.AuthStatusValue
import p4.PageTracker
import p4.SessionTracker
import y4.SpecialtyRxDao

@AndroidEntryPoint
class HomePageActivity : Hilt_HomePageActivity(), View.OnClickListener {
    var appUpdateManager: AppUpdateManager? = null
    @JvmField
    var context: Context? = null
    /**
     * When true, the message action view and its badge are dimmed and disabled while the menu is
     * built, and both click handlers return at once. Because it is read inside the handlers,
     * changing it affects taps on a menu that is already built.
     */
    var disableChatIcon: Boolean = false
    var expireTokenForFBPerf: String? = null
    var installedStateListener: InstallStateUpdatedListener? = null
    /**
     * Holds the Intent built for navigation in the request-code-17 branch. Inside this class the
     * bare name resolves to this field, not the activity's launching intent, so onResume calls
     * getIntent() explicitly to read the delivered extras.
     */
    private var intent: Intent? = null
    @JvmField
    var isUserLoggedIn: Boolean = false
    /**
     * Built in onSignOut from the MFA base URL plus the v1 or v3 logout path. The same string is
     * reported to PageTracker and passed to the logout call.
     */
    var logoutURLForFBPerf: String? = null
    private var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    /**
     * Of the receivers declared here, onDestroy unregisters mNewSecureMessageReceiver,
     * mMessageReceiver and mMessageReceiverFirebaseTrash when they are non-null, then clears each
     * reference.
     */
    var mMessageReceiver: BroadcastReceiver? = null
    var mMessageReceiverFirebaseTrash: BroadcastReceiver? = null
    var mMessageReceiverLogout: BroadcastReceiver? = null
    var mNewSecureMessageReceiver: BroadcastReceiver? = null
    var mfaLogoutViewModel: MFALogoutViewModel? = null
    /**
     * Selects the logout path in onSignOut: true uses logout_api_service_v3_url, false uses
     * logout_api_service_v1_url.
     */
    @JvmField
    var mfaNewErrors: Boolean = false
    var mfaRefreshViewModel: RefreshViewModel? = null
    @JvmField
    var newMessageCard: View? = null
    /**
     * Cleared together with hiding newMessageCard when the stored unread count is exactly 0.
     */
    private var newMessageCardVisible: Boolean = false
    @JvmField
    var refillPrescriptions: ImageView? = null
    private var retrieveAccountBalanceForFBPerf: String? = null
    @JvmField
    var specialtyRxDao: SpecialtyRxDao? = null
    @JvmField
    var viewOrders: ImageView? = null
    @JvmField
    var viewPrescriptions: ImageView? = null
    /**
     * Selects which menu resource onCreateOptionsMenu inflates, and whether the message action and
     * badge are wired up at all.
     */
    private val isSecureChatEnabled: Boolean = false
    /**
     * When non-null during a logged-in resume, it is written back to the DAO before the account
     * data reads run.
     */
    private var savedLoginToken: String? = null
    /**
     * Decides which login screen a logged-out user reaches from the message action:
     * MFALoginActivity when true, LoginActivity otherwise.
     */
    private var isMFAFlagEnabled: Boolean = false
    /**
     * Both listeners are lateinit. Reading either before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var getexpireTokenSuccessListener: Response.Listener<ExpireTokenResponse>
    lateinit var errorListener: Response.ErrorListener

    /**
     * Inflates one of two menu resources. In the message variant it styles the action view by
     * disableChatIcon and attaches the same routing logic used by onOptionsItemSelected. It then
     * sets the badge from the stored unread count. Any exception inside the try leaves the menu as
     * far as it got, and the method still returns the superclass result.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            val menuInflater = menuInflater
            if (isSecureChatEnabled) {
                menuInflater.inflate(R.menu.menu_home_location_message, menu)
                val menuItem = menu.findItem(R.id.action_message)
                val actionView = menuItem.actionView
                // The action_message item must supply an action view. If it is null, the !!
                // throws, the catch below absorbs it, and the badge and click wiring are skipped.
                val actionMessage = actionView!!.findViewById<View>(R.id.actionMessage) as ImageView
                val messageCount = actionView.findViewById<View>(R.id.messageCount) as TextView
                if (disableChatIcon) {
                    actionView.isEnabled = false
                    messageCount.isEnabled = false
                    // imageAlpha takes 0 to 255, so 130 draws the icon at roughly half opacity,
                    // and 255 in the enabled branch restores it fully.
                    actionMessage.imageAlpha = 130
                    messageCount.alpha = 130f
                } else {
                    actionView.isEnabled = true
                    messageCount.isEnabled = true
                    actionMessage.imageAlpha = 255
                    messageCount.alpha = 255f
                }
                // The icon area and the badge get identical handlers, so a tap on either leads to
                // the same place. The three-way routing matches the action_message branch of
                // onOptionsItemSelected.
                actionView.setOnClickListener {
                    if (disableChatIcon) return@setOnClickListener
                    if (isUserLoggedIn) {
                        startWebBasedActivity(
                            WebUrlUtils.getWebUrl(this@HomePageActivity, "secureMessaging", null, ""),
                            "secureMessaging"
                        )
                    } else if (isMFAFlagEnabled) {
                        val loginIntent = Intent(
                            this@HomePageActivity,
                            MFALoginActivity::class.java
                        )
                        PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                        startActivity(loginIntent)
                    } else {
                        val loginIntent = Intent(
                            this@HomePageActivity,
                            LoginActivity::class.java
                        )
                        PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                        startActivity(loginIntent)
                    }
                }
                messageCount.setOnClickListener {
                    if (disableChatIcon) return@setOnClickListener
                    if (isUserLoggedIn) {
                        startWebBasedActivity(
                            WebUrlUtils.getWebUrl(this@HomePageActivity, "secureMessaging", null, ""),
                            "secureMessaging"
                        )
                    } else if (isMFAFlagEnabled) {
                        val loginIntent = Intent(
                            this@HomePageActivity,
                            MFALoginActivity::class.java
                        )
                        PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                        startActivity(loginIntent)
                    } else {
                        val loginIntent = Intent(
                            this@HomePageActivity,
                            LoginActivity::class.java
                        )
                        PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                        startActivity(loginIntent)
                    }
                }
                // The unread count defaults to 0 when no preference is stored. Example: with a
                // stored 3 and a logged-in user, the badge shows "3". With 0, the badge and
                // newMessageCard are both hidden. With 3 and a logged-out user, or with a negative
                // value, neither branch runs and the badge keeps its layout visibility.
                var messageCountNumber =
                    specialtyRxDao!!.getIntPreference(getString(R.string.unread_message_count), 0)
                if (messageCountNumber > 0 && isUserLoggedIn) {
                    messageCount.visibility = View.VISIBLE
                    messageCount.text = messageCountNumber.toString() + ""
                } else if (messageCountNumber == 0) {
                    messageCount.visibility = View.GONE
                    // newMessageCard must already be assigned here, or the !! throws and the catch
                    // ends menu setup early.
                    newMessageCard!!.visibility = View.GONE
                    newMessageCardVisible = false
                }
            } else {
                menuInflater.inflate(R.menu.menu_home_location, menu)
            }
        } catch (e: Exception) {
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Each receiver is unregistered only when non-null and then cleared, so a later pass does not
     * try to unregister the same receiver again. The login flag is reset before the superclass
     * teardown.
     */
    override fun onDestroy() {
        if (mNewSecureMessageReceiver != null) {
            unregisterReceiver(mNewSecureMessageReceiver)
            mNewSecureMessageReceiver = null
        }

        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver)
            mMessageReceiver = null
        }

        if (mMessageReceiverFirebaseTrash != null) {
            unregisterReceiver(mMessageReceiverFirebaseTrash)
            mMessageReceiverFirebaseTrash = null
        }

        isUserLoggedIn = false
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // An invalid session signs the user out before the new intent is adopted. The rest of this
        // method still runs afterwards.
        if (!SpecialtyRxDao.getInstance().isSessionValid) {
            onSignOut()
        }

        // The new intent replaces the launching one, so onResume reads the flag from getIntent()
        // for this delivery.
        setIntent(intent)
        intent.getBooleanExtra("IS_FROM_NOTIFICATION", false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Without coarse location, the permission is requested with code 11.
            // onRequestPermissionsResult then calls loadStoreLocator whether the user grants or
            // denies it, so the locator opens either way.
            R.id.action_location -> {
                // Check for the permission.
                if (!PermissionUtils.isPermissionGranted(
                        this@HomePageActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                ) {
                    PermissionUtils.requestPermission(
                        this@HomePageActivity,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        11
                    )
                } else {
                    loadStoreLocator()
                }
                return true
            }
            // Both the menu item id and the badge id are handled the same way. Returning true
            // marks the selection as consumed, so the superclass is not consulted.
            R.id.action_message, R.id.messageCount -> {
                if (isUserLoggedIn) {
                    val webUrlSecureMessaging =
                        WebUrlUtils.getWebUrl(this@HomePageActivity, "secureMessaging", null, "")
                    val titleSecureMessaging = "secureMessaging"

                    startWebBasedActivity(webUrlSecureMessaging, titleSecureMessaging)
                } else if (isMFAFlagEnabled) {
                    val loginIntent = Intent(
                        this@HomePageActivity,
                        MFALoginActivity::class.java
                    )
                    PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                    startActivity(loginIntent)
                } else {
                    val loginIntent = Intent(
                        this@HomePageActivity,
                        LoginActivity::class.java
                    )
                    PageTracker.getInstance().trackPage("android_spec_loginscreen_pageload")
                    startActivity(loginIntent)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Paired with SessionTracker.resume in onResume, so the tracker is paused for every period
        // the screen is not in the foreground.
        SessionTracker.pause()
    }

    /**
     * Maps each request code to the action that asked for the permission. A grant requires at
     * least one result equal to PERMISSION_GRANTED. An empty grantResults, as delivered when the
     * request is interrupted, takes the denied branch. Codes 11, 14, 15 and 16 continue in both
     * branches. Codes 13, 17, 24, 25 and 26 act only when granted and otherwise just show a toast.
     * Any other code goes to the superclass.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String?>, grantResults: IntArray
    ) {
        when (requestCode) {
            11 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                loadStoreLocator()
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
                loadStoreLocator()
            }

            13 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                // Only the first requested permission is recorded as granted in the DAO. Android
                // delivers permissions and grantResults as parallel arrays, so permissions[0]
                // exists whenever grantResults[0] does.
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                sendAdobeEventTrackActionForCallUsTollFree()
                // ACTION_DIAL opens the dialer with the number filled in. The user still has to
                // press call, and the three analytics calls below are made before the dialer
                // starts.
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.phone_number))
                )
                AnalyticsTracker.getInstance(this).trackAction("Call Us")
                val callMap = HashMap<String, String>()
                callMap["user_called_from"] = "Home Page"
                AnalyticsTracker.getInstance(this).trackEvent("Call Center Tapped", callMap)
                AnalyticsTracker.getInstance(this).trackLink("Call Us")
                startActivity(callIntent)
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Codes 14 and 15 run the same steps, so both permission requests lead to the same
            // refill-or-view flow.
            14 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular")
                refillOrViewPrescriptionAllowedPermission()
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular")
                refillOrViewPrescriptionDeniedPermission()
            }

            // Kept identical to the code-14 branch, including the page name it tracks.
            15 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular")
                refillOrViewPrescriptionAllowedPermission()
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular")
                refillOrViewPrescriptionDeniedPermission()
            }

            // The guest variant tracks its own page name and continues to the guest refill flow
            // whether or not permission is granted.
            16 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular_guest")
                guestRefillAllowedPermission()
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
                PageTracker.getInstance().trackPage("android_spec_refills_pageload_angular_guest")
                guestRefillDeniedPermission()
            }

            17 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                // Assigns the private intent field rather than the activity's own intent, then
                // starts TermsAndPrivacyActivity after reporting the privacy analytics state.
                intent = Intent(this@HomePageActivity, TermsAndPrivacyActivity::class.java)
                sendAdobeEventTrackStateForPrivacy()
                startActivity(intent)
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // Codes 24, 25 and 26 differ only in the phone number string resource placed in the
            // dial intent.
            24 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.tty_phone_number))
                )
                startActivity(callIntent)
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }

            25 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.fep_phone_number))
                )
                startActivity(callIntent)
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }

            26 -> if (grantResults.size >= 1 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                Toast.makeText(
                    this@HomePageActivity, R.string.permision_available,
                    Toast.LENGTH_SHORT
                ).show()
                specialtyRxDao!!.setPermissionGranted(permissions[0], true)
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:" + getString(R.string.fep_tty_phone_number))
                )
                startActivity(callIntent)
            } else {
                Toast.makeText(
                    this@HomePageActivity, R.string.permissions_denied,
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Runs on every return to the screen in this order: resume the session tracker, refresh
     * account data or mark the analytics user as a guest, clear the open-module preference, redraw
     * the home views, then handle chat, reminders, per-state visibility, FEP numbers, analytics
     * and chat loading.
     */
    override fun onResume() {
        super.onResume()
        SessionTracker.resume(this)

        if (isUserLoggedIn) {
            // The account-balance endpoint path is recorded in a field and reported to PageTracker
            // as a page name.
            retrieveAccountBalanceForFBPerf = "/specialty/patient/account/v1/retrieve-account-balance"
            PageTracker.getInstance().trackPage(retrieveAccountBalanceForFBPerf)
            // The saved login token, when one exists, is pushed back into the DAO before the
            // account calls below, which are property reads fired for their side effects.
            savedLoginToken?.let { specialtyRxDao!!.updateLoginToken(it) }
            rxHistoryDetails
            fetchAccountBalance
            AnalyticsTracker.getInstance(this).setVariable(
                AnalyticsKey.AUTH_STATUS.value,
                AuthStatusValue.AUTHENTICATED.value
            )
        } else {
            AnalyticsTracker.getInstance(this)
                .setVariable(AnalyticsKey.AUTH_STATUS.value, AuthStatusValue.GUEST.value)
        }

        // Overwritten on every resume, before the home views are redrawn.
        specialtyRxDao!!.savePreference(
            "currently_open_module",
            ""
        )

        updateHomeScreenView()
        // Reads the launching or most recent intent through getIntent(), which onNewIntent
        // updates. The secure-chat view is refreshed only when this delivery is not flagged
        // IS_FROM_NOTIFICATION.
        val fromNotification =
            getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false)
        if (!fromNotification) {
            updateSecureChatView()
        }
        updateReminders()
        // setProp slots 1 and 0 receive "Yes"/"Yes" for a logged-in user, "No"/"Yes" for a guest
        // with guest refill enabled, and "No"/"No" otherwise. Only the last case also hides the
        // refill-as-guest card.
        if (isUserLoggedIn) {
            AnalyticsTracker.setProp(1, "Yes")
            AnalyticsTracker.setProp(0, "Yes")
            findViewById<View>(R.id.sign_in_layout).visibility = View.GONE
            // The logged-in state swaps in the teardrop images and hides the sign-in layout and
            // the guest card. The three image views must already be bound.
            refillPrescriptions!!.setImageResource(R.drawable.teardrop_prescriptions)
            viewOrders!!.setImageResource(R.drawable.teardrop_basket)
            viewPrescriptions!!.setImageResource(R.drawable.teardrop_view)
            findViewById<View>(R.id.refill_as_guest_card).visibility = View.GONE
        } else {
            if (specialtyRxDao!!.isGuestRefillEnabled) {
                AnalyticsTracker.setProp(1, "No")
                AnalyticsTracker.setProp(0, "Yes")
            } else {
                AnalyticsTracker.setProp(1, "No")
                AnalyticsTracker.setProp(0, "No")
                findViewById<View>(R.id.refill_as_guest_card).visibility = View.GONE
            }
        }

        showOrHideFEPNumbers()
        sendAdobeEventTrackStateForHome()
        // Chat is loaded only when context has been assigned, and the call is skipped silently
        // otherwise.
        context?.let { loadChat(it) }
    }

    /**
     * Chooses between two sign-out routes. The MFA logout request runs only if the DAO field is
     * set, its mfaLoginFlag compares equal to true, and the shared DAO instance reports that MFA
     * is required. In every other case expireTokenApiCall handles the sign-out.
     */
    override fun onSignOut() {
        Log.e("ISMFA@@@@@@@@@", "" + mFirebaseRemoteConfig?.getBoolean("enable_mfa_login_flow"))
        if (specialtyRxDao != null && specialtyRxDao!!.mfaLoginFlag == true && SpecialtyRxDao.getInstance().isMfaRequired()) {
            // Example: with mfaNewErrors true, the URL becomes host_api_mfa_base_url followed by
            // logout_api_service_v3_url. With it false, the v1 path follows the same base.
            logoutURLForFBPerf = if (mfaNewErrors) {
                SpecialtyRxApp.getCVSApplicationContext()
                    .getString(R.string.host_api_mfa_base_url) + getString(R.string.logout_api_service_v3_url)
            } else {
                SpecialtyRxApp.getCVSApplicationContext()
                    .getString(R.string.host_api_mfa_base_url) + getString(R.string.logout_api_service_v1_url)
            }
            PageTracker.getInstance().trackPage(logoutURLForFBPerf)
            // The token is read from the shared DAO instance, not the specialtyRxDao field. It is
            // sent as the single string "access_token=" plus the token. mfaLogoutViewModel must
            // already be assigned.
            val accessToken: String = SpecialtyRxDao.getInstance().getAccessToken()
            mfaLogoutViewModel!!.logout("access_token=$accessToken", logoutURLForFBPerf!!)
        } else {
            expireTokenApiCall()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    companion object {
        /**
         * Exposes the private TAG. Because the getter is evaluated on each call, declaration order
         * does not matter.
         */
        val tag: String
            get() = TAG
        /**
         * Built from the class object's hashCode rather than the class name, so the tag is a
         * decimal number string.
         */
        private val TAG: String = HomePageActivity::class.hashCode().toString()
    }
}
