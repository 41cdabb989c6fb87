/*
 * A flame enemy that moves one unit per delta left or right and dies when it meets a wall or is
 * hit by any ball. A ball passes through it rather than bouncing, and its effect is
 * WEAK_AND_SPEED_UP.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.Tilemap;

public class Fireball extends Enemy {
    private double mDX;

    private int mStamina;

    Fireball(Tilemap tilemap, double x, double y, Direction dir) {
        super(tilemap);

        if (dir == Direction.RIGHT) {
            mImage = Screen.getImage("flame_right.png");
            mDX = 1.0;
        } else {
            mImage = Screen.getImage("flame_left.png");
            mDX = -1.0;
        }
        mImage.setCols(2);
        // Centres the bounds on the spawn point.
        mBounds = new Bounds(mImage, x - 0.5 * mImage.getCelWidth(), y - 0.5 * mImage.getCelHeight());

        mStamina = 1;
        mFrameDelay = 8;
        mEffect = EnemyEffect.WEAK_AND_SPEED_UP;
        mBallShouldBounce = false;
        mShouldExplode = true;              
    }

    @Override
    public boolean update(double delta) {
        updateAnim(delta);

        // update returns false once the fireball is dead, after the animation step above has run.
        if (mStamina == 0) {
            return false;
        }

        // Tests the horizontal step against the tilemap; any left or right collision kills the
        // fireball.
        mTilemap.collisionTest(mBounds, mDX * delta, 0.0);

        if (mTilemap.collisionLeft() || mTilemap.collisionRight()) {
            mStamina = 0;
            return false;
        }
        return true;
    }
    
    @Override
    public void hit(BallType ballType) {
        mStamina = 0;
    }
}
