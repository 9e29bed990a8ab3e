/*
 * Handles a chat deep link. When its Request query parameter is ViewRecentOrders, it finds the
 * enabled order link in the user settings, builds a web URL with environment, key, token and
 * location parameters, and opens it in WebBasedActivity. Any other request is tracked as a deep
 * link error.
 */
package app.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.selvilor.specialtyrx.R
import com.selvilor.specialtyrx.SpecialtyRxApp
import com.selvilor.specialtyrx.data.dao.AppDataStore
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity
import com.selvilor.specialtyrx.utils.GPSTracker
import com.selvilor.specialtyrx.utils.UiUtils

object DeepLinkHandler {

    fun handle(context: SpecialtyRxApp, activity: Activity, url: String) {

        try {
            val uri = Uri.parse(url)
            // Only the first Request value is used. If the parameter is absent, indexing the empty
            // list throws and the catch below ends the call with nothing tracked or opened.
            val request: String? = uri.getQueryParameters("Request")[0]

            if (TextUtils.equals(request, "ViewRecentOrders")) {
                ChatAnalytics.trackDeepLinkAction("CVS_CHAT_DEEPLINK_ACTION_NAME")

                val locationHelper = GPSTracker(context)
                val lat: Double = locationHelper.getLatitude()
                val lon: Double = locationHelper.getLongitude()

                var personlizeOrderLink = ""

                if (context.getUserSettings() != null) {
                    val listOrderLinks = context.getUserSettings().getLinks()
                    if (listOrderLinks.size > 0) {
                        // The loop has no break, so if several links match, the refURL of the last
                        // one is used.
                        for (orderLink in listOrderLinks) {
                            if (orderLink.isEnabled() && orderLink.getName()
                                    .equals("personlizeOrder", ignoreCase = true) && orderLink.getLinkType() == 2
                            ) {
                                personlizeOrderLink = orderLink.getRefURL()
                            }
                        }
                    }
                }

                // The location has already been read, so GPS is stopped before the URL is built,
                // whether or not a link was found.
                locationHelper.stopUsingGPS()

                // Without a matching link nothing is opened and no error is tracked.
                if (!TextUtils.isEmpty(personlizeOrderLink)) {
                    var url2 = "$personlizeOrderLink?"
                    url2 += "env=" + context.getString(R.string.env_name)
                    url2 += "&apikey=" + context.getString(R.string.fast_api_key)
                    url2 += "&channel=Web_MobAnd"
                    url2 += "&tokenId="
                    url2 += AppDataStore.getInstance().getTokenId()
                    // Coordinates are sent only when both are non-zero, so a latitude of 0.0 with
                    // a longitude of 12.5 gets the other parameters without latitude and
                    // longitude.
                    if (Math.abs(lat) > 0 && Math.abs(lon) > 0)
                        url2 += "&abalf=y&mobileAppStyle=true&parentHost=Home&latitude=$lat&longitude=$lon"
                    else
                        url2 += "&abalf=y&mobileAppStyle=true&parentHost=Home"

                    if (UiUtils.isShowTargetFlagSet(context))
                        url2 += "&tSwitch=true"

                    val intent = Intent(context, WebBasedActivity::class.java).apply {
                        this.putExtra("is_from_chat_module", true)
                        this.putExtra("load_url", url2)
                        this.putExtra(
                            "page_name",
                            context.getString(R.string.title_view_orders)
                        )
                        // CLEAR_TOP removes any activities above an existing WebBasedActivity in
                        // the task.
                        this.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

                    }
                    activity.startActivity(intent)
                }
            } else {
                ChatAnalytics.trackDeepLinkError(url)
            }

        } catch (e: Exception) {
        }
    }
}
