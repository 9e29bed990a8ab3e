/*
 * Draws a six-digit one-time code as a row of one-character text fields that pass focus along as
 * digits are typed. renderBlocks owns the remembered list of six values and six focus requesters.
 * Each renderBlock gets its own value and its neighbours' requesters, and reports typed or pasted
 * text back by index. Every edit is stored in the list and the joined code is sent upward.
 * Backspace on an empty block steps focus back, and filling the last block clears focus and asks
 * the keyboard to hide.
 */
package otp.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import theme.AppSpacing

/**
 * Each block shows only the value passed in, so nothing changes on screen until the caller stores
 * what onValueChanged or onPaste reports and recomposes.
 */
@Composable
fun renderBlock(
    value: String,
    index: Int,
    enabled: Boolean,
    focusRequester: FocusRequester,
    nextFocusRequester: FocusRequester?,
    previousFocusRequester: FocusRequester?,
    onPaste: (Int, String) -> Unit,
    onValueChanged: (Int, String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // One-based position for the spoken label, e.g. index 0 is read as "1 of 6".
    val i = index + 1

    // The cursor is pinned to the end of the text on every recomposition, so a new keystroke is
    // appended after the existing digit and takeLast(1) below picks up the new one.
    TextField(
        value = TextFieldValue(value, selection = TextRange(value.length)),
        onValueChange = { newValue ->
            if (newValue.text.length > value.length + 1) {
                // Text that grows by more than one character comes from a paste or autofill, so it
                // goes to onPaste whole instead of being cut to one digit.
                onPaste(index, newValue.text)
            } else {
                // Keeps only the newest character, e.g. "3" becoming "37" stores "7"; deleting
                // gives "".
                val value = newValue.text.takeLast(1)
                onValueChanged(index, value)
                // A deletion leaves focus where it is; moving back is handled by the key listener
                // below.
                if(value.isNotBlank()) {
                    // The last block has no next requester, so finishing it ends editing instead
                    // of moving on.
                    if(nextFocusRequester == null) {
                        focusManager.clearFocus()
                        keyboardController?.hide()
                    } else {
                        nextFocusRequester.requestFocus()
                    }
                }
            }
        },
        modifier = Modifier
            .width(AppSpacing.otpBlockWidth)
            .height(AppSpacing.otpBlockHeight)
            .focusRequester(focusRequester)
            .onKeyEvent { event ->
                // Moves focus back to the previous block while this one is empty
                if (event.key == Key.Backspace && event.type == KeyEventType.KeyUp && value.isBlank()) {
                    // Null for the first block, so backspace there moves nothing.
                    previousFocusRequester?.requestFocus()
                }
                // Returning false leaves the event unconsumed, so the text field still handles the
                // key itself.
                return@onKeyEvent false
            }
            .semantics {
                contentDescription = "$i of 6"
            },
        textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
        isError = enabled && value.trim().isBlank(),
        keyboardOptions = KeyboardOptions.Default.copy(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardController?.hide()
                focusManager.clearFocus()
            }
        ),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(10.dp),
        colors = TextFieldDefaults.textFieldColors(
            focusedIndicatorColor = Color.Black,
            unfocusedIndicatorColor = Color.Gray,
            errorIndicatorColor = Color.Red,
            focusedLabelColor = Color.Black,
            unfocusedLabelColor = Color.Gray
        ),
    )
}

/**
 * Edits mutate the remembered state list in place and report the joined string, e.g. blocks "1","","3"
 * report "13".
 */
@Composable
fun renderBlocks(initCode: String, enabled: Boolean, onValueChanged: (String) -> Unit) {
    // Remembered so the same six requesters survive recomposition and block i's requester is the
    // one its neighbours call.
    val focusRequesters = remember { Array(6) { FocusRequester() } }
    // The list keeps each block's own value; it is refilled only when initCode differs from the
    // joined blocks, and a shorter code leaves the trailing blocks empty, e.g. "12" fills blocks 0
    // and 1.
    val codeList = remember { mutableStateListOf(*Array(6) { "" }) }
    // The trimmed join is compared, so a code the parent echoes back keeps gaps. For example,
    // blocks "1","","3" report "13", and if initCode is then "13" nothing is refilled. Any other
    // initCode rewrites all six blocks.
    if (initCode != codeList.joinToString("").trim()) {
        // Characters past the sixth in initCode are ignored.
        for (i in 0 until 6) codeList[i] = if (i >= initCode.length) "" else initCode[i].toString()
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = AppSpacing.horizontalPadding,
                top = AppSpacing.topPadding,
                end = AppSpacing.horizontalPadding
            ),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Six blocks are fixed here and must match the size of focusRequesters, codeList and the "of 6" label.
        repeat(6) { index ->
            renderBlock(
                value = codeList[index],
                index = index,
                enabled = enabled,
                focusRequester = focusRequesters[index],
                nextFocusRequester = if (index < 5) focusRequesters[index + 1] else null,
                previousFocusRequester = if (index > 0) focusRequesters[index - 1] else null,
                onPaste = { i, str ->
                    // Spreads the pasted characters over this block and the following ones
                    val maxLength = minOf(6 - i, str.length)
                    repeat(maxLength) { ix -> codeList[ix + i] = str.substring(ix, ix + 1) }
                    onValueChanged(codeList.joinToString(""))
                },
                onValueChanged = { i, number ->
                    codeList[i] = number
                    onValueChanged(codeList.joinToString(""))
                }
            )
        }
    }
}
