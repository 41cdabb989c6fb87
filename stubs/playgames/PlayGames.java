package playgames;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Google Play Games services (sign-in and the leaderboard), which can't be had here.
 * Sign-in succeeds after a short delay and sign-out is at once; scores submitted while signed in
 * are kept, and "showing the leaderboard" logs the best kept score.
 */
public class PlayGames {
    static final String TAG = "PlayGames";
    static final long SIGN_IN_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSignedIn;
    private boolean mSigningIn;
    private int mBestScore;

    public boolean isSignedIn() {
        return mSignedIn;
    }

    public void signIn() {
        if (mSignedIn || mSigningIn) {
            return;
        }
        mSigningIn = true;
        mHandler.postDelayed(() -> {
            mSigningIn = false;
            mSignedIn = true;
            Log.i(TAG, "Signed in");
        }, SIGN_IN_MILLIS);
    }

    public void signOut() {
        mSignedIn = false;
        Log.i(TAG, "Signed out");
    }

    public void submitScore(int score) {
        if (mSignedIn) {
            mBestScore = Math.max(mBestScore, score);
            Log.i(TAG, "Score submitted: " + score);
        }
    }

    public void showLeaderboard() {
        Log.i(TAG, "Leaderboard: best score " + mBestScore);
    }
}
