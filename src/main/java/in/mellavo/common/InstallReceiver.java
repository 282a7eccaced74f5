/*
 * Passes each install broadcast, with its referrer, on to Adjust's own referrer receiver. Any
 * exception is logged and sent to Crashlytics instead of escaping onReceive.
 */
package in.mellavo.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.AdjustReferrerReceiver;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Adjust
        try {
            AdjustReferrerReceiver adjustReferrerReceiver = new AdjustReferrerReceiver();
            adjustReferrerReceiver.onReceive(context, intent);
        } catch (Exception e) {
            Log.i("DestinationSolitaire", "Failed to send install tracking to Adjust");
            Analytics.logException(e);
        }
    }
}
