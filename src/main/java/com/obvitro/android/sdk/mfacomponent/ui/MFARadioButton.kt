/*
 * Compose rows that show a radio button followed by a label, where tapping either the button or
 * the label calls the callback with the label's plain text. Selection is not held here: isSelected
 * comes from the caller, so the callback must update the caller's state for the button to change.
 * The two overloads differ only in accessibility. One takes an explicit description for the button
 * and hides the label from accessibility services so it is not read twice. The other describes the
 * button with the label's text and leaves the label readable.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MFARadioButton(
    isSelected: Boolean,
    primaryText: AnnotatedString,
    onRadioButtonClick: (String) -> Unit,
    contentDescription: String
) {
    // Padding is 20dp at the start, 10dp top and bottom, and none at the end.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp, 10.dp, 0.dp, 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The callback gets primaryText.text, the string without styling, so callers compare
        // options by plain text.
        RadioButton ( selected = isSelected,
            onClick = { onRadioButtonClick.invoke(primaryText.text) },
            modifier = Modifier
                .padding(0.dp, 8.dp, 0.dp, 0.dp)
                .semantics { this.contentDescription = contentDescription },
            colors = RadioButtonDefaults.colors(
                selectedColor = Color.Blue
            ))
        Spacer(modifier = Modifier.width(4.dp))
        // The label is clickable as well, so the whole row except the spacer selects the option.
        Text(
            text = primaryText,
            modifier = Modifier
                .clickable {
                    // This sends the same value as the button's onClick, so the caller cannot tell
                    // which part was tapped.
                    onRadioButtonClick.invoke(primaryText.text)
                }
                .padding(8.dp, 8.dp, 0.dp, 0.dp)
                .semantics { this.invisibleToUser()},
            fontSize = 16.sp,
        )
    }
}

@Composable
fun MFARadioButton(
    isSelected: Boolean,
    primaryText: AnnotatedString,
    onRadioButtonClick: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(20.dp, 10.dp, 0.dp, 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // For this overload, the button's description is primaryText.toString(), which is the
        // label's plain text.
        RadioButton ( selected = isSelected,
            onClick = { onRadioButtonClick.invoke(primaryText.text) },
            modifier = Modifier
                .padding(0.dp, 8.dp, 0.dp, 0.dp)
                .semantics { contentDescription = primaryText.toString() },
            colors = RadioButtonDefaults.colors(
                selectedColor = Color.Blue
            ))
        Spacer(modifier = Modifier.width(4.dp))
        // The label is not marked invisibleToUser here, so accessibility services can reach both
        // the button and the label.
        Text(
            text = primaryText,
            modifier = Modifier
                .clickable {
                    onRadioButtonClick.invoke(primaryText.text)
                }
                .padding(8.dp, 8.dp, 0.dp, 0.dp),
            fontSize = 16.sp,
        )
    }
}
