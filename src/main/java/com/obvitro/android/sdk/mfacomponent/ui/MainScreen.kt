/*
 * Renders the identity-confirmation step of a one-time-code flow. It greets the user and offers a
 * phone/email choice when both are on file, or shows the single method that is, then passes the
 * choice to startOtpGenRequest when Send is tapped. The choice is held as a title string in
 * `selected`, and isPhoneNumberSelected turns it into the boolean that drives both the code
 * request and the analytics. Each send first asks the host activity's haveNetworkConnection; when
 * offline, a "Problems connecting" popup replaces the spinner, and its Try again button repeats
 * the same check. Private helpers build String-to-String attribute maps and pass them to the
 * analytics wrapper's sendState or sendAction, logging each map.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.content.Context
import android.content.ContextWrapper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.themes.Main_bg
import com.obvitro.android.sdk.mfacomponent.utils.AdobeAttribteName
import com.obvitro.android.sdk.mfacomponent.utils.AttributeValue
import com.obvitro.android.sdk.mfacomponent.utils.CVSAdobeAnalytics
import java.util.HashMap

/**
 * startOtpGenRequest receives true for phone and false for email. onToolbarAction is passed to the
 * toolbar and is called with null on back press. isFromCareMarkApp and isFromLogin only choose
 * which analytics keys and values are sent.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun MainScreen(
    mfaUser : MFAUser,
    startOtpGenRequest: (Boolean) -> Unit,
    onToolbarAction: (String?) -> Unit,
    isFromCareMarkApp: Boolean,
    isFromLogin: Boolean

) {
    // State to track whether the dialog is visible
    var showDialog by remember { mutableStateOf(false) }
    // The composition's Context may be a wrapper around the activity, so it is unwrapped by
    // getActivity on the next line.
    var context = LocalContext.current
    // The cast gives both send paths access to haveNetworkConnection, which is called inside click
    // handlers rather than during composition.
    val activity = context.getActivity() as MFAComponentActivity
    // The phone title is the initial value of `selected`, so phone is the default choice whenever
    // both methods are shown.
    var phoneSelectTitle = stringResource(R.string.phone_select_title)
    // remember keeps only the first value, so later recompositions do not reset a choice the user
    // has made.
    var selected by remember{ mutableStateOf(phoneSelectTitle)}
    var showNetworkFailurePopUp by remember { mutableStateOf(false) }
    var showConfirmAnalytics by remember { mutableStateOf(true) }
    val scrollState = rememberScrollState()

    // The selected option is tracked by its title text
    fun isPhoneNumberSelected() = selected == phoneSelectTitle

    // Stores whatever text the radio button reports. Any value other than phoneSelectTitle makes
    // isPhoneNumberSelected false, which counts as email for the request and for analytics.
    fun onRadioButtonClick(text: String) {
        selected = text
    }

    // This runs during composition, not in a click handler. The remembered flag limits the
    // page-load event to one send per time MainScreen enters composition. It reports the selection
    // as it stands at that moment.
    if (showConfirmAnalytics) {
        sendAdobeAnalyticsForConfirmPageLoad(
            isPhoneNumberSelected(),
            isFromCareMarkApp,
            isFromLogin
        )
        // Without this reset, every recomposition, such as one caused by a radio click, would send
        // the page-load event again.
        showConfirmAnalytics = false
    }



    // Main content
    Box(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxSize()
            .fillMaxHeight()
            .background(Color.White)
    ) {

        // Modal spinner shown while the code request runs. Back press dismisses it, but a tap
        // outside does not.
        if (showDialog) {
            Dialog(
                onDismissRequest = { showDialog = false },
                properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = false)
            ) {
                CircularProgressIndicator()
            }
        }


        Column {

            // Pass callback to toolbar
            MFAToolbar(onToolbarAction, null, "Confirm it's you")

            Column(modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(Color.White)
                .padding(16.dp)) {

                // main_screen_title is formatted with the user's first name as its argument.
                Text(
                    text = stringResource(R.string.main_screen_title, mfaUser.firstName),
                    fontSize = 16.sp,
                    color = Color.Black,
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp)
                )




                // The popup's own page-load event is sent from composition, so it goes out
                // whenever this branch composes while the flag is true. onDismissRequest is empty,
                // so only Try again can close the popup.
                if (showNetworkFailurePopUp) {
                    sendAdobeAnalyticsForNetworkFailureModal(isFromCareMarkApp)
                    AlertDialog(
                        onDismissRequest = { },
                        confirmButton = {
                            TextButton(onClick = {
                                sendAdobeAnalyticsForNetworkFailureTryAgainClicked()
                                if (activity.haveNetworkConnection()) {
                                    // The popup is hidden before the request starts so it does not
                                    // stay over the screen. The request uses the current
                                    // selection, the same value the Send button would pass.
                                    showNetworkFailurePopUp = false
                                    startOtpGenRequest(isPhoneNumberSelected())
                                } else {
                                    // When still offline, the flag stays true and the popup
                                    // remains; no request is made.
                                    showNetworkFailurePopUp = true
                                }
                            }) {
                                Text(text = "Try again")
                            }
                        },
                        dismissButton = { },
                        title = { Text(text = "Problems connecting") },
                        text = { Text(text = "Check your connection and try again.") }
                    )
                }
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 8.dp))
                Text(
                    text = stringResource(R.string.confirm_text),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black,
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp)
                        .semantics {
                            // Marks the bold title as a heading so screen readers can jump to it.
                            heading()
                        }
                )
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 8.dp))
                // An sms entry that is present, even an empty string, selects the otp_req_text_fp
                // copy. Otherwise the otp_req_text_reg copy is shown at the larger 22sp size.
                if (mfaUser.communicationDetail["sms"] != null) {
                    Text(
                        text = stringResource(R.string.otp_req_text_fp),
                        fontSize = 16.sp,
                        color = Color.Black,
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                    )
                } else {
                    Text(
                        text = stringResource(R.string.otp_req_text_reg),
                        fontSize = 22.sp,
                        color = Color.Black,
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                    )
                }

                // System back is routed to the same callback as the toolbar, with a null argument.
                BackHandler(enabled = true) {
                    onToolbarAction(null)
                }
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 8.dp))
                if (mfaUser.communicationDetail["sms"] != null && !(mfaUser.communicationDetail["email"].isNullOrEmpty())) {
                    Spacer(modifier = Modifier.padding(start = 10.dp, top = 16.dp))
                    Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp)) {
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = Color.White,
                            border = BorderStroke(1.dp, Color.Black)

                        ) {
                            Column {
                                // RadioButton with Text
                                val phoneLabel = buildAnnotatedString {
                                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                        append(stringResource(R.string.phone_select_text))
                                    }
                                    append(stringResource(R.string.phone_select_recommended))
                                }
                                // Selected state comes from isPhoneNumberSelected. The last
                                // argument joins the label text with the formatted number, so the
                                // number reaches the radio button as well as the Text below.
                                MFARadioButton(
                                    isPhoneNumberSelected(),
                                    phoneLabel,
                                    ::onRadioButtonClick,
                                    stringResource(R.string.phone_select_text) + mfaUser.formatPhoneNumber()
                                )
                                Text(
                                    text = mfaUser.formatPhoneNumber(),
                                    fontSize = 16.sp,
                                    color = Color.Black,
                                    modifier = Modifier
                                        .padding(start = 56.dp, bottom = 15.dp)
                                        .semantics { invisibleToUser() }
                                )
                            }
                        }

                        Spacer(modifier = Modifier.padding(10.dp))
                        Surface(
                            shape = RoundedCornerShape(20.dp),
                            color = Color.White,
                            border = BorderStroke(1.dp, Color.Black)
                        ) {
                            Column {
                                // RadioButton with Text
                                val emailLabel = buildAnnotatedString {
                                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                        append(stringResource(R.string.email_select_title))
                                    }
                                }
                                MFARadioButton(
                                    selected == stringResource(R.string.email_select_title),
                                    emailLabel,
                                    ::onRadioButtonClick,
                                    stringResource(R.string.email_select_title) + (mfaUser.communicationDetail["email"].let { it ?: "" })
                                )
                                Text(
                                    text = mfaUser.communicationDetail["email"].let { it ?: "" },
                                    fontSize = 16.sp,
                                    color = Color.Black,
                                    modifier = Modifier
                                        .padding(start = 56.dp, bottom = 10.dp)
                                        .semantics { invisibleToUser() },

                                    )
                            }
                        }
                    }
                } else {
                    if (!(mfaUser.communicationDetail["email"].isNullOrEmpty())) {
                        val communicationMethod = mfaUser.communicationDetail["email"].let { it ?: "" }
                        Text(
                            text = communicationMethod,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                        )
                        // Writing state during composition fixes the choice to email, so Send
                        // passes false. On the next composition it compares equal, so no further
                        // change is triggered.
                        selected = stringResource(R.string.email_select_title)

                    } else if (mfaUser.communicationDetail["sms"] != null) {
                        Text(
                            text = mfaUser.communicationDetail["sms"].let { it ?: "" },
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Black,
                            modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                        )
                        // Fixes the choice to phone so Send passes true, matching the single sms
                        // value shown.
                        selected = stringResource(R.string.phone_select_title)

                    }

                }
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 32.dp))
                // Button
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Only the background is set here; the label color is set directly on the
                    // Text.
                    val colors = ButtonDefaults.buttonColors(
                        backgroundColor = Main_bg
                    )

                    // The spinner is shown before the connectivity check. On the offline path it is
                    // cleared again, so only the network popup shows.
                    Button(
                        onClick = {
                            showDialog = true
                            sendAdobeAnalyticsForSendMyCodeClicked(isPhoneNumberSelected())
                            if (activity.haveNetworkConnection()) {
                                // The spinner from the first line of this handler stays up. Within
                                // this function it is cleared only on the offline path or by
                                // back-press dismissal.
                                startOtpGenRequest(isPhoneNumberSelected())
                            } else {
                                // Clearing the spinner before raising the popup means the two
                                // dialogs are never shown together.
                                showDialog = false
                                showNetworkFailurePopUp = true
                            }
                        },
                        colors = colors,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                    ) {
                        // Literal label, unlike most of the screen's text, which comes from string
                        // resources.
                        Text(
                            text = "Send the code",
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                }

            }
        }

    }
}

/**
 * Its OK button only sends an analytics action; no state is changed. onDismissRequest is empty, so
 * the dialog stays up for as long as a caller keeps composing it.
 */
