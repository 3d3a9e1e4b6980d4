/*
 * Toggles the activity's banner ad view: hiding only sets it GONE without loading anything, while
 * showing builds a new ad request, loads it into the view and then makes the view visible.
 */
package me.galnelia.users.watanaby.cyclicshiftpuzzle;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdViewControl {
    static String logTag = "CSP-AdView";

    static void hideView(Activity act) {
        AdView adView = act.findViewById(R.id.ad_view);
        adView.setVisibility(AdView.GONE);
    }

    static void showView(Activity act) {
        AdView adView = act.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setVisibility(AdView.VISIBLE);
    }
}
