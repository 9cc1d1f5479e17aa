// Stand-in for the Play services client settings (play-services-base, not on this build): nothing is read from it.
package com.google.android.gms.common.internal;

public class ClientSettings {
}
