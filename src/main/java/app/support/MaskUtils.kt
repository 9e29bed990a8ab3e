/*
 * True when the string contains four asterisks in a row anywhere.
 */
package app.support

fun String.isMasked(): Boolean =
    contains("****")
