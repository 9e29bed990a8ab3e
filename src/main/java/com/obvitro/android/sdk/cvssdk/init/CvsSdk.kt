/*
 * Singleton for SDK startup state: init reads cvs_sdk_config.json from assets, parses
 * environments.json only when useEnvironments is set, then stores the Application. Lookups and
 * token updates need init to have run first.
 */
package com.obvitro.android.sdk.cvssdk.init

import android.app.Application
import com.obvitro.android.sdk.cvssdk.config.CvsSDKConfig
import com.obvitro.android.sdk.cvssdk.environment.AppEnvironment
import com.obvitro.android.sdk.cvssdk.environment.CVSEnvironment
import com.obvitro.android.sdk.cvssdk.environment.CVSToken
import com.obvitro.android.sdk.cvssdk.environment.EnvironmentParser

public object CvsSdk {

    public val application: Application
        get() = app

    /**
     * Returns the first environment whose name matches exactly; throws NoSuchElementException when
     * none matches.
     */
    public fun getEnvByName(envName: String): CVSEnvironment {
        return environments.environments.first{ it.name == envName }
    }

    public lateinit var environments: AppEnvironment
    public lateinit var app: Application
    public lateinit var sdkConfig: CvsSDKConfig

    public fun init(application: Application){

        val sdkConfigStr = application.assets.open("cvs_sdk_config.json").bufferedReader().use{
            it.readText()
        }

        sdkConfig = EnvironmentParser().parseSdkConfig(sdkConfigStr)

        //Read environments.json; it is parsed only when the config enables environments
        val envStr by lazy { application.assets.open("environments.json").bufferedReader().use{
            it.readText()
        } }

        // When the flag is false, environments stays unset and any later lookup throws.
        if (sdkConfig.useEnvironments) {
            environments = EnvironmentParser().parseEnvironment(envStr)!!
        }

        this.app = application
    }

    /**
     * Matches by name, so the first stored environment with that name receives the token.
     */
    public fun updateTokenForEnv(environment: CVSEnvironment, token: CVSToken){
        getEnvByName(environment.name).token = token
    }
}
