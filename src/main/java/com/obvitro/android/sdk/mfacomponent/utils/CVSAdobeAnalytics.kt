package com.obvitro.android.sdk.mfacomponent.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.selvilor.specialtyrx.R
import java.io.IOException

/**
 * This is a process-wide singleton. The lifecycle and acquisition maps stored below are shared by
 * every caller.
 */
object CVSAdobeAnalytics {
    private const val ENV_PROD = "prod"
    private val TAG = CVSAdobeAnalytics::class.java.canonicalName

    /**
     * This method is responsible for sending trackAction on the adobe.
     */
    fun sendAction(actionName: String?, contextData:HashMap<String,String>) {
        // The context data is passed as given, and its keys are expected to be AdobeAttribteName
        // strings.
        Analytics.trackAction(actionName, HashMap<String, Any>(contextData))
    }
    /**
     * This method is responsible for sending trackState on the adobe.
     */
    fun sendState(pageName: String?,contextData:HashMap<String,String>) {
        Analytics.trackState(pageName, HashMap<String, Any>(contextData))
    }

    /**
     * This method is responsible for sending trackAction on the adobe.
     */
    fun sendAction(actionName: String?) {
        // Sends an action with no context data.
        Analytics.trackAction(actionName, null)
    }

    /**
     * This method is responsible for sending trackState on the adobe.
     */
    fun sendState(pageName: String?) {
        Analytics.trackState(pageName, null)
    }

    /**
     * This method is responsible for sending the hits queued by adobe
     */
    fun clearQueue() {
        // Asks the Adobe library to send any hits it has queued, instead of waiting for its own
        // batching.
        Analytics.sendQueuedHits()
    }

    /**
     * This method is responsible for initializing Adobe configuration file, which depends on the environment value type.
     */
    fun initialize(context: Context, environment: String) {
        // The context is set before any other Config call in this method, so the configuration
        // load below has it available.
        Config.setContext(context)
        Config.setDebugLogging(true)
        // Environment matching is case-insensitive, so "PROD" and "Prod" also choose the
        // production asset file. Any other value, including an empty string, uses the default
        // file.
        if (ENV_PROD.equals(environment, ignoreCase = true)) {
            try {
                // If the asset cannot be opened, the IOException is swallowed and the library
                // keeps whatever configuration it already had.
                val stream = context.assets.open("ADBMobileConfig_PROD.json")
                Config.overrideConfigStream(stream)
            } catch (e: IOException) {
            }
            // Both branches turn debug logging off again, so the earlier true setting only covers
            // the configuration load.
            Config.setDebugLogging(false)
        } else {
            try {
                val stream = context.assets.open("ADBMobileConfig.json")
                Config.overrideConfigStream(stream)
            } catch (e: IOException) {
            }
            Config.setDebugLogging(false)
        }
        // Logs the app_name resource, not the environment argument.
        Log.d(TAG, "Environment : " + context.resources.getString(R.string.app_name))

        // Keeps the most recent lifecycle or acquisition data. Each event replaces the stored map
        // rather than merging into it.
        Config.registerAdobeDataCallback(object : Config.AdobeDataCallback {
            override fun call(event: Config.MobileDataEvent, contextData: Map<String, Any>) {
                when (event) {
                    Config.MobileDataEvent.MOBILE_EVENT_LIFECYCLE -> lifecycleData =contextData
                    Config.MobileDataEvent.MOBILE_EVENT_ACQUISITION_INSTALL -> acquisitionData =contextData
                    // Install and launch acquisition events write to the same field, so the later
                    // event overwrites the earlier one.
                    Config.MobileDataEvent.MOBILE_EVENT_ACQUISITION_LAUNCH -> acquisitionData =contextData
                    else -> {}
                }
            }

        })
    }
    /**
     * Stays null until the callback registered in initialize has received a lifecycle event.
     */
    private var lifecycleData: Map<String, Any>? = null
    private var acquisitionData: Map<String, Any>? = null
    /**
     * This method is responsible for trigger lifecycle close event
     */
    fun onPause() {
        // Pairs with onResume and is meant to be called from the host activity's onPause.
        Config.pauseCollectingLifecycleData()
    }

    /**
     * This method is responsible for trigger lifecycle start event
     */
    fun onResume(activity: Activity?) {
        // The activity may be null because the parameter type allows it.
        Config.collectLifecycleData(activity)
    }
}
