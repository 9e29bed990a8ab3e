/*
 * Shows a one-time-code entry screen: a header, the contact the code was sent to, a status banner,
 * a row of single-digit fields, a confirm button and an optional resend link. OtpScreen holds the
 * entered code as one String state. OtpBlocks keeps a per-field array and reports the joined
 * digits back up, and an SMS-consent callback can overwrite that state, which refills the fields.
 * Confirm validates the string locally, then either calls verifyOtp or opens a network-failure
 * dialog. The banner shown is chosen from the local validation error, otpRequestCount and
 * resultType, and analytics events are built as string maps and sent through the analytics
 * helper's sendState or sendAction.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.util.Log
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.model.OtpVerifyRequest
import com.obvitro.android.sdk.mfacomponent.themes.Main_bg
import com.obvitro.android.sdk.mfacomponent.utils.AdobeAttribteName
import com.obvitro.android.sdk.mfacomponent.utils.AttributeValue
import com.obvitro.android.sdk.mfacomponent.utils.CVSAdobeAnalytics
import java.util.HashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Registers a back-press callback with the nearest OnBackPressedDispatcher while this composable
 * is in the composition, tied to the current lifecycle owner. The callback object is created once.
 * Later recompositions only swap the lambda it calls and toggle its enabled flag, so this call
 * site holds one registration at a time.
 */
@Composable
fun BackHandler(
    enabled: Boolean = true,
    onBack: () -> Unit
) {
    // Safely update the current `onBack` lambda when a new one is provided
    val currentOnBack by rememberUpdatedState(onBack)
    // Remember in Composition a back callback that calls the `onBack` lambda
    val backCallback = remember {
        // The constructor argument gives the callback its starting enabled state; the SideEffect
        // below keeps it current afterwards.
        object : OnBackPressedCallback(enabled) {
            override fun handleOnBackPressed() {
                // Reads the State from rememberUpdatedState when back is pressed, so the lambda
                // from the latest composition runs even though this object was remembered in the
                // first one.
                currentOnBack()
            }
        }
    }
    // SideEffect runs after every successful recomposition, so a change to enabled reaches the
    // callback without recreating or re-registering it.
    SideEffect {
        // Update the `enabled` state of the callback
        backCallback.isEnabled = enabled
    }
    // checkNotNull throws IllegalStateException with the string-resource message when the
    // composition provides no dispatcher owner.
    val backDispatcher = checkNotNull(LocalOnBackPressedDispatcherOwner.current) {
        stringResource(R.string.back_dispatcher_info_text)
    }.onBackPressedDispatcher
    val lifecycleOwner = LocalLifecycleOwner.current
    // Register the callback with the dispatcher for the current lifecycle owner
    DisposableEffect(lifecycleOwner, backDispatcher) {
        // Registering with a lifecycle owner makes the dispatcher treat the callback as active
        // only while that lifecycle is at least STARTED, and drop it when the lifecycle is
        // destroyed.
        backDispatcher.addCallback(lifecycleOwner, backCallback)
        onDispose {
            // Runs on dispose and whenever either key changes, so a stale callback never keeps
            // intercepting back presses next to a newly added one.
            backCallback.remove()
        }
    }
}
/**
 * One digit field of the code row. It always shows its value with the cursor at the end, so a
 * keystroke arrives as the old text plus one character. Focus moves forward after a digit, and
 * backspace on an empty field moves it back.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun OtpBlock(
    value : String,
    index: Int,
    showError : Boolean, onPaste: (Int, String) -> Unit, onValueChanged: (Int, String) -> Unit) {
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // One-based position, used for the accessibility label and the focus rules; the sixth field is
    // treated as the last.
    val editBoxNumber = index+1
    // Any change that grows the text by more than one character is treated as a paste and passed
    // whole to onPaste with this field's index; smaller changes keep only the last character.
    TextField(
        value = TextFieldValue(text = value, selection = TextRange(value.length)),
        onValueChange = {
            if (it.text.length > value.length + 1) onPaste(index, it.text)
            else {
                // Keep only the last typed character
                val text = it.text.substring(max(0, it.text.length - 1))
                // Example: the value is "4" and the user types 7, so it.text is "47". That is only
                // one character longer, so substring(1) gives "7" and the field now holds 7. A
                // deletion gives "", and substring(0) keeps it empty.
                onValueChanged(index, text)
                // A non-blank digit in fields one to five advances focus; a deletion leaves focus
                // where it is.
                if(editBoxNumber < 6 && text.isNotBlank()){
                    focusManager.moveFocus(FocusDirection.Next)
                } else if(editBoxNumber == 6){
                    // The sixth field clears focus on any change, including a deletion, and passes
                    // force = true so focus is released unconditionally.
                    focusManager.clearFocus(true)
                }
            }
        },
        modifier = Modifier
            .width(50.dp)
            .height(60.dp)
            .onKeyEvent{ keyEvent ->
                if(keyEvent.type == KeyEventType.KeyUp && keyEvent.key == Key.Backspace){
                    // Moves focus back only when this field's value is blank.
                    if (value.isBlank()) {
                        focusManager.moveFocus(FocusDirection.Previous)
                    }
                }
                // Returning false leaves the key event unconsumed, so the text field still handles
                // the backspace itself.
                false
            }
            .semantics{ this.contentDescription = "$editBoxNumber of 6"},
        isError = showError && value.trim().isBlank(),
        textStyle = LocalTextStyle.current.copy(
            textAlign = TextAlign.Center),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number,
            imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = {
            keyboardController?.hide()
        }),
        singleLine = true,
        maxLines = 1,
        shape = RoundedCornerShape(10.dp),
        colors = TextFieldDefaults.textFieldColors(
            focusedIndicatorColor = Color.Black,
            unfocusedIndicatorColor = Color.Gray,
            errorIndicatorColor = Color.Red,
            focusedLabelColor = Color.Black,
            unfocusedLabelColor = Color.Gray
        )
    )
}

/**
 * Lays out length OtpBlock fields, keeps their digits in a plain remembered array, and reports the
 * concatenated digits upward after every edit or paste. The array is not Compose state. The fields
 * redraw because the caller stores the joined string in state and passes it back as initCode.
 */
