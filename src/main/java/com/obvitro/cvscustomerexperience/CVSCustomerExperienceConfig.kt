package com.obvitro.cvscustomerexperience

/**
 * Configuration values for the customer experience feature.
 */
interface CVSCustomerExperienceConfig{
    /**
     * Checked to decide whether the customer experience feature runs.
     */
    fun isEnabled(): Boolean
    fun getApiKey(): String
}
