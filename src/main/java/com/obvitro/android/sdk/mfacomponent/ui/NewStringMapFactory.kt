package com.obvitro.android.sdk.mfacomponent.ui

// Creates a new empty map
internal val NewStringMapFactory: () -> HashMap<Int, String> = { hashMapOf() }
