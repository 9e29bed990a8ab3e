/*
 * Turns JSON strings into the SDK's environment and config types, using a new Gson instance on
 * each call; CvsSdk.init calls both methods.
 */
package com.obvitro.android.sdk.cvssdk.environment

import com.obvitro.android.sdk.cvssdk.config.CvsSDKConfig
import com.google.gson.Gson

public class EnvironmentParser(){
    public fun parseEnvironment(envJson: String): AppEnvironment?{
        val gson = Gson()
        return gson.fromJson(envJson, AppEnvironment::class.java)
    }

    public fun parseSdkConfig(sdkConfigJson: String): CvsSDKConfig {
        val gson = Gson()
        return gson.fromJson(sdkConfigJson, CvsSDKConfig::class.java)
    }

}
