// Stand-in for the marker the app set id store passes to its tasks (not served under this name).
package com.google.android.gms.internal.appset;

final class AccessMarker {
}
