// Stand-in for the app set service interface (not served under this name): asks for the id, answers the listener.
package com.google.android.gms.internal.appset;

import com.google.android.gms.appset.AppSetRequestParams;

interface AppSetService {
    void getAppSetIdInfo(AppSetRequestParams params, AppSetResultListener listener);
}
