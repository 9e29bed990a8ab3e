/*
 * Sealed base shared by text model types such as TextBlock and TextStyle.
 */
package app.text.model

sealed class TextElement
