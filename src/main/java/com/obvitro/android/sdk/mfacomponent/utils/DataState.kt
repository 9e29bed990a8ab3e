/*
 * Marks a result as success, error or loading for callers to branch on.
 */
package com.obvitro.android.sdk.mfacomponent.utils

sealed class DataState<out R> {
    data class Success<out T>(val data: T) : DataState<T>()
    data class Error<out T>(val data: T) : DataState<T>()
    object Loading : DataState<Nothing>()
}
