/*
 * Shows a one-time-code entry form and drives its validation through OtpValidationViewModel.
 * OtpValidationScreen collects the model's uiState and chooses what to draw: the form in Idle and
 * Error, a progress dialog in Loading, and a hand-off of the returned token in Success. The typed
 * code lives in remembered state owned by the screen. OtpValidationContent only reads that code
 * and reports edits back through setOtpValue. Pressing Verify calls validateOtp with the session
 * key, the current code and the device's Android id, and the model's next state decides what the
 * following frame shows.
 */
package com.selvilor.specialtyrx.ui.activities.otpmodule.otpvalidation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.obvitro.android.sdk.mfacomponent.themes.Main_bg
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.utils.UiUtils
import otp.component.OtpToolbar
import otp.component.renderBlocks
import otp.component.renderErrorDialog
import otp.component.renderProgressDialog
import theme.AppColors
import theme.AppSpacing

/**
 * Stateless form: the code, the error flag and message and every action come from the caller, so
 * the same layout serves both the Idle and Error states.
 */
@Composable
fun OtpValidationContent(
    otpValue: String,
    showError: Boolean = false,
    errorMessage: String? = null,
    invokeValidateOtp: () -> Unit,
    setOtpValue: (String) -> Unit,
    navigateBack: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight().background(Color.White).padding(AppSpacing.screenPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.otp_validation_greetings, "User Name"),
            modifier = Modifier
                .padding(start = AppSpacing.screenPadding, top = AppSpacing.itemSpacing),
            color = Color.Black,
            fontSize = 16.sp,
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerPadding, top = AppSpacing.itemSpacing))

        Text(
            text = stringResource(R.string.otp_generation_title),
            modifier = Modifier
                .padding(start = AppSpacing.screenPadding, end = AppSpacing.screenPadding)
                .semantics { heading() },
            color = Color.Black,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerPadding, top = AppSpacing.itemSpacing))

        Text(
            text = "(***)***0136",
            modifier = Modifier
                .padding(start = AppSpacing.screenPadding),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerPadding, top = AppSpacing.sectionSpacing))

        // The error block and its extra spacer appear only when showError is true, so in the Idle
        // state the code label and blocks sit higher by that amount.
        if(showError) {
            renderErrorDialog(errorMessage)

            Spacer(modifier = Modifier.padding(start = AppSpacing.spacerPadding, top = AppSpacing.sectionSpacing))
        }

        Text(
            text = stringResource(R.string.otp_validation_label, 6),
            modifier = Modifier
                .padding(start = AppSpacing.screenPadding),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        // Every edit from the blocks is trimmed before it reaches setOtpValue, so leading and
        // trailing whitespace is never stored; for example " 1234 " is kept as "1234".
        renderBlocks(otpValue, false) {
            setOtpValue(it.trim())
        }

        Spacer(modifier = Modifier.padding(start = AppSpacing.spacerPadding, top = AppSpacing.sectionSpacing))

        val colors = ButtonDefaults.buttonColors(backgroundColor = Main_bg)

        // Verify does no checking of its own: any value, including an empty one, goes to
        // invokeValidateOtp, and the caller decides what to send.
        Button(
            onClick = {
                invokeValidateOtp()
            },
            modifier = Modifier.fillMaxWidth().padding(horizontal = AppSpacing.screenPadding).height(AppSpacing.buttonHeight),
            colors = colors,
            content = {
                Text(text = stringResource(R.string.otp_validation_button_verify))
            }
        )

        Spacer(modifier = Modifier.padding(AppSpacing.spacerPadding))

        // The resend link does not call the view model; it invokes navigateBack, the same callback
        // the toolbar receives, so what happens next is left to the caller.
        Text(
            text = stringResource(R.string.otp_validation_button_resend_code),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppSpacing.screenPadding)
                .clickable(onClick = {
                    navigateBack()
                }),
            color = AppColors.linkColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Owns the typed code and reacts to each uiState change; the caller supplies the session key and
 * receives the token through onOtpValidatedSuccess.
 */
@Composable
fun OtpValidationScreen(
    mfaOTPSessionKey: String,
    onOtpValidatedSuccess: (String) -> Unit,
    navigateBack: () -> Unit,
    model: OtpValidationViewModel = hiltViewModel()
) {
    // collectAsState recomposes this function on every new uiState value, which re-runs the when
    // below and can swap the whole body under the toolbar.
    val state = model.uiState.collectAsState()
    val scrollState = rememberScrollState()
    // Held here, outside the when, so the typed code survives the move from Idle to Loading to
    // Error even though the form leaves the screen during Loading.
    val otpValue = remember { mutableStateOf("") }

    Box(
        modifier = Modifier.verticalScroll(scrollState).fillMaxSize().fillMaxHeight()
            .background(Color.White),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            OtpToolbar(navigateBack, stringResource(R.string.otp_validation_toolbar))

            // Only the four listed states draw anything below the toolbar; any other state leaves
            // the toolbar alone on screen.
            when (val uiState = state.value) {
                is OtpValidationViewModel.UiState.Idle -> {
                    // The third argument is passed by position: the Android id, read from the
                    // application instance each time Verify is pressed rather than once per
                    // composition.
                    OtpValidationContent(
                        otpValue = otpValue.value,
                        invokeValidateOtp = {
                            model.validateOtp(
                                mfaOTPSessionKey = mfaOTPSessionKey,
                                otpCode = otpValue.value, UiUtils.getAndroidId(SpecialtyRxApp.instance)
                            )
                        },
                        setOtpValue = {
                            otpValue.value = it
                        },
                        navigateBack = navigateBack
                    )
                }

                is OtpValidationViewModel.UiState.Loading -> {
                    // While loading, the form is replaced by the dialog. Dismissing it asks the
                    // model to cancel the request, and whatever state the model then emits decides
                    // what is drawn next.
                    renderProgressDialog(onDismiss = { model.cancelRequest() })
                }

                is OtpValidationViewModel.UiState.Success -> {
                    // Read before the effect so the lambda captures the response of this Success
                    // instance.
                    val response = uiState.data

                    // Keyed on the Success instance, so it fires once per new Success state; a null
                    // response or missing token passes an empty string, which the caller takes as
                    // no token.
                    LaunchedEffect(uiState) {
                        onOtpValidatedSuccess.invoke(response?.validateOtp?.mfaToken ?: "")
                    }
                }

                is OtpValidationViewModel.UiState.Error -> {
                    // Keyed on the Error instance, so the field is cleared once per new error and
                    // the user can type the next code; a later Verify sends whatever the field
                    // holds at that moment.
                    LaunchedEffect(uiState) {
                        otpValue.value = ""
                    }

                    // Same form and callbacks as Idle but with the error shown and the message
                    // from the Error state. The effect above clears the field after composition,
                    // so the blocks show empty once it has run.
                    OtpValidationContent(
                        otpValue = otpValue.value,
                        showError = true,
                        errorMessage = uiState.message,
                        invokeValidateOtp = {
                            model.validateOtp(
                                mfaOTPSessionKey = mfaOTPSessionKey,
                                otpCode = otpValue.value, UiUtils.getAndroidId(SpecialtyRxApp.instance)
                            )
                        },
                        setOtpValue = {
                            otpValue.value = it
                        },
                        navigateBack = navigateBack
                    )
                }

                else -> {}
            }
        }
    }
}
