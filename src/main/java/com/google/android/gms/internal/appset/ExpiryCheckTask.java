/*
 * Clears the owner's stored data once the current time is past its expiry time. An expiry time of
 * -1 is skipped, so nothing is cleared.
 */
package com.google.android.gms.internal.appset;

import com.google.android.gms.common.util.DefaultClock;

final class ExpiryCheckTask implements Runnable {
    final AppSetIdStore owner;

    ExpiryCheckTask(AppSetIdStore owner2, AccessMarker marker) {
        this.owner = owner2;
    }

    public final void run() {
        long expiryTimeMs = this.owner.getExpiryTimeMs();
        if (expiryTimeMs != -1 && DefaultClock.getInstance().currentTimeMillis() > expiryTimeMs) {
            AppSetIdStore.clearStorage(AppSetIdStore.getStorage(this.owner));
        }
    }
}