@Composable
fun ShowConnectionDialog() {
    AlertDialog(
        onDismissRequest = { },
        confirmButton = {
            TextButton(onClick = { sendAdobeAnalyticsForConnectionFailureOkClicked() }) {
                Text(text = "OK")
            }
        },
        dismissButton = { },
        title = { Text(text = "Can't connect") },
        text = { Text(text = "Check your connection and try again.") }
    )
}

/**
 * Recurses through the ContextWrapper chain until it reaches an AppCompatActivity. For example, a
 * theme wrapper around the activity resolves in one step. A chain that ends in a non-wrapper,
 * non-activity context yields null.
 */
fun Context.getActivity(): AppCompatActivity? = when (this) {
    is AppCompatActivity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}

/**
 * The isFromCareMarkApp flag changes key names, not just values. With true, it writes
 * MFA_PAGE_CATEGORY and MFA_FLOW_NAME; with false, MFA_PAGE_TYPE and MFA_SCENARIO. For example,
 * phone chosen, false, from login gives five entries: page load, the SPECIALITY page value, page
 * type, the login entry value, and scenario "sms".
 */
private fun sendAdobeAnalyticsForConfirmPageLoad(
    isPhoneSelected: Boolean,
    isFromCareMarkApp: Boolean,
    isFromLogin: Boolean
) {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_CONFIRM_PAGE_DETAILS.attributeValue
    // Both branches store the same MFA_OTP_PAGE_TYPE value, under different keys.
    if (isFromCareMarkApp) {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CONFIRM_PAGE_CAREMARK.attributeValue
        map[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CONFIRM_PAGE_SPECIALITY.attributeValue
        map[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }
    // Entry method is always written: the login value when isFromLogin is true, otherwise
    // MFA_ENTRY_VALUE.
    if (isFromLogin) {
        map[AdobeAttribteName.MFA_ENTRY_METHOD.attributeName] =
            AttributeValue.MFA_ENTRY_VALUE_LOGIN.attributeValue
    } else {
        map[AdobeAttribteName.MFA_ENTRY_METHOD.attributeName] =
            AttributeValue.MFA_ENTRY_VALUE.attributeValue
    }

    // The method is reported as the literal "sms" or "email", under the flow-name or scenario key
    // chosen by the app flag.
    if (isPhoneSelected) {
        if (isFromCareMarkApp) {
            map[AdobeAttribteName.MFA_FLOW_NAME.attributeName] = "sms"
        } else {
            map[AdobeAttribteName.MFA_SCENARIO.attributeName] = "sms"
        }
    } else {
        if (isFromCareMarkApp) {
            map[AdobeAttribteName.MFA_FLOW_NAME.attributeName] = "email"
        } else {
            map[AdobeAttribteName.MFA_SCENARIO.attributeName] = "email"
        }

    }

    // The page-details value doubles as the state name and the MFA_PAGE_LOAD attribute value.
    CVSAdobeAnalytics.sendState(AttributeValue.MFA_CONFIRM_PAGE_DETAILS.attributeValue, map)
    Log.i("Confirm Screen", map.toString())
}

/**
 * Same shape as the problems-connecting modal event, but with the can't-connect page values: page
 * load, page, and a category or type key chosen by the flag.
 */
private fun sendAdobeAnalyticsForConnectionFailureModal(isFromCareMarkApp: Boolean) {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp) {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_CAREMARK.attributeValue
        map[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_SPECIALITY.attributeValue
        map[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }

    CVSAdobeAnalytics.sendState(
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_DETAILS.attributeValue,
        map
    )
    Log.i(
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_PAGE_DETAILS.attributeValue,
        map.toString()
    )
}

/**
 * Action event with three entries. The OK action value is used as the action name, the MFA_ACTION
 * value and the interaction details.
 */
private fun sendAdobeAnalyticsForConnectionFailureOkClicked() {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_OK_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_OK_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue

    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_OK_ACTION.attributeValue,
        map
    )
    Log.i(
        AttributeValue.MFA_CANT_CONNECT_YOU_CONFIRM_METHOD_OK_ACTION.attributeValue,
        map.toString()
    )
}

/**
 * The error detail is stored as "code : message", so errorCode "500" and errorMessage "Timeout"
 * give "500 : Timeout". The app flag decides whether that string sits under MFA_SITE_MESSAGE or
 * MFA_ERROR_CODE.
 */
private fun sendAdobeAnalyticsForErrorBannerLoaded(
    errorCode: String,
    errorMessage: String,
    isFromCareMarkApp: Boolean
) {
    val map = HashMap<String, String>()
    // The action uses the error value, while interaction details carry the normal send-code value.
    map[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_CONFIRM_SEND_CODE_ERROR_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_CONFIRM_SEND_CODE_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    map[AdobeAttribteName.MFA_SITE_ERROR.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    if (isFromCareMarkApp) {
        map[AdobeAttribteName.MFA_SITE_MESSAGE.attributeName] = "$errorCode : $errorMessage"
    } else {
        map[AdobeAttribteName.MFA_ERROR_CODE.attributeName] = "$errorCode : $errorMessage"
    }

    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_CONFIRM_SEND_CODE_ERROR_ACTION.attributeValue,
        map
    )
    Log.i("Error Banner Loaded", map.toString())
}

/**
 * Sent while the problems-connecting popup is composed. It has three entries: page load, page, and
 * a category or type key chosen by the flag, mirroring the confirm-page split.
 */
private fun sendAdobeAnalyticsForNetworkFailureModal(isFromCareMarkApp: Boolean) {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp) {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_CAREMARK.attributeValue
        map[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        map[AdobeAttribteName.MFA_PAGE.attributeName] =
            AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_SPECIALITY.attributeValue
        map[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] =
            AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }

    CVSAdobeAnalytics.sendState(
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_CONFIRM_METHOD_PAGE_DETAILS.attributeValue,
        map
    )
    Log.i("Main Screen", map.toString())

}

/**
 * Sent on every Try again tap, before the connection is checked, so it is recorded whether or not
 * the retry succeeds.
 */
private fun sendAdobeAnalyticsForNetworkFailureTryAgainClicked() {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_CONFIRM_METHOD_PAGE_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_CONFIRM_METHOD_PAGE_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue

    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_CONFIRM_METHOD_PAGE_ACTION.attributeValue,
        map
    )
    Log.i(
        AttributeValue.MFA_PROBLEMS_CONNECTING_MODAL_TRY_AGAIN_CONFIRM_METHOD_PAGE_ACTION.attributeValue,
        map.toString()
    )
}

/**
 * Sent on every Send tap, before the connection check, so offline attempts are recorded too.
 */
private fun sendAdobeAnalyticsForSendMyCodeClicked(isPhoneSelected: Boolean) {
    val map = HashMap<String, String>()
    map[AdobeAttribteName.MFA_ACTION.attributeName] =
        AttributeValue.MFA_CONFIRM_SEND_CODE_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] =
        AttributeValue.MFA_CONFIRM_SEND_CODE_ACTION.attributeValue
    map[AdobeAttribteName.MFA_INTERACTIONS.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue
    map[AdobeAttribteName.MFA_AUTHENTICATION_START.attributeName] =
        AttributeValue.MFA_OTP_INTERACTIONS.attributeValue

    // Reuses isPhoneNumberSelected's result, so any non-phone selection is reported as "email".
    if (isPhoneSelected) {
        map[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "sms"
    } else {
        map[AdobeAttribteName.MFA_RX_AUTHENTICATION_METHOD.attributeName] = "email"
    }

    CVSAdobeAnalytics.sendAction(
        AttributeValue.MFA_CONFIRM_SEND_CODE_ACTION.attributeValue,
        map
    )
    Log.i("Send the Code Clicked", map.toString())
}
