// Stand-in for Play services' client base class, which the app's code reaches under its R8 name
// (a, with field k) that the served jar does not have: k lists the pending callback proxies.
package com.google.android.gms.common.internal;

import java.util.ArrayList;

public class a {
    public final ArrayList k = new ArrayList();
}
