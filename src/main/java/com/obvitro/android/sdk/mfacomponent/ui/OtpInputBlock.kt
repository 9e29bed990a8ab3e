/*
 * Shows a code entry of length characters as a row of bordered cells, one per character, driven by
 * a BasicTextField whose decoration draws only those cells. OtpInputBlock is controlled: it
 * displays initCode and reports each edit of at most length characters through onValueChanged, so
 * the caller must pass the new text back as initCode for the cells to change. Each CharView works
 * out its own character, focus and border from the joined text and its own index.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import o1.q_2
import o1.v_2
import t1.j_2

@Composable
fun OtpInputBlock(
    initCode: String,
    length: Int,
    showError: Boolean,
    onValueChanged: (String) -> Unit
) {
    val keyboardController = LocalSoftwareKeyboardController.current

    // Splits initCode into length one-character strings and pads the rest with empty strings, so
    // joining them gives initCode cut to length; for example "12" with length 4 gives "1", "2",
    // "", "". The array is rebuilt only when initCode changes.
    val chars = remember(initCode) {
        Array(length) { index ->
            if (index < initCode.length) {
                initCode[index].toString()
            } else ""
        }
    }

    // Keyed on Unit, so this runs once after the first composition and checks only the initial
    // initCode; later values that are too long are cut to length by chars instead of failing.
    LaunchedEffect(Unit) {
        if (initCode.length > length)
            throw IllegalArgumentException("Otp text value must not have more than otpCount: $length characters")
    }

    // Rebuilt on every recomposition from initCode with the cursor at the end, so the field shows
    // only text the caller has passed back.
    val textFieldValue = TextFieldValue(initCode, selection = TextRange(initCode.length))
    val keyboardOptions = KeyboardOptions(keyboardType = v_2.b.e(), imeAction = q_2.b.b())

    // When keyboardController is null, Done does nothing.
    val keyboardActions = remember(keyboardController) {
        KeyboardActions(
            onDone = { keyboardController?.hide() }
        )
    }

    val editTextStyle =
        LocalTextStyle.current.copy(textAlign = j_2.b.a())

    // An edit longer than length is dropped without calling onValueChanged, so the field keeps its
    // previous value.
    val onChange = remember(length, onValueChanged) {
        { newValue: TextFieldValue ->
            if (newValue.text.length <= length) onValueChanged(newValue.text)
        }
    }


    BasicTextField(
        value = textFieldValue,
        onValueChange = onChange,
        textStyle = editTextStyle,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        decorationBox = @Composable {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 0.dp),
                horizontalArrangement = Arrangement.a.d(),
                verticalAlignment = Alignment.a.j()

            ) {
                // Each cell gets the whole joined text plus its index and picks its own character
                // from that.
                repeat(length) { index ->
                    CharView(
                        index = index,
                        text = chars.joinToString(""),
                        showError = showError
                    )
                }
            }
        }
    )
}

@Composable
fun CharView(
    index: Int,
    text: String,
    showError: Boolean = false
) {
    // The cell right after the entered text is the one being typed into
    val isFocused = text.length == index
    // A cell at or past the end of the text is empty; with text "12" and length 4, cell 2 is
    // focused and empty and cell 3 is empty. Once all cells are filled, no cell counts as focused.
    val char = when {
        index == text.length -> ""
        index > text.length -> ""
        else -> text[index].toString()
    }

    Box(
        modifier = Modifier
            .width(50.dp)
            .height(60.dp)
            .border(
                if (isFocused) 2.dp else 1.dp,
                if (isFocused) {
                    // With showError set, an empty cell gets the Color.a.d() border whether or not
                    // it is focused, and filled cells keep their normal colour.
                    if (showError && char.isEmpty()) Color.a.d() else Color.a.a()
                } else {
                    if (showError && char.isEmpty()) Color.a.d() else Color.a.c()
                },
                RoundedCornerShape(10.dp)
            ),
        contentAlignment = Alignment.a.m()
    ) {
        Text(
            text = char,
            modifier = Modifier
                .width(50.dp)
                .height(60.dp)
                .wrapContentSize(),
            color = Color.a.a(),
            textAlign = j_2.b.a()
        )
    }
}
