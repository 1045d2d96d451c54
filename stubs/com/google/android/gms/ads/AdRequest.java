// Stand-in for Google Mobile Ads' AdRequest, an outside ad service: no network, only the members
// the activities call.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
