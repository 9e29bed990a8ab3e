/*
 * Holds dialog text and visibility. Only the confirm callback lacks a default.
 */
package com.obvitro.android.sdk.mfacomponent.model

data class DialogModel(val title: String = "", val text:String = "", val btnText: String = "", val showDialog: Boolean = false, val onConfirmButtonClick: ((Int)->Unit))
