// Stand-in for the app set service's reply listener (not served under this name).
package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.AppSetIdResult;
import com.google.android.gms.common.api.Status;

abstract class AppSetResultListener {
    public abstract void onResult(Status status, AppSetIdResult result);
}
