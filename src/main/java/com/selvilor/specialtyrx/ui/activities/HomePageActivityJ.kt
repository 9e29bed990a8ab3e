/*
 * Stateless function object that marks the application as resumed each time it is invoked.
 */
package com.selvilor.specialtyrx.ui.activities

import com.selvilor.specialtyrx.SpecialtyRxApp

object HomePageActivityJ : Function0<Unit> {
    override fun invoke() {
        val app = SpecialtyRxApp.getCVSApplicationContext()
        app.setIsResumed(true)
    }

}
