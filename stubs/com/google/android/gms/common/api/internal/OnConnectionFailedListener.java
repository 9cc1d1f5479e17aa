// Stand-in for the Play services connection failure listener (play-services-base, not on this build): nothing calls it.
package com.google.android.gms.common.api.internal;

public interface OnConnectionFailedListener {
}
