/*
 * Exercises the leaderboard, the sign-in button, rewarded ads, score submission and interstitials
 * by tapping the menu. It checks log lines under the PlayGames tag, saved coins and lives, and
 * pixels of the rendered frame. Sign-in and ads complete after delays, so each test runs frames or
 * uses waitFor before checking.
 */
package com.talsalia.cracktheroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talsalia.engine.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Highscores, sign-in, earned coins, score submission and interstitials, through the service stand-ins. */
public class ServicesTest extends GameTest {
    /**
     * The sign-in button's spot, also the pixel sampled to see the button change between signed
     * out and signed in.
     */
    private static final int GPG_X = 8;
    private static final int GPG_Y = 270;

    /**
     * Matches text as a substring of any message under the PlayGames tag; ShadowLog.clear() before
     * a step limits it to later messages.
     */
    private boolean logged(String text) {
        return ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void highscoresAsksToSignInThenShowsTheLeaderboard() {
        // The saved highscore of 1234 is the best score the leaderboard line must report once
        // sign-in, accepted with Yes, completes.
        preferences().edit().putInt("highscore", 1234).commit();
        startWithConsent();
        mHost.tap(MENU_X, HIGHSCORES_Y + 8);
        assertTrue(mHost.dialog() instanceof MessageDialog);
        mHost.frames(30);
        mHost.tap(YES_X, YES_3_LINES_Y);
        assertTrue(mHost.waitFor(() -> logged("Leaderboard: best score 1234"), 200));

        // Signed in, the leaderboard shows at once.
        ShadowLog.clear();
        mHost.tap(MENU_X, HIGHSCORES_Y + 8);
        assertTrue(logged("Leaderboard"));
    }

    @Test
    public void gpgButtonSignsInAndOutAndChangesItsCels() {
        startWithConsent();
        // Samples the button while signed out; after the tap and 70 frames the pixel differs, and
        // after sign-out it matches again within 2 frames.
        int signedOut = mHost.frame().getPixel(GPG_X, GPG_Y);
        mHost.tap(GPG_X, GPG_Y);
        mHost.frames(70);
        assertTrue(logged("Signed in"));
        assertNotEquals(signedOut, mHost.frame().getPixel(GPG_X, GPG_Y));
        mHost.tap(GPG_X, GPG_Y);
        mHost.frames(2);
        assertTrue(logged("Signed out"));
        assertEquals(signedOut, mHost.frame().getPixel(GPG_X, GPG_Y));
    }

    @Test
    public void rewardedAdEarnsTenCoinsAndTwentyFiveMakeALife() {
        // Starting at 20 coins, the 10 earned make 30, and 25 of them buy a life: 5 coins and 4
        // lives remain.
        preferences().edit().putBoolean("started", true).putBoolean("tut_extra_life", true)
                .putInt("coins", 20).putInt("lives", 3).commit();
        startWithConsent();
        // The menu asked for an ad when it opened, so it is ready and offered at once.
        mHost.tap(160, 16);
        assertTrue(mHost.dialog() instanceof MessageDialog);
        mHost.tap(YES_X, YES_3_LINES_Y);
        // Frames run past the ad's showing time before the coins are read.
        mHost.frames(30 + 180 + 100 + 10);
        assertEquals(5, preferences().getInt("coins", 0));
        assertEquals(4, preferences().getInt("lives", 0));
    }

    @Test
    public void completedLevelSubmitsTheScore() {
        // A saved run at level 3 with 3 lives; signing in before continuing lets the level's score
        // be submitted and logged.
        presetRun(3, 3);
        startWithConsent();
        mHost.tap(GPG_X, GPG_Y);
        mHost.frames(70);
        GameScreen game = continueFromMenu();
        ShadowLog.clear();
        clearBricks(game);
        assertTrue(mHost.waitFor(() -> logged("Score submitted"), 600));
    }

    @Test
    public void interstitialShowsOnQuitOnceFiveMinutesWerePlayed() {
        // A time_played of 301 * 60 is saved before play; quitting from the in-game menu at y 134
        // must then show the interstitial before the main menu.
        preferences().edit().putLong("time_played", 301 * 60).commit();
        GameScreen game = continueGame(2, 3);
        mHost.back();
        mHost.frames(120);
        mHost.tap(88, 134);
        assertTrue(mHost.waitFor(() -> mHost.dialog() instanceof InterstitialAdWrapper, 300));
        assertTrue(Screen.interstitialAdShowing());
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 400));
    }
}
