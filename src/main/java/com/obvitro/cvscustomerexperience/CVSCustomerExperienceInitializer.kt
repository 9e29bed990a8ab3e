/*
 * Creates the CustomerExperienceClient through androidx.startup, casting the given Context to
 * Application; the empty dependencies list means no other initializer has to run first.
 */
package com.obvitro.cvscustomerexperience

import android.app.Application
import android.content.Context

import androidx.startup.Initializer

import customerexperience.CustomerExperienceClient

class CVSCustomerExperienceInitializer : Initializer<CustomerExperienceClient> {

    override fun create(context: Context): CustomerExperienceClient {
        with(context as Application) {
            return CustomerExperienceClient.create(context)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return ArrayList()
    }
}
