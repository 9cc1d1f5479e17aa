/*
 * Completes the task of an app set ID request from the service's result callback. A non-null
 * result is copied into an AppSetIdInfo with its ID and scope. TaskUtil then either sets that as
 * the task result or fails the task with the status as an API exception.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.appset.AppSetIdResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

final class AppSetIdResultCallback extends AppSetResultListener {
    final TaskCompletionSource completionSource;

    AppSetIdResultCallback(AppSetClientImpl clientImpl, TaskCompletionSource completionSource) {
        this.completionSource = completionSource;
    }

    public final void onResult(Status status, AppSetIdResult result) {
        AppSetIdInfo info;
        if (result != null) {
            info = new AppSetIdInfo(result.getId(), result.getScope());
        } else {
            info = null;
        }
        TaskUtil.setResultOrApiException(status, info, this.completionSource);
    }
}
