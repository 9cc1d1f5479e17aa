// Stand-in for the app set client (not served under this name): only passed along as a type.
package com.google.android.gms.internal.appset;

public final class AppSetClientImpl {
}
