/*
 * Renders one selectable option as a white, black-bordered rounded card: a row with a radio button
 * and a styled label, then a line of body text below it. The component holds no state of its own.
 * The caller passes `selected` and receives the label's plain text through onRadioButtonClick, so
 * the caller must update `selected` itself for the mark to move.
 */
package otp.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppSpacing

/**
 * Both tap targets report labelText.text, so span styles are dropped and two options with the same
 * label text look identical to the callback.
 */
@Composable
fun OtpRadioButton(
    selected: Boolean,
    labelText: AnnotatedString,
    contentText: String,
    onRadioButtonClick: (String) -> Unit
) {
    // Horizontal padding on the Surface's modifier insets the whole card from the screen edges,
    // and the zero elevation leaves the border as the only outline.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.horizontal, vertical = 0.dp),
        shape = RoundedCornerShape(20.dp),
        color = Color.White,
        border = BorderStroke(1.dp, Color.Black),
        elevation = 0.dp
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = AppSpacing.start,
                        top = AppSpacing.vertical,
                        bottom = AppSpacing.vertical
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Tapping the button does not change it directly; it redraws only when the caller
                // recomposes with a new `selected` value.
                RadioButton(
                    selected = selected,
                    onClick = { onRadioButtonClick(labelText.text) },
                    modifier = Modifier.padding(top = AppSpacing.smallGap),
                    colors = RadioButtonDefaults.colors(
                        selectedColor = Color.Black
                    )
                )
                Spacer(modifier = Modifier.width(AppSpacing.gap))
                Text(
                    text = labelText,
                    modifier = Modifier
                        .clickable { onRadioButtonClick(labelText.text) }
                        .padding(top = AppSpacing.smallGap, start = AppSpacing.smallGap)
                        .semantics {
                            // Hides the label from accessibility services, so screen readers do
                            // not announce it separately from the radio button.
                            invisibleToUser()
                        },
                    fontSize = 16.sp
                )
            }
            Text(
                text = contentText,
                modifier = Modifier
                    .padding(start = AppSpacing.mediumGap, bottom = AppSpacing.horizontal)
                    .semantics {
                        // The body text is likewise excluded from the accessibility tree.
                        invisibleToUser()
                    },
                fontSize = 16.sp,
                color = Color.Black
            )
        }
    }
}
