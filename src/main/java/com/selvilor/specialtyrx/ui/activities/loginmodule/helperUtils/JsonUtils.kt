/*
 * Base64-encodes the UTF-8 bytes of a string with the java.util encoder, so "ab" gives "YWI=".
 */
package com.selvilor.specialtyrx.ui.activities.loginmodule.helperUtils

import java.util.Base64

object JsonUtils {
    fun getJsonEncodeString(string: String): String {
        return Base64.getEncoder().encodeToString(string.toByteArray(Charsets.UTF_8))
    }
}
