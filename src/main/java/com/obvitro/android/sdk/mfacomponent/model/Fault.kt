/*
 * Gson model whose fields are read from the JSON keys "type" and "title".
 */
package com.obvitro.android.sdk.mfacomponent.model

import com.google.gson.annotations.SerializedName

data class Fault (
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String
)
