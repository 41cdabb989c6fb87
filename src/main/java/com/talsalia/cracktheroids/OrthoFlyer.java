/*
 * Drives an enemy that flies back and forth along one axis of the tilemap. It moves until it hits
 * a wall, pauses for 200 ms and then reverses. The constructor centres it in its start tile and
 * sets its score, animation and hit rules. update() animates it, moves it through the tilemap's
 * collision test and returns false once its stamina is gone. hit() lowers that stamina according
 * to the ball type.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class OrthoFlyer extends Enemy {
    private Direction mDirection;
    private double mSpeed;
    private double mPause;
    private double mMaxY;
    private int mStamina;
    private SoundEffect mHitSound;

    OrthoFlyer(Tilemap tilemap, int startCol, int startRow, Direction direction) {
        super(tilemap);
        mDirection = direction;
        mImage = Screen.getImage("ortho.png");
        mImage.setCols(8);
        mImage.setRows(2);
        mShadowImage = Screen.getImage("ortho_shadow.png");
        mShadowImage.setCols(8);
        // Centres the sprite inside the start tile: tile origin plus half the difference between
        // tile and cel size.
        mBounds = new Bounds(
                mImage,
                (double) (startCol * mTilemap.getCelWidth() + (mTilemap.getCelWidth() - mImage.getCelWidth()) / 2),
                (double) (startRow * mTilemap.getCelHeight() + (mTilemap.getCelHeight() - mImage.getCelHeight()) / 2)
        );
        mSpeed = 1;
        // Lowest allowed top edge, so the sprite's bottom never goes below the bottom of tilemap
        // row 12 (13 cel heights down).
        mMaxY = 13 * mTilemap.getCelHeight() - mImage.getCelHeight();
        // Equals the column count, so the offset points at the second of the image's two rows.
        mHitFrameOffset = 8;
        mFrameDelay = 16;
        mStamina = 3;
        mScore = 250;
        mEffect = EnemyEffect.SMALL_SPEED_UP;
        // Random start frame keeps several flyers from animating in step.
        mFrame = Screen.randomInt(mImage.getCols());
        mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
    }

    @Override
    public boolean update(double timeDeltaMs) {
        // Animate.
        updateAnim(timeDeltaMs);

        if (mStamina == 0) {
            // Flag this enemy is dead.
            return false;
        }

        // Move.
        if (mPause > 0) {
            // Counts down in milliseconds and may go below zero; movement resumes on the next
            // update.
            mPause -= timeDeltaMs;
        } else if (mDirection == Direction.LEFT) {
            // Distance scales with elapsed time, e.g. speed 1 over a 16 ms frame asks for 16
            // units.
            mTilemap.collisionTest(mBounds, -mSpeed * timeDeltaMs, 0);
            if (mTilemap.collisionLeft()) {
                mPause = 200;
                mDirection = Direction.RIGHT;
            }
        } else if (mDirection == Direction.RIGHT) {
            mTilemap.collisionTest(mBounds, mSpeed * timeDeltaMs, 0);
            if (mTilemap.collisionRight()) {
                mPause = 200;
                mDirection = Direction.LEFT;
            }
        } else if (mDirection == Direction.UP) {
            mTilemap.collisionTest(mBounds, 0, -mSpeed * timeDeltaMs);
            if (mTilemap.collisionUp()) {
                mPause = 200;
                mDirection = Direction.DOWN;
            }
        } else if (mDirection == Direction.DOWN) {
            mTilemap.collisionTest(mBounds, 0, mSpeed * timeDeltaMs);
            // Downward travel also stops at mMaxY even without a tile collision, and the clamp
            // pulls any overshoot back to that limit.
            if (mTilemap.collisionDown() || mBounds.mY >= mMaxY) {
                mPause = 200;
                mDirection = Direction.UP;
                mBounds.mY = Math.min(mBounds.mY, mMaxY);
            }
        }

        return true;
    }

    @Override
    public void hit(BallType ballType) {
        // Hits are ignored while mHitTimer is above zero, once already dead, or from a weak ball.
        if (mHitTimer > 0 || mStamina == 0 || ballType == BallType.WEAK) {
            return;
        }
        mHitTimer = 30;
        // A large ball kills outright; others take one of the three stamina points.
        if (ballType == BallType.LARGE) {
            mStamina = 0;
        } else {
            mStamina = Math.max(mStamina - 1, 0);
        }
        // The sound plays only for a hit the flyer survives.
        if (mStamina > 0) {
            Screen.playSoundAtX(mHitSound, (int) centerX());
        }
    }
}
