/*
 * Drives whole game flows through the shared GameTest host: each test seeds saved preferences or
 * continues a game at a given level and number of lives. It then feeds taps, back presses and runs
 * of frames, and checks which screen or dialog is current and what was written to preferences.
 * Checks on screen changes use waitFor with a limit rather than a fixed wait, so a slower
 * transition still passes.
 */
package com.talsalia.cracktheroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** New game, play, lives, game over, the level tally and the in-game menu, played by touches. */
public class GameplayTest extends GameTest {
    @Test
    public void newGameAsksWhileARunIsSavedThenGetsReady() {
        // A saved run with started set makes the tapped entry ask first, and level 7 lets the test
        // see the level reset to 1 once Yes is tapped.
        preferences().edit().putBoolean("started", true).putInt("level", 7).commit();
        startWithConsent();
        // The tap lands 16 pixels below CONTINUE_Y, and the confirmation dialog must be up at
        // once, with no frames run.
        mHost.tap(MENU_X, CONTINUE_Y + 16);
        assertTrue(mHost.dialog() instanceof MessageDialog);
        mHost.frames(30);
        // The Yes row of this dialog is at y 166, not at one of the shared YES_*_Y constants.
        mHost.tap(YES_X, 166);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GetReadyScreen, 200));
        // The level is already back at 1 while Get Ready shows, before the game screen itself is
        // reached.
        assertEquals(1, preferences().getInt("level", 0));
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GameScreen, 220));
    }

    @Test
    public void paddleFollowsTouchAndBallCracksAndBreaksBricks() {
        // Level 1 with 3 lives; the tap launches the ball, so freeBall must return one right after
        // it.
        GameScreen game = continueGame(1, 3);
        mHost.tap(60, 100);
        assertNotNull(freeBall(game));
        // With the true flag the 2500 steps of play end with lives still at 3, so no ball is lost
        // in this run.
        play(game, 2500, true);
        int cracked = 0;
        int gone = 0;
        // Scans the whole 11 by 24 grid and counts a brick as cracked when its cel is 48 or more.
        for (int row = 0; row < 24; row++) {
            for (int col = 0; col < 11; col++) {
                GameScreen.Brick brick = game.getBrick(col, row);
                if (brick != null && brick.mCel >= 48) {
                    cracked++;
                }
            }
        }
        // Only columns 1 to 9 of rows 2 to 5 are checked for gaps, so breaks elsewhere don't count
        // toward gone.
        for (int col = 1; col < 10; col++) {
            for (int row = 2; row < 6; row++) {
                if (game.getBrick(col, row) == null) {
                    gone++;
                }
            }
        }
        assertTrue("cracked " + cracked, cracked > 0);
        assertTrue("gone " + gone, gone > 0);
        assertEquals(3, preferences().getInt("lives", 0));
    }

    @Test
    public void lostBallCostsALife() {
        GameScreen game = continueGame(2, 3);
        // Same launch as above, but played with the false flag the ball is lost and lives drop
        // from 3 to 2.
        mHost.tap(20, 120);
        play(game, 3000, false);
        assertEquals(2, preferences().getInt("lives", 0));
    }

    @Test
    public void firstLostBallOnLevelOneShowsTheBounceTutorialInstead() {
        // On level 1 the lost ball shows the tutorial instead: lives stay at 3 and tut_bounce is
        // then saved as true.
        GameScreen game = continueGame(1, 3, "tut_bounce");
        mHost.tap(20, 120);
        play(game, 3000, false);
        assertTrue(mHost.dialog() instanceof TutorialDialog);
        assertEquals(3, preferences().getInt("lives", 0));
        assertTrue(preferences().getBoolean("tut_bounce", false));
    }

    @Test
    public void gameOverCountsTheScoreDownAndReturnsToTheMenu() {
        // With 0 lives the lost ball ends the game; lives read 3 again once the game over screen
        // is up.
        GameScreen game = continueGame(2, 0, "tut_game_over");
        mHost.tap(20, 120);
        play(game, 3000, false);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GameOverScreen, 600));
        assertEquals(3, preferences().getInt("lives", 0));
        // Runs 400 frames before the tap at (88, 100) leaves the screen; the menu must then show a
        // tutorial dialog.
        mHost.frames(400);
        mHost.tap(88, 100);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 200));
        assertTrue(waitForDialog(TutorialDialog.class, 200));
    }

    @Test
    public void completedLevelTalliesThenGoesToTheNextLevel() {
        GameScreen game = continueGame(1, 3);
        clearBricks(game);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof LevelCompletedScreen, 400));
        // 900 for level 1's bricks and the 250 shown for the ball popped at the end.
        assertEquals(900 + 250, preferences().getInt("score", 0));
        // The level is already advanced to 2 on the tally screen, and only a positive highscore is
        // required, not an exact one.
        assertEquals(2, preferences().getInt("level", 0));
        assertTrue(preferences().getInt("highscore", 0) > 0);
        // After 600 frames the tap moves on through Get Ready to the game screen of the next
        // level.
        mHost.frames(600);
        mHost.tap(88, 100);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GetReadyScreen, 200));
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GameScreen, 300));
    }

    @Test
    public void levelFortyCompletesTheGame() {
        GameScreen game = continueGame(40, 3);
        // Every enemy takes three LARGE hits before the bricks are cleared; null slots in the
        // enemy array are skipped.
        for (Enemy enemy : game.getEnemies()) {
            if (enemy != null) {
                enemy.hit(BallType.LARGE);
                enemy.hit(BallType.LARGE);
                enemy.hit(BallType.LARGE);
            }
        }
        clearBricks(game);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof LevelCompletedScreen, 1200));
        // The started flag is cleared once level 40 is tallied, so no saved run remains.
        assertFalse(preferences().getBoolean("started", true));
        mHost.frames(900);
        mHost.tap(88, 100);
        // The game complete screen needs no tap: it returns to the main menu on its own within the
        // limit.
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof GameCompleteScreen, 200));
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 3000));
    }

    @Test
    public void ingameMenuOpensFromBackAndPauseResumesAndQuits() {
        GameScreen game = continueGame(2, 3);
        // Back opens the in-game menu, and the tap at y 118 closes it with the very same
        // GameScreen instance still current.
        mHost.back();
        assertTrue(mHost.dialog() instanceof IngameMenu);
        mHost.frames(30);
        mHost.tap(88, 118);
        assertTrue(waitForNoDialog(60));
        assertTrue(mHost.screen() == game);

        // Pause then resume reopens the in-game menu with no back press.
        mHost.pause();
        mHost.resume();
        assertTrue(mHost.dialog() instanceof IngameMenu);
        mHost.frames(30);
        // The taps at y 158 and 174 turn sound and music off, as the asserts show, and the tap at
        // y 134 quits to the main menu; with music off, music() is null.
        mHost.tap(88, 158);
        mHost.tap(88, 174);
        mHost.tap(88, 134);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof MainMenuScreen, 400));
        assertFalse(preferences().getBoolean("sfx", true));
        assertFalse(preferences().getBoolean("music", true));
        assertNull(mHost.music());
    }
}
