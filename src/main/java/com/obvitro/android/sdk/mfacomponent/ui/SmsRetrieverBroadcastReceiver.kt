package com.obvitro.android.sdk.mfacomponent.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext
import com.google.android.gms.auth.api.phone.SmsRetriever

@SuppressLint("UnspecifiedRegisterReceiverFlag")
/**
 * Composable function that sets up a broadcast receiver to handle system events.
 *
 * @param systemAction The action to listen for system events.
 * @param onSystemEvent The callback function invoked when a system event is received.
 */
@Composable
internal fun SystemBroadcastReceiver(
    systemAction: String,
    onSystemEvent: (intent: Intent?) -> Unit,
) {
    val context = LocalContext.current
    // Lets the registered receiver always call the latest callback without re-registering
    val currentOnSystemEvent = rememberUpdatedState(onSystemEvent)
    // Keyed on context and action, so a change to either unregisters and re-registers the
    // receiver.
    DisposableEffect(context, systemAction) {
        val intentFilter = IntentFilter(systemAction)
        // Only senders holding the SMS Retriever send permission can deliver to this receiver.
        val broadcast = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                currentOnSystemEvent.value(intent)
            }
        }
        when {
            // From Android 13 a runtime receiver must declare an export flag; it is exported so
            // the system sender can reach it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                context.registerReceiver(
                    broadcast,
                    intentFilter,
                    SmsRetriever.SEND_PERMISSION,
                    null,
                    Context.RECEIVER_EXPORTED
                )
            }
            else -> {
                context.registerReceiver(broadcast, intentFilter, SmsRetriever.SEND_PERMISSION, null)
            }
        }
        // Unregistering on dispose keeps the receiver from outliving the composition and leaking
        // the context.
        onDispose { context.unregisterReceiver(broadcast) }
    }
}