@Composable
private fun OtpBlocks(initCode: String, length: Int, showError: Boolean, onValueChanged: (String) -> Unit) {
    // The array keeps each block's own value; it is refilled from initCode only when initCode
    // differs from the joined blocks, so an SMS-filled code replaces what was typed. Positions past
    // the end of initCode are left empty.
    val otpValues = remember(length) { Array(length) { "" } }
    // Joining drops empty fields, so positions are not compared. Blocks holding "1", "", "3" join
    // to "13", and an initCode of "13" leaves them untouched instead of repacking them as "1",
    // "3".
    if (initCode != otpValues.joinToString("").trim()) {
        for (index in 0 until length) {
            // Example: initCode "123" with length 6 fills "1", "2", "3", "", "", "".
            otpValues[index] = if (index < initCode.length) initCode[index].toString() else ""
        }
    }
    for (i in 0 until length) {
        OtpBlock(
            value = otpValues[i], index = i, showError = showError,
            onPaste = { startIndex, str ->
                // Paste a complete or partial code
                val min = min(6 - startIndex, str.length)

                for ( index in 0 until  min ) {
                    // Writes one character per field, starting at the field that received the
                    // paste, with the count capped at 6 - startIndex. Example: pasting "123456"
                    // into an empty third field (startIndex 2) gives min(4, 6) = 4, filling fields
                    // 2 to 5 with 1, 2, 3, 4. The string is that field's whole new text, so a
                    // digit already in the field comes first.
                    otpValues [ index + startIndex ] = str.substring ( index , index + 1 )
                }
                onValueChanged(otpValues.joinToString(""))
            },
            onValueChanged = { index, str ->
                otpValues[index] = str
                onValueChanged(otpValues.joinToString(""))
            })
    }
}

