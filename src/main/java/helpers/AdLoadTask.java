/*
 * One object does two jobs: as a TimerTask it loads the banner when scheduled, and separately it
 * keeps a loaded interstitial until showInterstitial uses it. The interstitial arrives
 * asynchronously through the load callback, so showInterstitial returns false until that callback
 * has run.
 */
package helpers;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.TimerTask;

/**
 * Loads a screen's banner when its Timer fires, and holds the interstitial that MainActivity
 * shows after enough switch-offs.
 */
public class AdLoadTask extends TimerTask {
    /** The ad network's sample interstitial unit. */
    private static final String INTERSTITIAL_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private final AdView adView;
    private final Activity activity;
    /**
     * Null until a load succeeds, and again after each show; no failure callback is set, so a
     * failed load leaves it null.
     */
    private InterstitialAd interstitial;

    public AdLoadTask(AdView adView, Activity activity) {
        this.adView = adView;
        this.activity = activity;
    }

    /**
     * Runs on the Timer's thread, so the banner is loaded on the UI thread.
     */
    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void loadInterstitial() {
        InterstitialAd.load(activity, INTERSTITIAL_UNIT_ID, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                    }
                });
    }

    /**
     * An interstitial is shown once; false while none is loaded.
     */
    public boolean showInterstitial() {
        if (interstitial == null) {
            return false;
        }
        interstitial.show(activity);
        // Cleared so the same ad object can't be shown twice; another loadInterstitial is needed
        // before the next show.
        interstitial = null;
        return true;
    }
}
