/*
 * Exposes the network availability check as a Boolean function, re-evaluated with the stored
 * Context on every call.
 */
package com.selvilor.specialtyrx.ui.activities

import android.content.Context
import h5.NetworkUtils

class HomePageActivityE(private val context: Context) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return NetworkUtils.isNetworkAvailable(context)
    }
}
