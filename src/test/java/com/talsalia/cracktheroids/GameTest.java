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

    boolean waitForDialog(Class<?> type, int frames) {
        return mHost.waitFor(() -> type.isInstance(mHost.dialog()), frames);
    }

    boolean waitForNoDialog(int frames) {
        return mHost.waitFor(() -> mHost.dialog() == null, frames);
    }
}
