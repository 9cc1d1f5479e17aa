// Stand-in for the Play services API description (play-services-base, not on this build): only the nested types used.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class Api {

    public abstract static class AbstractClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
                ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener);
    }

    public interface Client {
    }

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }
}
