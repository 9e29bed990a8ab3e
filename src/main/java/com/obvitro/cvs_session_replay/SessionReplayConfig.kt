package com.obvitro.cvs_session_replay

/**
 * This is used to provide the required configuration for session replay
 */
interface SessionReplayConfig {

    /**
     * @return true if creating debug build
     */
    fun isDebugEnabled(): Boolean

    /**
     * @return the Base URL of the web app
     */
    fun getBaseUrl(): String

    /**
     * @return currently logged User ID
     */
    fun getSessionUserId(): String

    /**
     * @return current environment
     */
    fun getEnvironment(): String
}
