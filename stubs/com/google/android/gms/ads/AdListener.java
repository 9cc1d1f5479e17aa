// Stand-in for the Google Mobile Ads SDK (not served): no ad ever loads, so nothing calls it.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
