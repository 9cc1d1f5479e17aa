// Stand-in for the Play services looper handler (not served under this name): a Handler on the given Looper.
package com.google.android.gms.internal.common;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {

    public LooperHandler(Looper looper) {
        super(looper);
    }
}
