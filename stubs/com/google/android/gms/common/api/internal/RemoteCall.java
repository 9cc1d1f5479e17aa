// Stand-in for the Play services remote call (play-services-base, not on this build): a call on a connected client.
package com.google.android.gms.common.api.internal;

public interface RemoteCall {
    void accept(Object client, Object completionSource);
}
