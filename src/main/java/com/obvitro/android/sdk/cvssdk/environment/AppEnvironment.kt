/*
 * Pairs the full list of environments with one enum tier; CvsSdk searches that list by name.
 */
package com.obvitro.android.sdk.cvssdk.environment

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AppEnvironment(
    public val environments: List<CVSEnvironment>,
    public val environmentType: EnvironmentType
){
    public enum class EnvironmentType{
        DEV,
        QA,
        PRE_PROD,
        PRODUCTION
    }
}
