// Stand-in for the app set service client (not served under this name): there is no Play services app to bind to.
package com.google.android.gms.internal.appset;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

final class AppSetServiceClient implements Api.Client {

    AppSetServiceClient(Context context, Looper looper, ClientSettings settings,
            ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
    }

    AppSetService getService() {
        throw new IllegalStateException("Not connected");
    }
}
