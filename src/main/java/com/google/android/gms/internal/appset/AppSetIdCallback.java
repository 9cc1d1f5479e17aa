package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.AppSetRequestParams;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Remote call that asks the bound service for the app set ID and completes the given task with the
 * answer.
 */
public final class AppSetIdCallback implements RemoteCall {
    public final AppSetClientImpl clientImpl;

    public AppSetIdCallback(AppSetClientImpl clientImpl) {
        this.clientImpl = clientImpl;
    }

    /**
     * client is the connected client and completionSource the task source; both casts fail if the
     * caller passes other types.
     */
    public final void accept(Object client, Object completionSource) {
        ((AppSetServiceClient) client).getService().getAppSetIdInfo(new AppSetRequestParams(null, null), new AppSetIdResultCallback(this.clientImpl, (TaskCompletionSource) completionSource));
    }
}
