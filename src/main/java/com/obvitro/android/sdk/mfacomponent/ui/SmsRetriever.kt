/*
 * Waits for one incoming SMS through the Play services SMS User Consent API and pulls a six-digit
 * code out of it. A LaunchedEffect starts consent listening, and registerReceiver becomes true
 * only once that task succeeds; this adds a broadcast receiver for SMS_RETRIEVED_ACTION to the
 * composition. When a message is retrieved, the receiver launches the consent intent through the
 * activity-result launcher. The launcher callback then parses the approved message, calls
 * onSmsReceived with the full text and the code, and sets registerReceiver back to false.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

@Composable
fun SmsRetrieverUserConsentBroadcast(
    onSmsReceived: (String, String) -> Unit
) {
    val context = LocalContext.current
    val verificationCodeLength = 6
    // Compose state, so changing it recomposes and adds or removes the receiver block below.
    var registerReceiver by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        val client = SmsRetriever.getClient(context)

        val senderPhoneNumber = null
        // A null sender lets messages from any number be offered for consent.
        val task = client.startSmsUserConsent(senderPhoneNumber)
        task.addOnSuccessListener {
            registerReceiver = true
        }
    }

    // init receiver when start user consent successfully
    // we have to assign a ActivityResultLauncher variable to handle consent dialog result
    val activityLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.
            StartActivityForResult(),
    ) { result ->
        val data = result.data
        // A denied or dismissed dialog gives no OK result, so nothing happens and the receiver
        // stays registered.
        if (result.resultCode == Activity.RESULT_OK &&
            data != null
        ) {
            // Get SMS message content
            val message: String? = data
                .getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE)
            var isValidCode = false
            message?.let {
                val prefix = it.split(":")
                // The code must follow the second colon: for "A:B: 123456 ok", prefix[2] trims to
                // "123456 ok" and its first six characters, "123456", become the code.
                if (prefix.size > 2 && prefix[2].trim().length >= verificationCodeLength) {
                    val number = prefix[2].trim().substring(0, verificationCodeLength)
                    //then check the given string has no other characters beyond digits
                    if (number.all { char -> char.isDigit() }) {
                        onSmsReceived(it, number)
                        isValidCode = true
                    }
                }
            }
            // Cleared after any OK result, valid or not, which drops the receiver from
            // composition; LaunchedEffect(Unit) does not run again here, so no further SMS is
            // awaited.
            registerReceiver = false
            if (!isValidCode) {
                Toast.makeText(
                    context,
                    "Invalid message format!", Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    // declare a broadcast receiver to get callback when app
    // has an incoming SMS
    // and register the receiver as Compose Side effect
    if (registerReceiver) {
        SystemBroadcastReceiver(systemAction = SmsRetriever.SMS_RETRIEVED_ACTION) { intent ->
            if (intent?.action != SmsRetriever.SMS_RETRIEVED_ACTION) {
                return@SystemBroadcastReceiver
            }

            val extras = intent.extras
            // The status tells success from timeout; any other status code matches no branch and
            // is ignored.
            val smsRetrieverStatus = (extras?.get(SmsRetriever.EXTRA_STATUS)) as Status

            when (smsRetrieverStatus.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get consent intent
                    val consentIntent = extras
                        .getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                    try {
                        // Start activity to show consent dialog to user

                        consentIntent?.let { activityLauncher.launch(it) }
                    } catch (e: ActivityNotFoundException) {
                       Log.e("Error", "Activity Not found for SMS consent API")
                    }
                }
                CommonStatusCodes.TIMEOUT -> Log.e("Error", "Timeout in sms verification receiver")
            }
        }
    }
}
