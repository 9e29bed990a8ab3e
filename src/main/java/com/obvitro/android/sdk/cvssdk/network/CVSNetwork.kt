/*
 * Factory that returns a new NetworkServiceImpl bound to the stored Application on every get call,
 * so configuration is never shared between callers.
 */
package com.obvitro.android.sdk.cvssdk.network

import android.app.Application

class CVSNetwork(var context: Application) {
    fun get() : NetworkService {
        return NetworkServiceImpl(context)
    }
}