/**
 * Builds the code-entry screen for mfaUser and routes user actions to the caller's callbacks. It
 * does no network work itself; it only asks the activity whether a connection exists. Several
 * remembered Boolean tags keep the page-load, confirm, resend and error-banner analytics from
 * firing on every recomposition.
 */
@Composable
fun OtpScreen(
    mfaUser : MFAUser,
    isPhoneSelected : Boolean,
    resultType : String,
    otpRegenerationAllowed : Boolean,
    otpRequestCount : String,
    isFromCareMarkApp : Boolean,
    isRbaConsentAdded : Boolean,
    verifyOtp: (OtpVerifyRequest) -> Unit,
    onToolbarAction: (String) -> Unit,
    onResendAction: (String) -> Unit,
    onRetryClick: () -> Unit,
    onReturnClick: () -> Unit,
    showErrorOtp: (String) -> Unit
) {
    var dataMap = rememberSaveable { HashMap<String, String>() }
    val context = LocalContext.current
    // The context's activity is cast to MFAComponentActivity, so the screen must be hosted by that
    // activity.
    val activity = context.getActivity() as MFAComponentActivity
    // Set by the toolbar action and by back press when otpRegenerationAllowed is false.
    var showAlertDialog by remember {
        mutableStateOf(false)
    }
    // Read and cleared during composition, so the page-load event goes out on the first
    // composition and again only if this remembered slot is recreated.
    var showOtpPageLoad by remember {
        mutableStateOf(true)
    }
    // Limits each error-banner analytics event to one send per banner. The confirm button sets it
    // back to true so the next submission can log its own banner.
    var showErrorBannerloadedTag by remember {
        mutableStateOf(true)
    }
    // Never reset, so the confirm-click event is sent at most once while this screen stays
    // composed.
    var showConfirmCodeClickedTag by remember {
        mutableStateOf(true)
    }
    var showNetworkFailurePopUp by remember { mutableStateOf(false) }
    // The same string is passed to onToolbarAction and onResendAction.
    val onResendText = stringResource(R.string.main_screen)
    // The one holder of the entered code. Typing, pasting and the SMS callback all write here, and
    // confirm and the network retry read it.
    var otpMutableString : String by remember{ mutableStateOf("") }
    var showError by remember { mutableStateOf(false) }
    var otpString = ""
    // Never reset, so the resend-click event is sent at most once while this screen stays
    // composed.
    var showResendCodeClickedTag by remember {
        mutableStateOf(true)
    }
    // Result of local validation on confirm. While non-null it drives the error banner and the red
    // state of empty fields, and it takes priority over the banners derived from resultType.
    var internalError : Error? by remember {
        mutableStateOf(null)
    }
    val scrollState = rememberScrollState()

    if(showOtpPageLoad){
        sendAdobeAnalyticsForOtpPageLoad(isPhoneSelected,isFromCareMarkApp)
        showOtpPageLoad=false
    }

    // A code delivered through the SMS user-consent broadcast replaces the current entry. Because
    // it differs from the joined fields, OtpBlocks refills every field from it.
    SmsRetrieverUserConsentBroadcast { _, code ->
        otpMutableString = code
    }

    Box(modifier = Modifier
        .verticalScroll(scrollState)
        .fillMaxSize()
        .fillMaxHeight()
        .background(color = Color.White)
    )
    {
        Column {
            // Both the toolbar action and system back (see BackHandler below) either hand
            // onResendText to the caller or, when regeneration is not allowed, open the
            // no-code-request dialog.
            MFAToolbar(
                {
                    if (otpRegenerationAllowed) {
                        onToolbarAction(onResendText)
                    } else {
                        showAlertDialog = true
                    }
                },
                stringResource(R.string.main_screen),
                "Enter the code"
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(color = Color.White)
                    .padding(16.dp)
            ) {
                Text(
                    text = stringResource(R.string.otp_screen_title, mfaUser.firstName),
                    modifier = Modifier
                        .padding(
                            start = 16.dp,
                            top = 8.dp
                        ),
                    color = Color.Black,
                    fontSize = 16.sp
                )
                Spacer(
                    modifier = Modifier.padding(
                        start = 10.dp, top = 8.dp
                    )
                )
                Text(
                    text = stringResource(R.string.enter_the_code_we_sent_to),
                    modifier = Modifier
                        .padding(
                            start = 16.dp, end = 16.dp
                        )
                        .semantics { heading() },
                    color = Color.Black,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(
                    modifier = Modifier.padding(
                        start = 10.dp, top = 8.dp
                    )
                )

                // The email is looked up under "email" in communicationDetail. A missing entry
                // shows an empty line, and the cast expects a String or null.
                val contactText = if (isPhoneSelected) {
                    mfaUser.formatPhoneNumber()
                } else {
                    (mfaUser.communicationDetail["email"] as String?) ?: ""
                }

                Text(
                    text = contactText,
                    modifier = Modifier
                        .padding(
                            start = 16.dp
                        ),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(
                    modifier = Modifier.padding(
                        start = 10.dp, top = 30.dp
                    )
                )

                // Banner selection, first match wins: a local validation error; then, for a
                // success result, a request count above 4 (final code) or above 2 (another code);
                // then a non-success result split into message parts. Example: a success result
                // with otpRequestCount "5" shows the final-code banner, "3" shows the another-code
                // banner, and "2" shows none and only logs.
                if (internalError != null) {
                    internalError?.let { error ->

                        if (showErrorBannerloadedTag) {
                            // The Error's resource ids are sent converted to text, so the event
                            // records numbers rather than message strings.
                            sendAdobeAnalyticsForErrorBannerLoaded(
                                error.messageId.toString(),
                                error.errorMessageId.toString(),
                                isFromCareMarkApp
                            )
                            showErrorBannerloadedTag = false
                        }

                        // Uses the Error's message and retry texts with the red error icon and
                        // colour instead of the yellow warning defaults.
                        ShowErrorDialog(
                            errorMessage = stringResource(error.messageId),
                            retryMessage = stringResource(id = error.retryMessageId),
                            imageRes = R.drawable.ic_mfa_error,
                            colorRes = R.color.error_red,
                            onRetryClick = onRetryClick
                        )
                    }
                } else if (isFromCareMarkApp && !isFromCareMarkApp) {
                } else {
                    // Compared against the localized success text, so resultType must be built
                    // from the same string resources as this screen.
                    val isSuccessResult = resultType == stringResource(R.string.success_text)
                    // otpRequestCount must parse as an Int; toInt throws NumberFormatException
                    // otherwise.
                    if ((otpRequestCount.toInt()) > 4 && isSuccessResult) {
                        if (showErrorBannerloadedTag) {
                            sendAdobeAnalyticsForErrorBannerLoaded(
                                "RequestCount > 4",
                                "Check your final code",
                                isFromCareMarkApp
                            )
                            showErrorBannerloadedTag = false
                        }
                        ShowErrorDialog(
                            errorMessage = stringResource(R.string.final_code_text),
                            retryMessage = stringResource(id = R.string.try_again_text),
                            onRetryClick = onRetryClick
                        )
                    } else if ((otpRequestCount.toInt()) > 2 && isSuccessResult) {
                        if (showErrorBannerloadedTag) {
                            sendAdobeAnalyticsForErrorBannerLoaded(
                                "RequestCount > 1",
                                "You have received another code",
                                isFromCareMarkApp
                            )
                            showErrorBannerloadedTag = false
                        }
                        ShowErrorDialog(
                            errorMessage = stringResource(R.string.another_code_text),
                            retryMessage = stringResource(id = R.string.try_again_text),
                            onRetryClick = onRetryClick
                        )
                    } else if (resultType != stringResource(R.string.success_text)) {
                        // A failed result is expected as colon-separated parts: message at index
                        // 0, retry text at 1, and an error marker somewhere in index 3. Fewer than
                        // four parts throws IndexOutOfBoundsException when index 3 is read, unless
                        // part 0 already matched the connection error.
                        val type = resultType.split(stringResource(R.string.colon_delimiter))
                        if (type[0].contains("Connection error")) {
                            ShowCustomConnectionDialog()
                        } else {
                            // If part 3 contains the error_text string, the banner uses the red
                            // error icon and colour; otherwise it uses the yellow warning ones.
                            // Part 2 is not read.
                            val errorCondition = type[3].contains(stringResource(R.string.error_text))

                            ShowErrorDialog(
                                errorMessage = type[0],
                                retryMessage = type[1],
                                imageRes = if (errorCondition) R.drawable.ic_mfa_error else R.drawable.ic_mfa_warn,
                                colorRes = if (errorCondition) R.color.error_red else R.color.warn_yellow,
                                onRetryClick = onRetryClick
                            )
                        }
                    } else {
                        // Reached for a success result with a request count of 2 or less; no
                        // banner is shown.
                        Log.d("OtpScreen", "Speciality something wrong")
                    }
                }

                // The dialog has no dismiss action, so only OK closes it, and only when the
                // activity reports a connection. The retry sends the current code with the session
                // key and consent flag and does not repeat the local validation done on confirm.
                if (showNetworkFailurePopUp) {
                    sendAdobeAnalyticsForNetworkFailureModal(isFromCareMarkApp)
                    AlertDialog(
                        onDismissRequest = {},
                        confirmButton = {
                            Button(onClick = {
                                sendAdobeAnalyticsForNetworkFailureTryAgainClicked()
                                if (activity.haveNetworkConnection()) {
                                    showNetworkFailurePopUp = false
                                    verifyOtp(OtpVerifyRequest(mfaUser.mfaOTPSessionKey, otpMutableString, isRbaConsentAdded))
                                }
                            })
                            {
                                Text(text = stringResource(R.string.ok_text))
                            }
                        },
                        dismissButton = {},
                        title = {},
                        text = { Text(text = stringResource(R.string.network_failure_text) ) }
                    )
                }

                // OK sends its analytics, then calls onReturnClick. onDismissRequest is empty, so
                // tapping outside does not close the dialog.
                if (showAlertDialog) {
                    sendAdobeAnalyticsForCodeRequestModal(isFromCareMarkApp)
                    AlertDialog(
                        onDismissRequest = { },
                        confirmButton = {
                            Button(onClick = {
                                sendAdobeAnalyticsForCodeRequestOkClicked()
                                onReturnClick()
                            })
                            {
                                Text(text = stringResource(R.string.return_text))
                            }
                        },
                        dismissButton = {},
                        title = {},
                        text = { Text(text = stringResource(R.string.code_request_text)) }

                    )
                }
                // Mirrors the toolbar action and stays enabled for as long as this screen is
                // composed.
                BackHandler(enabled = true, onBack =
                {
                    if(otpRegenerationAllowed)
                        onToolbarAction(onResendText)
                    else
                        showAlertDialog = true
                }
                )

                // The prompt is formatted with tokenLength, the same value that sets how many
                // fields the row below holds.
                Text(
                    text = stringResource(R.string.enter_digit_text,mfaUser.tokenLength),
                    modifier = Modifier
                        .padding(
                            start = 16.dp
                        ),
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )

                // showError is true only while a local validation error exists, and each field
                // turns red only if it is also blank.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 4.dp, end = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly
                )
                {
                    // The entered code is trimmed before being stored; it comes back as initCode,
                    // and the blocks are refilled only when it differs from what they hold.
                    OtpBlocks(
                        initCode = otpMutableString,
                        length = mfaUser.tokenLength,
                        showError = internalError != null,
                        onValueChanged = { code -> otpMutableString =
                            code.trim() }
                    )

                }

                Spacer(
                    modifier = Modifier.padding(start = 10.dp, top = 32.dp)
                )

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    val focusRequester = remember { FocusRequester() }
                    // Resets the banner tag first so that whichever banner follows this
                    // submission, local or from the next result, is logged once.
                    Button(
                        onClick = {
                            showErrorBannerloadedTag = true
                            if (showConfirmCodeClickedTag) {
                                sendAdobeAnalyticsForConfirmCodeClicked()
                                showConfirmCodeClickedTag = false
                            }

                            //verify otp
                            val verifyButtonText = otpMutableString

                            val request = OtpVerifyRequest(
                                mfaUser.mfaOTPSessionKey,
                                verifyButtonText,
                                isRbaConsentAdded
                            )

                            val nonNumberChars =
                                verifyButtonText.filter { it !in '0'..'9' }.isNotEmpty()

                            internalError = when {
                                // Cases are checked in order. "" gives Blank, "1234" gives
                                // InvalidLength, "12a456" gives InvalidChars, "12a4" gives
                                // Unknown, and "123456" passes. The length rule uses six
                                // regardless of tokenLength.
                                verifyButtonText.isEmpty() -> Error.Blank
                                !nonNumberChars && verifyButtonText.length < 6 -> Error.InvalidLength
                                nonNumberChars && verifyButtonText.length == 6 -> Error.InvalidChars
                                verifyButtonText.length < 6 -> Error.Unknown
                                else -> null
                            }

                            showError = internalError != null

                            if (!showError) {
                                // With no local error, the request goes to verifyOtp when a
                                // connection exists; otherwise the network dialog opens, and its
                                // OK button retries.
                                internalError = null
                                if(activity.haveNetworkConnection())
                                    verifyOtp(request)
                                else
                                    showNetworkFailurePopUp = true
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, end = 16.dp)
                            .height(50.dp)
                            .focusRequester(focusRequester),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Main_bg)

                    ) {
                        Text(
                            text = stringResource(R.string.confirm_code_button_text),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(
                        modifier = Modifier.padding(10.dp)
                    )

                    // The resend link appears only when regeneration is allowed. Each tap calls
                    // onResendAction, but its analytics event goes out only on the first tap.
                    if(otpRegenerationAllowed) {
                        Text(
                            text = stringResource(R.string.resend_code_button_text),
                            modifier = Modifier
                                .clickable {
                                    if (showResendCodeClickedTag) {
                                        sendAdobeAnalyticsForResendCodeClicked()
                                        showResendCodeClickedTag = false
                                    }
                                    onResendAction(onResendText)
                                },
                            color = Main_bg,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
/**
 * Shows a fixed connection-failure dialog whose visibility lives in its own remembered flag, which
 * starts true. OK sends the analytics event and hides the dialog. Because the flag is remembered
 * at this call site, the dialog stays hidden while the composable remains composed and shows again
 * only when it is composed afresh.
 */
@Composable
fun ShowCustomConnectionDialog() {
    var showDialog by remember { mutableStateOf(true) }
    if (showDialog) AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            Button(onClick = {
                sendAdobeAnalyticsForConnectionFailureOkClicked()
                showDialog = false
            }) {
                Text(text = stringResource(R.string.ok_text))
            }
        },
        dismissButton = { },
        title = { Text(text = "It looks like we can't connect you") },
        text = { Text(text = "There's a technical issue and we're working quickly to fix it. We'll bring you back to start. Please try again in few minutes.") }
    )
}
/**
 * Draws an inline banner rather than a dialog window: a coloured strip with an icon beside the
 * error and retry texts joined by a space. On first composition it requests focus for the banner,
 * and the polite live region lets accessibility services announce it. The defaults give the yellow
 * warning style with the try-again text.
 */
@Composable
private fun ShowErrorDialog(
    errorMessage: String,
    retryMessage: String = stringResource(R.string.try_again_text),
    @DrawableRes imageRes: Int = R.drawable.ic_mfa_warn,
    @ColorRes colorRes: Int = R.color.warn_yellow,
    onRetryClick: () -> Unit
) {
    val focusRequester = remember { FocusRequester() }
    // Keyed on the remembered requester, so focus is requested once when the banner enters the
    // composition, not on each recomposition; by the time the effect runs, the focusRequester
    // modifier below is attached.
    LaunchedEffect(focusRequester) {
        focusRequester.requestFocus()
    }
    Surface(
        modifier = Modifier
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(start = 20.dp, end = 20.dp, bottom = 20.dp)
            .fillMaxWidth()
            .height(70.dp)
            .focusRequester(focusRequester)
            .focusable()
            .semantics(mergeDescendants = true) { },
        shape = RectangleShape,
        color = Color.White,
        elevation = 12.dp
    ) {
        Row {
            Box(
                modifier = Modifier
                    .width(40.dp)
                    .height(70.dp)
                    .background(colorResource(colorRes))
            ) {
                // The icon has an empty description and a test tag set to the drawable id as text,
                // which tells the error and warning icons apart in tests.
                Image(
                    painter = painterResource(imageRes),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(horizontal = 10.dp, vertical = 20.dp)
                        .semantics { testTag = imageRes.toString() }
                )
            }

            Box(
                modifier = Modifier
                    .height(70.dp)
                    .padding(horizontal = 10.dp, vertical = 10.dp)
                    .semantics { contentDescription = retryMessage }
            ) {
                // Example: "Code expired" and "Try again" give "Code expired Try again". The
                // annotated string holds only this plain text, with no styles.
                val fullText = "$errorMessage $retryMessage"
                val annotatedText = buildAnnotatedString {
                    val startIndex = fullText.indexOf(retryMessage)
                    val endIndex = startIndex + retryMessage.length
                    append(fullText)
                }
                // clearAndSetSemantics replaces the text's own semantics with the full message,
                // while the enclosing Box describes itself with the retry text alone.
                Text(
                    text = annotatedText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusable()
                        .clearAndSetSemantics { contentDescription = annotatedText.text }
                )
            }
        }
    }
}

/**
 * Page-state event for the no-code-request dialog. Every page event here fills the page-load and
 * page keys, puts the page-type value under the category key when the flag is true and under the
 * type key otherwise, then sends via sendState and logs the map.
 */
private fun sendAdobeAnalyticsForCodeRequestModal(isFromCareMarkApp: Boolean) {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_PAGE_DETAIL.attributeValue
    if (isFromCareMarkApp) {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_NO_CODE_REQUEST_MODAL_PAGE_CAREMARK.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_NO_CODE_REQUEST_MODAL_PAGE_SPECIALITY.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }
    CVSAdobeAnalytics.sendState(
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_PAGE_DETAIL.attributeValue,
        dataMap
    )
    Log.i("OTP Screen", dataMap.toString())
}

/**
 * Action event for the dialog's OK button. Action events set the action, interaction-details and
 * interactions keys and are sent via sendAction.
 */
private fun sendAdobeAnalyticsForCodeRequestOkClicked() {
    var dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_OK_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_OK_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_OK_ACTION.attributeValue,
        dataMap
    )
    Log.i(
        AttributeValue.MFA_NO_CODE_REQUEST_MODAL_OK_ACTION.attributeValue,
        dataMap.toString()
    )
}

/**
 * Action event for the confirm button, with its own interaction-details value.
 */
private fun sendAdobeAnalyticsForConfirmCodeClicked() {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_OTP_CONFIRM_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_OTP_CONFIRM_INTERACTION_DETAILS.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    CVSAdobeAnalytics.sendAction(AttributeValue.MFA_OTP_CONFIRM_ACTION.attributeValue, dataMap)
    Log.i("Confirm Code Clicked", dataMap.toString())
}

/**
 * Page-state event for the connection-failure modal, built the same way as the other page events.
 */
private fun sendAdobeAnalyticsForConnectionFailureModal(isFromCareMarkApp: Boolean) {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp) {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_CAREMARK.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_SPECIALITY.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }
    CVSAdobeAnalytics.sendState(AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_PAGE_DETAILS.attributeValue,dataMap)
    Log.i("OTP Screen", dataMap.toString())
}

/**
 * Action event for the OK button of ShowCustomConnectionDialog.
 */
private fun sendAdobeAnalyticsForConnectionFailureOkClicked() {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
       AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_OK_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_OK_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_OK_ACTION.attributeValue,
        dataMap
    )
    Log.i(
        AttributeValue.MFA_CANT_CONNECT_YOU_ENTER_CODE_OK_ACTION.attributeValue,
        dataMap.toString()
    )
}

/**
 * Action event for a shown banner. Code and message are joined as "code : message", for example
 * "RequestCount > 4 : Check your final code". The result goes under the site-message key when the
 * flag is true, or under the error-code key otherwise.
 */
private fun sendAdobeAnalyticsForErrorBannerLoaded(
    errorCode: String,
    errorMessage: String,
    isFromCareMarkApp: Boolean
) {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    dataMap[AdobeAttribteName.MFA_SITE_ERROR.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    if (isFromCareMarkApp) {
        dataMap[AdobeAttribteName.MFA_SITE_MESSAGE.attributeName] =
            "$errorCode : $errorMessage"
    } else {
        dataMap[AdobeAttribteName.MFA_ERROR_CODE.attributeName] =
            "$errorCode : $errorMessage"
    }
    CVSAdobeAnalytics.sendAction(AttributeValue.MFA_OTP_ERROR_ACTION.attributeValue, dataMap)
    Log.i("Error Banner Loaded", dataMap.toString())
}

/**
 * Page-state event for the network-failure dialog opened from confirm.
 */
private fun sendAdobeAnalyticsForNetworkFailureModal(isFromCareMarkApp: Boolean) {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp) {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_CAREMARK.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_SPECIALITY.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }
    CVSAdobeAnalytics.sendState(
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_ENTER_CODE_PAGE_DETAILS.attributeValue,
        dataMap
    )
    Log.i("OTP Screen", dataMap.toString())
}

/**
 * Action event for that dialog's OK button, sent on every tap whether or not a connection is
 * found.
 */
private fun sendAdobeAnalyticsForNetworkFailureTryAgainClicked() {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_ENTER_CODE_PAGE_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_ENTER_CODE_PAGE_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    CVSAdobeAnalytics.sendAction(AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_ENTER_CODE_PAGE_ACTION.attributeValue, dataMap)
    Log.i(AttributeValue.MFA_NO_CODE_REQUEST_MODAL_OK_ACTION.attributeValue, dataMap.toString())
}

/**
 * Page-load event for the screen. Besides the common page fields, it records the delivery method:
 * "sms" when a phone was chosen and "email" otherwise.
 */
private fun sendAdobeAnalyticsForOtpPageLoad(
    isPhoneSelected: Boolean,
    isFromCareMarkApp: Boolean
) {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_OTP_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp) {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_CAREMARK.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        dataMap[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_SPECIALITY.attributeValue
        dataMap[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }
    if (isPhoneSelected) {
        dataMap[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "sms"
    } else {
        dataMap[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "email"
    }
    CVSAdobeAnalytics.sendState(AttributeValue.MFA_OTP_PAGE_DETAILS.attributeValue, dataMap)
    Log.i("OTP Screen", dataMap.toString())
}

/**
 * Action event for the resend link.
 */
private fun sendAdobeAnalyticsForResendCodeClicked() {
    val dataMap = HashMap<String, String>()
    dataMap[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_OTP_RESEND_ACTION.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_OTP_RESEND_INTERACTION_DETAILS.attributeValue
    dataMap[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    CVSAdobeAnalytics.sendAction(AttributeValue.MFA_OTP_RESEND_ACTION.attributeValue, dataMap)
    Log.i("Resend Code Clicked", dataMap.toString())
}

/**
 * Shows the given message in the error_red colour below a small spacer.
 */
@Composable
private fun showErrorFooter(errorFooter: String) {
    Spacer(modifier = Modifier.padding(4.dp))
    val darkRed = colorResource(R.color.error_red)
    Text(
        text = errorFooter,
        modifier = Modifier
            .padding(
                horizontal = 20.dp, vertical = 4.dp
            ),
        color = darkRed,
    )
}
