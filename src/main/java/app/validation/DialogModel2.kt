/*
 * Holds a dialog's texts and an enabled flag; all start empty or false.
 */
package app.validation

class DialogModel2 {
    var title = ""
    var message = ""
    var positiveText = ""
    var negativeText = ""
    var enabled = false
}
