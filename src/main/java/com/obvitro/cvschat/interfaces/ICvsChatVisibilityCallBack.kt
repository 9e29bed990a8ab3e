/*
 * Tells a listener whether chat should be shown or hidden.
 */
package com.obvitro.cvschat.interfaces

interface ICvsChatVisibilityCallBack {
    fun onVisibilityChanged(show: Boolean)
}
