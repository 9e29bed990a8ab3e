/*
 * Stateless function object that sets the application's resumed flag back to false on each call.
 */
package com.selvilor.specialtyrx.ui.activities

import com.selvilor.specialtyrx.SpecialtyRxApp

object HomePageActivityK : Function0<Unit> {
    override fun invoke() {
        val app = SpecialtyRxApp.getCVSApplicationContext()
        app.setIsResumed(false)

    }
}
