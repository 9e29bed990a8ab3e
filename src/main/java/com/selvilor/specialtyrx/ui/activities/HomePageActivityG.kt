/*
 * Function object that reads the current key access token from the session and hands it straight
 * to the given listener within the same call.
 */
package com.selvilor.specialtyrx.ui.activities

import y3.SessionTokenListener
import y4.SessionManager

object HomePageActivityG : Function1<SessionTokenListener, Unit> {
    override fun invoke(sessionTokenListener: SessionTokenListener) {
        val token = SessionManager.getInstance().keyAccessToken
        sessionTokenListener.onTokenReady(token)

    }

}
