/*
 * Checks the splash, the consent dialog and the main menu buttons by tapping the host at fixed
 * logical coordinates, then reading saved preferences, the started activity and whether the
 * activity is finishing.
 */
package com.talsalia.cracktheroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** The start, and the consent, privacy policy, sound and music, and quit buttons of the main menu. */
public class MenuTest extends GameTest {
    // The consent dialogs on a 176 x 280 frame.
    private static final int ACCEPT_X = 88;
    private static final int ACCEPT_Y = 230;
    /**
     * The policy link shares ACCEPT_X with the accept button and sits 16 pixels above it.
     */
    private static final int CONSENT_POLICY_Y = 214;
    /**
     * Revoke and Cancel share one row at REVOKE_Y, the same y as the policy link in the first
     * consent dialog.
     */
    private static final int REVOKE_X = 48;
    private static final int CANCEL_X = 128;
    private static final int REVOKE_Y = 214;

    @Test
    public void startShowsSplashThenMenu() {
        // A fresh host is built here instead of using the start helpers, so the splash is seen: it
        // is still up after 200 frames and gives way to the menu later.
        mHost = new com.talsalia.engine.Host();
        assertTrue(mHost.screen() instanceof TalsaLiaScreen);
        mHost.frames(200);
        assertTrue(mHost.screen() instanceof TalsaLiaScreen);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 300));
    }

    @Test
    public void firstStartAsksConsentAndAcceptSavesIt() {
        // Without saved consent the consent dialog comes up by itself over the menu.
        startAtMenu();
        assertTrue(waitForDialog(ConsentDialog.class, 100));
        mHost.frames(90);
        mHost.tap(ACCEPT_X, CONSENT_POLICY_Y);
        // The policy link starts a VIEW intent for the privacy page, recorded by the Robolectric
        // shadow, and leaves the dialog open for the accept tap.
        Intent intent = shadowOf(mHost.mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://android.game-studio.example/ctr_privacy_policy.html", intent.getDataString());

        mHost.tap(ACCEPT_X, ACCEPT_Y);
        assertTrue(waitForNoDialog(60));
        assertTrue(preferences().getBoolean("consent", false));
    }

    @Test
    public void revokeReopensConsentWhileCancelBackAndOutsideOnlyClose() {
        startWithConsent();
        mHost.tap(MENU_X, PRIVACY_Y);
        assertTrue(mHost.dialog() instanceof ConsentDialog);
        mHost.frames(30);
        // Cancel, back and a tap outside the dialog at (4, 20) each close it and leave consent
        // saved as true.
        mHost.tap(CANCEL_X, REVOKE_Y);
        assertTrue(waitForNoDialog(60));

        mHost.tap(MENU_X, PRIVACY_Y);
        mHost.frames(30);
        mHost.back();
        assertTrue(waitForNoDialog(60));

        mHost.tap(MENU_X, PRIVACY_Y);
        mHost.frames(30);
        mHost.tap(4, 20);
        assertTrue(waitForNoDialog(60));
        assertTrue(preferences().getBoolean("consent", false));

        mHost.tap(MENU_X, PRIVACY_Y);
        mHost.frames(30);
        // Revoke clears the saved consent and shows the consent dialog again, which is accepted
        // after 140 frames.
        mHost.tap(REVOKE_X, REVOKE_Y);
        mHost.frames(30);
        assertFalse(preferences().getBoolean("consent", true));
        assertTrue(mHost.dialog() instanceof ConsentDialog);
        mHost.frames(140);
        mHost.tap(ACCEPT_X, ACCEPT_Y);
        assertTrue(waitForNoDialog(60));
        assertTrue(preferences().getBoolean("consent", false));
    }

    @Test
    public void soundAndMusicCheckboxesToggleAndAreSaved() {
        startWithConsent();
        // With consent given and music on, music is already playing when the menu opens.
        assertTrue(mHost.music().isPlaying());

        // Each checkbox tap flips and saves its flag; music off drops the player, so music() is
        // null, and music back on starts playback again.
        mHost.tap(SOUND_X, SOUND_Y);
        assertFalse(preferences().getBoolean("sfx", true));
        mHost.tap(SOUND_X, MUSIC_Y);
        assertFalse(preferences().getBoolean("music", true));
        assertNull(mHost.music());

        mHost.tap(SOUND_X, SOUND_Y);
        mHost.tap(SOUND_X, MUSIC_Y);
        assertTrue(preferences().getBoolean("sfx", false));
        assertTrue(preferences().getBoolean("music", false));
        assertTrue(mHost.music().isPlaying());
    }

    @Test
    public void quitAsksFirstAndYesEndsTheActivity() {
        startWithConsent();
        // Back opens the quit question; No closes it with the activity still running, while the
        // quit button and Yes finish the activity.
        mHost.back();
        assertTrue(mHost.dialog() instanceof MessageDialog);
        mHost.frames(30);
        mHost.tap(NO_X, YES_2_LINES_Y);
        assertTrue(waitForNoDialog(60));
        assertFalse(mHost.mActivity.isFinishing());

        mHost.tap(MENU_X, QUIT_Y);
        assertTrue(mHost.dialog() instanceof MessageDialog);
        mHost.frames(30);
        mHost.tap(YES_X, YES_2_LINES_Y);
        assertTrue(mHost.waitFor(() -> mHost.mActivity.isFinishing(), 200));
    }
}
