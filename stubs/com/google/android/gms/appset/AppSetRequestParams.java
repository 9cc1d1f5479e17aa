// Stand-in for the app set request parameters (not served under this name): nothing reads them.
package com.google.android.gms.appset;

public class AppSetRequestParams {

    public AppSetRequestParams(String first, String second) {
    }
}
