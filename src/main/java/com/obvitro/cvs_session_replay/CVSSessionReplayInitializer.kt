/*
 * Builds and starts one SessionReplay session at app startup through androidx.startup, casting the
 * given context to Application, and declares no initializers that must run first.
 */
package com.obvitro.cvs_session_replay

import android.app.Application
import android.content.Context
import androidx.startup.Initializer
import replay.SessionReplay

internal class CVSSessionReplayInitializer : Initializer<SessionReplay.Session> {

    override fun create(context: Context): SessionReplay.Session {
        return SessionReplay.Session(context as Application)
            .build()
            .also {
                it.start()
            }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> =
        emptyList()
}
