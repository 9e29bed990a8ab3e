/*
 * Lets the user choose SMS or email as the channel for a one-time passcode and asks the view model
 * to generate one. OtpGenerationScreen collects the view model's uiState and branches on it.
 * Initial shows OtpGenerationContent, Loading shows a progress dialog, and Success and
 * NavigateBack each trigger navigation once. The chosen channel is a remembered string holding the
 * plain text of one of the two radio labels. OtpGenerationContent reads and changes it only
 * through the isSelected and selectType lambdas. On tap, that text is mapped to "SMS" or "EMAIL"
 * and sent to generateOtp with the session key and the device's Android id.
 */
package com.selvilor.specialtyrx.ui.activities.otpmodule.otpgeneration

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.utils.UiUtils
import theme.AppColors
import theme.AppSpacing
import otp.component.renderProgressDialog
import otp.component.OtpRadioButton
import otp.component.OtpToolbar

/**
 * Owns the channel selection and all navigation decisions, so OtpGenerationContent below can stay
 * stateless.
 */
@Composable
fun OtpGenerationScreen(
    mfaOTPSessionKey: String,
    maskedEmail: String,
    maskedPhoneNumber: String,
    navigateToOtpValidationScreen: (String) -> Unit,
    navigateBack: () -> Unit,
    model: OtpGenerationViewModel = hiltViewModel(),
) {
    // The label's plain text doubles as the selection key, so the same resolved string is used
    // both to store and to compare the selection.
    val sms =
        buildAnnotatedString {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(stringResource(R.string.otp_generation_radiobutton_sms_bold))
            }
            append(stringResource(R.string.otp_generation_radiobutton_sms_normal))
        }
    // If this text ever equalled the SMS text, both radio buttons would render as selected and the
    // request would go out as "SMS".
    val email =
        buildAnnotatedString {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(stringResource(R.string.otp_generation_radiobutton_email))
            }
        }

    // Starts on SMS, and it is only ever set to one of the two label texts, so some channel is
    // always selected. Plain remember keeps it across recompositions but not across activity
    // recreation.
    val (selectedType, onTypeSelected) = remember { mutableStateOf(sms.text) }

    val engineScrollState = rememberScrollState()
    // Each new uiState emission recomposes the screen and re-runs the when below.
    val state by model.uiState.collectAsState()

    // The scroll sits on the outer Box so the whole page, toolbar included, scrolls when it is
    // taller than the screen.
    Box(
        modifier =
            Modifier
                .verticalScroll(engineScrollState)
                .fillMaxSize()
                .fillMaxHeight()
                .background(Color.White),
    ) {
        Column {
            OtpToolbar(navigateBack, stringResource(R.string.otp_generation_toolbar))

            // Copying the delegated state into a local val allows the smart cast that reads
            // uiState.data in the Success branch.
            when (val uiState = state) {
                is OtpGenerationViewModel.UiState.Initial -> {
                    // The generate lambda captures selectedType from this composition, and each
                    // selection change recomposes. For example, tapping email stores the email
                    // text, and a later tap on the button sends "EMAIL".
                    OtpGenerationContent(
                        maskedEmail = maskedEmail,
                        maskedPhoneNumber = maskedPhoneNumber,
                        annotatedStringSms = sms,
                        annotatedStringEmail = email,
                        invokeGenerateOtp = {
                            model.generateOtp(
                                mfaOTPSessionKey,
                                if (selectedType == sms.text) "SMS" else "EMAIL",
                                UiUtils.getAndroidId(SpecialtyRxApp.getInstance()),
                            )
                        },
                        selectType = { type -> onTypeSelected(type) },
                        isSelected = { type -> selectedType == type },
                    )
                }

                is OtpGenerationViewModel.UiState.Loading -> {
                    // Dismissing the dialog is reported to the view model instead of changing
                    // local state.
                    renderProgressDialog({ model.onLoadingDismissed() })
                }

                is OtpGenerationViewModel.UiState.Success -> {
                    // Keyed on the Success instance, so navigation fires once per result rather
                    // than on every recomposition.
                    LaunchedEffect(uiState) {
                        // Forwards the session key from the generate response rather than the one
                        // this screen received, and passes an empty string when the response has
                        // none.
                        navigateToOtpValidationScreen(uiState.data?.generateOtp?.mfaOTPSessionKey ?: "")
                    }
                }

                is OtpGenerationViewModel.UiState.NavigateBack -> {
                    // Keyed on the state, so it runs once rather than on each recomposition
                    // while the state stays NavigateBack.
                    LaunchedEffect(uiState) {
                        navigateBack()
                    }
                }

                else -> {}
            }
        }
    }
}

/**
 * Keeps no state; the radio selection and the generate action come entirely from the caller's
 * lambdas.
 */
@Composable
fun OtpGenerationContent(
    maskedEmail: String,
    maskedPhoneNumber: String,
    annotatedStringSms: AnnotatedString,
    annotatedStringEmail: AnnotatedString,
    invokeGenerateOtp: () -> Unit,
    selectType: (String) -> Unit,
    isSelected: (String) -> Boolean,
) {
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White)
                .padding(AppSpacing.screenPadding),
    ) {
        // Marked as a heading so accessibility services can announce and jump to it.
        Text(
            text = stringResource(R.string.otp_generation_title),
            modifier =
                Modifier
                    .padding(start = AppSpacing.screenPadding, end = AppSpacing.screenPadding)
                    .semantics { heading() },
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )

        // A Spacer has no size of its own, so its top padding sets the vertical gap.
        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerInset, top = AppSpacing.textSpacing))

        Text(
            text = stringResource(R.string.otp_generation_message),
            modifier =
                Modifier
                    .padding(start = AppSpacing.screenPadding, end = AppSpacing.screenPadding),
            color = Color.Black,
            fontSize = 16.sp,
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerInset, top = AppSpacing.textSpacing))

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerInset, top = AppSpacing.screenPadding))

        // Shows as selected when the stored key equals the SMS label text, and a click stores that
        // text.
        OtpRadioButton(
            isSelected(annotatedStringSms.text),
            annotatedStringSms,
            maskedPhoneNumber,
            { selectType(annotatedStringSms.text) },
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerInset, top = AppSpacing.screenPadding))

        OtpRadioButton(
            isSelected(annotatedStringEmail.text),
            annotatedStringEmail,
            maskedEmail,
            { selectType(annotatedStringEmail.text) },
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerInset, top = AppSpacing.buttonTopSpacing))

        // No check for an empty selection is needed, since one channel is always chosen.
        Button(
            onClick = { invokeGenerateOtp() },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.screenPadding)
                    .height(AppSpacing.buttonHeight),
            colors = ButtonDefaults.buttonColors(backgroundColor = AppColors.buttonBackground),
        ) {
            Text(text = stringResource(R.string.otp_generation_button))
        }
    }
}
