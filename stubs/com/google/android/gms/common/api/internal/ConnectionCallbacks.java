// Stand-in for the Play services connection callbacks (play-services-base, not on this build): nothing calls them.
package com.google.android.gms.common.api.internal;

public interface ConnectionCallbacks {
}
