// Stand-in for the consent SDK (not served): only the dismissal callback; no form exists.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
