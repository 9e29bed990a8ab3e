/*
 * Keeps the current input mode in Compose state, so composition that reads inputMode recomposes
 * when setMode stores a new value.
 */
package app.inputmode

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.input.InputModeManager

/**
 * This a class that holds InputMode info.
 */
internal class InputModeHolder(
    initialMode: Int,
    private val onModeChanged: (InputMode) -> Unit
) : InputModeManager {

    private val modeState = mutableStateOf(InputMode(initialMode))

    override val inputMode: InputMode
        get() = modeState.value

    fun setMode(mode: Int) {
        modeState.value = InputMode(mode)
    }
}
