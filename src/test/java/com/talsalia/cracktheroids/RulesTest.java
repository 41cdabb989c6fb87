package com.talsalia.cracktheroids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.talsalia.engine.Tilemap;

import org.junit.Test;

/** The game rules that play rests on: bricks, repair, coins, the tally and the level files. */
public class RulesTest extends GameTest {
    @Test
    public void wideAndHighBricksTakeEveryHitTogether() {
        GameScreen game = continueGame(3, 3);
        game.hitBrick(0, 5, BallType.NORMAL, 0, 0);
        assertEquals(9 + 48, game.getBrick(0, 5).getCel());
        assertEquals(10 + 48, game.getBrick(1, 5).getCel());
        game.hitBrick(1, 5, BallType.NORMAL, 0, 0);
        assertNull(game.getBrick(0, 5));
        assertNull(game.getBrick(1, 5));

        game = continueGame(4, 3);
        game.hitBrick(1, 3, BallType.NORMAL, 0, 0);
        assertEquals(11 + 48, game.getBrick(1, 2).getCel());
        assertEquals(27 + 48, game.getBrick(1, 3).getCel());
    }

    @Test
    public void linkedEmittersCrackAndBreakTogether() {
        GameScreen game = continueGame(11, 3);
        game.hitBrick(1, 2, BallType.NORMAL, 0, 0);
        assertEquals(4 + 48, game.getBrick(9, 2).getCel());
        assertEquals(4, game.getBrick(2, 6).getCel());
        game.hitBrick(9, 2, BallType.NORMAL, 0, 0);
        game.hitBrick(1, 2, BallType.NORMAL, 0, 0);
        assertNull(game.getBrick(1, 2));
        assertNull(game.getBrick(9, 2));
    }

    @Test
    public void weakBallsLeaveBricksLargeBallsBreakThemAndRepairUndoesCracks() {
        GameScreen game = continueGame(3, 3);
        game.hitBrick(1, 4, BallType.WEAK, 0, 0);
        assertEquals(5, game.getBrick(1, 4).getCel());
        assertNull(game.getBrokenBrick());
        game.hitBrick(1, 4, BallType.NORMAL, 0, 0);
        GameScreen.Brick brick = game.getBrick(1, 4);
        assertSame(brick, game.getBrokenBrick());
        game.repairBrick(1, 4);
        assertEquals(5, brick.getCel());
        game.hitBrick(2, 4, BallType.LARGE, 0, 0);
        assertNull(game.getBrick(2, 4));
    }

    @Test
    public void caughtCoinThatMakesTwentyFiveGivesALife() {
        preferences().edit().putInt("coins", 24).commit();
        GameScreen game = continueGame(2, 3);
        mHost.frames(60);
        game.addBonus(new FallingBonus(Bonus.BonusType.COIN, 88, 236, 0, 0));
        mHost.frames(5);
        assertEquals(4, preferences().getInt("lives", 0));
    }

    @Test
    public void caughtJewelScoresThe250ItShows() {
        GameScreen game = continueGame(1, 3);
        mHost.frames(60);
        game.addBonus(new FallingBonus(Bonus.BonusType.RED_JEWEL, 88, 236, 0, 0));
        mHost.frames(5);
        clearBricks(game);
        assertTrue(mHost.waitFor(() -> mHost.screen() instanceof LevelCompletedScreen, 400));
        // Bricks 900, the jewel 250, all jewels caught 1000, the ball popped at the end 250.
        assertEquals(900 + 250 + 1000 + 250, preferences().getInt("score", 0));
    }

    @Test
    public void tallyAddsAThousandPerFullCategoryOnly() {
        startWithConsent();
        new LevelCompletedScreen(false, 500, 2, 2, 1, 3, 4, 4);
        assertEquals(2500, preferences().getInt("score", 0));
        new LevelCompletedScreen(false, 100, 0, 0, 0, 0, 0, 0);
        assertEquals(100, preferences().getInt("score", 0));
        assertEquals(2500, preferences().getInt("highscore", 0));
    }

    @Test
    public void orthoFlyersTurnAtBricksEdgesAndTheirLowestRowAfterAPause() {
        startWithConsent();
        Tilemap map = new Tilemap("levels/2.txt");
        map.setObstacle(0, true);
        OrthoFlyer across = new OrthoFlyer(map, 5, 1, Direction.LEFT);
        OrthoFlyer up = new OrthoFlyer(map, 5, 5, Direction.UP);
        for (int i = 0; i < 100; i++) {
            across.update(1);
            up.update(1);
        }
        assertEquals(0, across.mBounds.mX, 0);
        assertEquals(3 * 16, up.mBounds.mY, 0);
        for (int i = 0; i < 400; i++) {
            across.update(1);
            up.update(1);
        }
        assertTrue(across.mBounds.mX > 0);
        assertEquals(13 * 16 - 16, up.mBounds.mY, 0);
    }

    @Test
    public void electricRollerKeepsItsCelGridWhenThePaddleFlipsItsSpin() {
        startWithConsent();
        ElectricRoller roller = new ElectricRoller(new Tilemap("levels/2.txt"), 5, 5, true);
        roller.mDirection = Direction.DOWN;
        assertTrue(roller.paddleHit(1000));
        assertEquals(16, roller.mImage.getCels());
    }

    @Test
    public void everyLevelBuildsWithBricksToBreak() {
        startWithConsent();
        for (int level = 1; level <= 40; level++) {
            preferences().edit().putInt("level", level).commit();
            GameScreen game = new GameScreen();
            int bricks = 0;
            for (int row = 0; row < 24; row++) {
                for (int col = 0; col < 11; col++) {
                    bricks += game.getBrick(col, row) != null ? 1 : 0;
                }
            }
            assertTrue("level " + level, bricks > 0);
            assertNotNull(game.getEnemies());
        }
    }
}
