package app.inputmode

/**
 * Represents the current input mode: touch or keyboard.
 */
@JvmInline
value class InputMode(val value: Int) {
    companion object {
        /** In touch mode (apps are interacted with directly by touching the screen)  */
        val Touch = InputMode(1)

        /** In keyboard mode (navigating with DPAD or other buttons) */
        val Keyboard = InputMode(2)
    }

    /**
     * Values other than 1 and 2 are not rejected when constructed; they print as "Error".
     */
    override fun toString(): String {
        return when (value) {
            1 -> "Touch"
            2 -> "Keyboard"
            else -> "Error"
        }
    }
}
