// Stand-in for Facebook's app events logger, which needs the maker's app keys: it logs each call
// with what it was given.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    public static final String TAG = "FacebookAppEvents";

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.i(TAG, "logPurchase " + purchaseAmount + " " + currency.getCurrencyCode());
    }
}
