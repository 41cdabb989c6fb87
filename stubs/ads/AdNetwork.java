package ads;

import android.os.Handler;

/**
 * Stand-in for the ad network's SDK (rewarded and interstitial ads), which can't be had here. It
 * shows no real ad and reaches no server: an ad "loads" after a short delay, a shown ad is
 * "showing" for a short while, then closes and reports that it was watched to the end.
 */
public class AdNetwork {
    static final long LOAD_MILLIS = 1500;
    static final long SHOW_MILLIS = 3000;

    /** One ad unit: at most one ad loading, ready or showing at a time. */
    public static class AdUnit {
        boolean mLoading;
        boolean mReady;
        boolean mShowing;

        public boolean isLoading() {
            return mLoading;
        }

        public boolean isReady() {
            return mReady;
        }

        public boolean isShowing() {
            return mShowing;
        }
    }

    public final AdUnit mRewarded = new AdUnit();
    public final AdUnit mInterstitial = new AdUnit();
    private final Handler mHandler;

    public AdNetwork(Handler handler) {
        mHandler = handler;
    }

    public void load(AdUnit unit) {
        if (unit.mLoading || unit.mReady) {
            return;
        }
        unit.mLoading = true;
        mHandler.postDelayed(() -> {
            unit.mLoading = false;
            unit.mReady = true;
        }, LOAD_MILLIS);
    }

    /** Shows a ready ad and runs watched once it closes; false when no ad is ready. */
    public boolean show(AdUnit unit, Runnable watched) {
        if (!unit.mReady) {
            return false;
        }
        unit.mReady = false;
        unit.mShowing = true;
        mHandler.postDelayed(() -> {
            unit.mShowing = false;
            watched.run();
        }, SHOW_MILLIS);
        return true;
    }
}
