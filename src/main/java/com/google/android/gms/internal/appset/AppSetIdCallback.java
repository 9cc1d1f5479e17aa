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

    public AppSetIdCallback(AppSetClientImpl clientImpl2) {
        this.clientImpl = clientImpl2;
    }

    /**
     * obj is the connected client and obj2 the task source; both casts fail if the caller passes
     * other types.
     */
    public final void accept(Object obj, Object obj2) {
        AppSetClientImpl clientImpl2 = this.clientImpl;
        ((AppSetService) ((AppSetServiceClient) obj).getService()).getAppSetIdInfo(new AppSetRequestParams(null, null), new AppSetIdResultCallback(clientImpl2, (TaskCompletionSource) obj2));
    }
}
