/*
 * Declares the host-facing session queries. Factory2.getInstance always returns the CvsChatLibrary
 * singleton, so that object's registered lambdas back every call.
 */
package com.obvitro.cvschat.interfaces

import com.obvitro.cvschat.CvsChatLibrary

interface CvsChatUserSessionManagement {

    fun isUserLoggedIn(): Boolean

    fun requestSessionToken(callback: SessionTokenListener)

    fun logout()

    fun isChatEnabled(): Boolean

    companion object Factory2 {
        fun getInstance(): CvsChatUserSessionManagement {
            return CvsChatLibrary
        }
    }
}
