package com.talsalia.cracktheroids;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.talsalia.engine.Host;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Starts MainActivity under the launcher's host, in a 176 x 280 logical frame drawn at twice its
 * size. Coordinates given to taps are logical.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w352dp-h560dp-mdpi")
public abstract class GameTest {
    // Main menu buttons on a 176 x 280 frame with no top score and no saved run.
    static final int MENU_X = 88;
    static final int NEW_GAME_Y = 134;
    // With a saved run, CONTINUE takes the first place and the rest move down 16.
    static final int CONTINUE_Y = 134;
    static final int HIGHSCORES_Y = 150;
    static final int PRIVACY_Y = 166;
    static final int QUIT_Y = 182;
    static final int SOUND_X = 140;
    static final int SOUND_Y = 254;
    static final int MUSIC_Y = 270;
    // YES of a two- or three-line MessageDialog, NO of a two-line one.
    static final int YES_X = 48;
    static final int NO_X = 128;
    static final int YES_2_LINES_Y = 150;
    static final int YES_3_LINES_Y = 158;

    Host mHost;

    static SharedPreferences preferences() {
        return Host.preferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the game and waits until the main menu has slid in. */
    Host startAtMenu() {
        mHost = new Host();
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 600));
        mHost.frames(110);
        return mHost;
    }

    /** Starts past the consent dialog. */
    Host startWithConsent() {
        preferences().edit().putBoolean("consent", true).commit();
        return startAtMenu();
    }

    static final String[] TUTORIALS = { "tut_intro", "tut_coins", "tut_ortho", "tut_hanger", "tut_fixer",
            "tut_lightning", "tut_roller", "tut_spitter", "tut_unbreakable", "tut_bounce", "tut_bonus",
            "tut_bad_bonus", "tut_extra_life", "tut_cannons", "tut_game_over" };

    /** Saves a run at the level, with the tutorials seen but those named. */
    static void presetRun(int level, int lives, String... unseen) {
        SharedPreferences.Editor editor = preferences().edit();
        for (String tutorial : TUTORIALS) {
            editor.putBoolean(tutorial, !java.util.Arrays.asList(unseen).contains(tutorial));
        }
        editor.putBoolean("started", true).putInt("level", level).putInt("lives", lives).commit();
    }

    /** Continues the saved run from the menu and waits for play to start. */
    GameScreen continueFromMenu() {
        mHost.tap(MENU_X, CONTINUE_Y);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GameScreen, 400));
        assertTrue(waitForNoDialog(300));
        return (GameScreen) mHost.screen();
    }

    GameScreen continueGame(int level, int lives, String... unseen) {
        presetRun(level, lives, unseen);
        startWithConsent();
        return continueFromMenu();
    }

    GameScreen.Ball freeBall(GameScreen game) {
        for (GameScreen.Ball ball : game.mBalls) {
            if (ball != null && !ball.onPaddle()) {
                return ball;
            }
        }
        return null;
    }

    /** Plays for the frames with a finger on the paddle: under the ball, or away from it. */
    void play(GameScreen game, int frames, boolean catchBall) {
        mHost.down(88, 250);
        for (int i = 0; i < frames && mHost.screen() == game && mHost.dialog() == null; i++) {
            GameScreen.Ball ball = freeBall(game);
            if (ball != null) {
                int x = (int) ball.getCenterX();
                mHost.move(catchBall ? x : x < 88 ? 170 : 6, 250);
            }
            mHost.frames(1);
        }
        mHost.up(88, 250);
    }

    /** Destroys every counted brick by the game's own hits, as a large ball would. */
    void clearBricks(GameScreen game) {
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 11; col++) {
                if (game.getBrick(col, row) != null) {
                    game.hitBrick(col, row, BallType.LARGE, 0, 0);
                }
            }
        }
    }

    boolean waitForDialog(Class<?> type, int frames) {
        return mHost.waitFor(() -> type.isInstance(mHost.dialog()), frames);
    }

    boolean waitForNoDialog(int frames) {
        return mHost.waitFor(() -> mHost.dialog() == null, frames);
    }
}
