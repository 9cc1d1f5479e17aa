// Stand-in for the app set id store (not served under this name): preferences with an optional expiry time.
package com.google.android.gms.internal.appset;

import android.content.SharedPreferences;

final class AppSetIdStore {
    private final SharedPreferences storage;

    AppSetIdStore(SharedPreferences storage) {
        this.storage = storage;
    }

    long getExpiryTimeMs() {
        return storage.getLong("expiry_time_ms", -1);
    }

    static SharedPreferences getStorage(AppSetIdStore store) {
        return store.storage;
    }

    static void clearStorage(SharedPreferences storage) {
        storage.edit().clear().apply();
    }
}
