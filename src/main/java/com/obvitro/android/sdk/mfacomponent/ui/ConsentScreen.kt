/*
 * Renders a Compose screen that asks the user whether to trust this device, with two radio options
 * and a confirm button, and sends analytics for the page load and the first confirm tap.
 * Remembered local state holds the chosen option text and a boolean consent flag, which are
 * updated together. The flag drives which radio button shows as selected and also feeds the
 * formatted string handed to onConsentAction. The page-load event is sent from the composable body
 * behind one remembered flag, and the confirm event behind a second flag. The two private helpers
 * build attribute maps and pass them to CVSAdobeAnalytics.
 */
package com.obvitro.android.sdk.mfacomponent.ui

import android.util.Log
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
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selvilor.specialtyrx.R
import com.obvitro.android.sdk.mfacomponent.model.MFAUser
import com.obvitro.android.sdk.mfacomponent.themes.Main_bg
import com.obvitro.android.sdk.mfacomponent.themes.WhiteBackground
import com.obvitro.android.sdk.mfacomponent.utils.AdobeAttribteName
import com.obvitro.android.sdk.mfacomponent.utils.AttributeValue
import com.obvitro.android.sdk.mfacomponent.utils.CVSAdobeAnalytics
import java.util.HashMap

@Composable
fun ConsentScreen(
    mfaUser: MFAUser,
    isPhoneNumberSelected: Boolean,
    otpRegenerationAllowed: Boolean,
    otpRequestCount: String,
    isFromCareMarkApp: Boolean,
    onToolbarAction: (String?) -> Unit,
    onConsentAction: (String) -> Unit

) {

    // Both labels are read once here so the same strings serve as radio labels, as the comparison
    // value in onRadioButtonClick and as the comparison value in the confirm-tap analytics.
    val positiveText = stringResource(R.string.consent_positive_text)
    val negativeText = stringResource(R.string.consent_negative_text)
    // Starts on the positive option, matching rbaConsent starting true, so trusting the device is
    // the default until the other option is picked.
    val selected = remember { mutableStateOf(positiveText) }
    val scrollState = rememberScrollState()
    val rbaConsent = remember { mutableStateOf(true) }
    // Stays false after the first confirm tap because it is remembered across recompositions, so
    // later taps skip the analytics but still call onConsentAction.
    var showConfirmButtonClickedTag = remember { mutableStateOf(true) }

    // Limits the page-load event to the first composition; if the screen leaves composition and
    // comes back, remember starts over and the event is sent again.
    var showPageLoad = remember { mutableStateOf(true) }

    // Whatever string arrives becomes selected, and only an exact match with positiveText keeps
    // consent true. For example, passing negativeText, or any other text, sets rbaConsent to
    // false.
    fun onRadioButtonClick(value: String) {
        selected.value = value
        if(value == positiveText){
            rbaConsent.value = true
        } else {
            rbaConsent.value = false
        }
    }

    // Formatted with six arguments, the last being rbaConsent.value. Reading that state here
    // subscribes this composition to it, so each radio change rebuilds this text and the confirm
    // tap passes the string for the current choice.
    val otpScreenText =  stringResource(
        R.string.otp_screen,
        isPhoneNumberSelected, "success", otpRegenerationAllowed , otpRequestCount, isFromCareMarkApp, rbaConsent.value
    )

    // Runs during composition rather than in a handler; clearing the flag right after keeps later
    // recompositions from sending the event again.
    if (showPageLoad.value){
        sendAdobeAnalyticsForTrustDevicePageLoad(isFromCareMarkApp)
        showPageLoad.value = false
    }

    // The scroll sits on the outermost Box, so the toolbar and all the content scroll together.
    Box(
        modifier = Modifier
            .verticalScroll(scrollState)
            .fillMaxSize()
            .fillMaxHeight()
            .background(
                Color.White
            )
    ) {
        Column {
            MFAToolbar(
                onToolbarAction,
                stringResource(R.string.main_screen),
                "Trust this device?"
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(Color.White)
                    .padding(16.dp),
            ) {
                Text(
                    text = stringResource(R.string.one_last_thing_text, mfaUser.firstName),
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp),
                    color = Color.Black,
                    fontSize = 16.sp,
                )
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 8.dp))
                Text(
                    text = stringResource(R.string.consent_confirm_text),
                    color = Color.Black,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                )
                Spacer(modifier = Modifier.padding(start = 10.dp, top = 8.dp))
                Text(
                    text = stringResource(R.string.consent_subtitle_text),
                    color = Color.Black,
                    fontSize = 16.sp,
                    modifier = Modifier.padding(start = 16.dp, end = 16.dp)
                )

                Spacer(modifier = Modifier.padding(start = 10.dp, top = 24.dp))

                Column(modifier = Modifier.padding(start = 16.dp, end = 16.dp)) {
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = WhiteBackground,
                        border = BorderStroke(1.dp, Color.Black),
                        modifier = Modifier
                        ) {
                            // Selected when rbaConsent is true, while the second option below uses
                            // the negation, so exactly one of the two shows as selected at any
                            // time.
                            MFARadioButton(
                                rbaConsent.value,
                                buildAnnotatedString { append(positiveText) },
                                onRadioButtonClick = ::onRadioButtonClick
                            )
                    }

                    Spacer(modifier = Modifier.padding(10.dp))

                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = WhiteBackground,
                        border = BorderStroke(1.dp, Color.Black),
                        modifier = Modifier
                            ) {
                        MFARadioButton(
                            !rbaConsent.value,
                            buildAnnotatedString { append(negativeText) },
                            onRadioButtonClick = ::onRadioButtonClick
                        )

                    }
                }

                Spacer(modifier = Modifier.padding(start = 10.dp, top = 32.dp))

                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, end = 16.dp)
                ) {
                    // The analytics check uses selected.value while the text passed on reflects
                    // rbaConsent; onRadioButtonClick sets both in the same call, so they agree.
                    Button(
                        onClick = {
                            if (showConfirmButtonClickedTag.value) {
                                sendAdobeAnalyticsForConfirmButtonClicked(selected.value, positiveText)
                                showConfirmButtonClickedTag.value = false
                            }
                            onConsentAction(otpScreenText)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Main_bg)
                    ) {
                        Text(
                            text = stringResource(R.string.confirm_button_text),
                            color = Color.White,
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
 * When selected equals positiveText, MFA_ACTION and MFA_INTERACTION_DETAILS both get the trust
 * value; otherwise both get the don't-trust value. MFA_INTERACTIONS gets the OTP interactions
 * value in either case.
 */
private fun sendAdobeAnalyticsForConfirmButtonClicked(selected: String, positiveText: String) {

    val map =  HashMap<String, String>()

    if (selected == positiveText){
        map[AdobeAttribteName.MFA_ACTION.attributeName] = AttributeValue.MFA_CONFIRM_BUTTON_TRUST_ACTION.attributeValue
        map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] = AttributeValue.MFA_CONFIRM_BUTTON_TRUST_ACTION.attributeValue
    } else {
        map[AdobeAttribteName.MFA_ACTION.attributeName] = AttributeValue.MFA_CONFIRM_BUTTON_DONT_TRUST_ACTION.attributeValue
        map[AdobeAttribteName.MFA_INTERACTION_DETAILS.attributeName] = AttributeValue.MFA_CONFIRM_BUTTON_DONT_TRUST_ACTION.attributeValue
    }

    map[AdobeAttribteName.MFA_INTERACTIONS.attributeName] = AttributeValue.MFA_OTP_INTERACTIONS.attributeValue

    // The action name passed here is the same in both branches; only the map contents differ with
    // the choice.
    CVSAdobeAnalytics.sendAction(AttributeValue.MFA_CONFIRM_BUTTON_TRUST_ACTION.attributeValue, map)

    Log.i("Send the Code Clicked", map.toString())


}

/**
 * For CareMark the OTP page type value goes under MFA_PAGE_CATEGORY, and otherwise under
 * MFA_PAGE_TYPE. The two apps therefore report different key sets as well as different MFA_PAGE
 * values.
 */
private fun sendAdobeAnalyticsForTrustDevicePageLoad(isFromCareMarkApp: Boolean) {
    // A new map is built on each call, so no attributes carry over between events.
    val map = HashMap<String, String>()

    map[AdobeAttribteName.MFA_PAGE_LOAD.attributeName] = AttributeValue.MFA_TRUST_PAGE_DETAILS.attributeValue
    if (isFromCareMarkApp){
        map[AdobeAttribteName.MFA_PAGE.attributeName] = AttributeValue.MFA_TRUST_PAGE_CAREMARK.attributeValue
        map[AdobeAttribteName.MFA_PAGE_CATEGORY.attributeName] = AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    } else {
        map[AdobeAttribteName.MFA_PAGE.attributeName] = AttributeValue.MFA_TRUST_PAGE_SPECIALITY.attributeValue
        map[AdobeAttribteName.MFA_PAGE_TYPE.attributeName] = AttributeValue.MFA_OTP_PAGE_TYPE.attributeValue
    }

    // Reported through sendState, whereas the confirm tap goes through sendAction; the map is then
    // logged at info level.
    CVSAdobeAnalytics.sendState(AttributeValue.MFA_TRUST_PAGE_DETAILS.attributeValue, map)

    Log.i("Consent Screen", map.toString())

}
