/*
 * Throwable used as a Result failure, carrying a status code, its message and the raw error body
 * text when there is one.
 */
package com.obvitro.android.sdk.cvssdk.network

class CvsSdkRetrofitThrowable(
    val errorCode: Int,
    val errorMessage: String,
    val errorBodyJsonString: String? = null
) : Throwable(errorMessage)
