// Stand-in for Google Play services ads' listener: a() is called when an ad closes.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }
}
