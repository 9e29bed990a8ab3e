/*
 * Exposes one method to page JavaScript that opens the reminder creation screen. It passes the
 * delivery date and frequency strings as intent extras, along with a flag marking the launch as
 * coming from confirmation.
 */
package app.webview;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.selvilor.specialtyrx.ui.activities.CreateReminderActivity;
import com.selvilor.specialtyrx.ui.activities.WebBasedActivity;

public class ReminderJsBridge {
    public WebBasedActivity activity;

    public WebView webView;

    public ReminderJsBridge(WebBasedActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;

    }
    @JavascriptInterface
    public void setMedicationsReminderWithFrequency(String date, String frequency) {
        // The extras carry the page's strings unchanged, so null or unexpected values reach the
        // launched screen as given.
        Intent intent = new Intent();
        intent.setClass(activity, CreateReminderActivity.class);
        intent.putExtra("COMING_FROM_CONFIRMATION", true);
        intent.putExtra("DATE_DELIVERY", date);
        intent.putExtra("FREQUENCY", frequency);
        activity.startActivity(intent);
    }

}
