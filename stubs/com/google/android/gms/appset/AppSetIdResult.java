// Stand-in for the app set service's reply (not served under this name): an id and its scope.
package com.google.android.gms.appset;

public class AppSetIdResult {
    private final String id;
    private final int scope;

    public AppSetIdResult(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
