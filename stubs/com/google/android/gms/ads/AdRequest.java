/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest: the stand-in AdView loads its placeholder
 * band from any request, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
