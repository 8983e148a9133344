// Stand-in for the consent library ConsentSDK: the "within the EEA" answer is kept in the app's
// SharedPreferences (false until set); checkConsent shows a plain dialog and answers the callback.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    static final String PREFS = "consent_sdk";
    static final String WITHIN_EEA = "user_within_eea";

    private final Context context;

    ConsentSDK(Context context) {
        this.context = context;
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * These three builder methods ignore their arguments in this stub, whereas the library
         * keeps the log tag, privacy policy link and publisher id for its consent request.
         */
        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String id) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(WITHIN_EEA, false);
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public void checkConsent(final ConsentCallback callback) {
        final boolean withinEea = isUserLocationWithinEea(context);
        Builder.dialog = new Dialog(context);
        Builder.dialog.setTitle("Personalised ads consent");
        Builder.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                callback.onResult(withinEea);
            }
        });
        Builder.dialog.show();
    }
}
