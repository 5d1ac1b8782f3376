/*
 * Fetches the FAQ text from the support server and keeps it for the support screen. initSupport
 * does a blocking GET with the app id as a query parameter. Until that succeeds, isReady is false
 * and showSupport only logs. showCreateTicket needs no FAQ.
 */
package play.war.backoffice.support;

import android.content.Context;
import android.content.Intent;

import play.war.backoffice.Constants;
import play.war.backoffice.DeviceInfoHelper;
import play.war.backoffice.net.HttpClient;
import play.war.backoffice.utilities.ActivityFactory;
import play.war.backoffice.utilities.Log;

/**
 * Loads the FAQ from the support server and shows the support screens.
 */
public class SupportManager {
    private final Context context;
    private final DeviceInfoHelper deviceInfoHelper;
    /**
     * Volatile, so a FAQ loaded on a background thread is seen by the thread that shows it.
     */
    private volatile String faq;

    public SupportManager(Context context, DeviceInfoHelper deviceInfoHelper) {
        this.context = context;
        this.deviceInfoHelper = deviceInfoHelper;
    }

    public void initSupport() {
        try {
            // On failure faq keeps its earlier value, which is null before the first successful
            // load.
            faq = HttpClient.request(Constants.SUPPORT_URL + "/faq?" + HttpClient.form("app_id", deviceInfoHelper.getAppId()), null);
        } catch (Exception e) {
            Log.warning("[SupportManager][initSupport] FAQ not loaded: " + e.getMessage());
        }
    }

    public boolean isReady() {
        return faq != null;
    }

    public void showSupport() {
        if (faq == null) {
            Log.warning("[SupportManager][showSupport] Error: the FAQ is not loaded, call \"initSupport\" first");
            return;
        }
        // The whole FAQ JSON travels in the intent, and SupportActivity parses it.
        ActivityFactory.getInstance().startActivity(new Intent(context, SupportActivity.class).putExtra(SupportActivity.EXTRA_FAQ, faq));
    }

    public void showCreateTicket() {
        ActivityFactory.getInstance().startActivity(new Intent(context, SupportActivity.class));
    }
}
