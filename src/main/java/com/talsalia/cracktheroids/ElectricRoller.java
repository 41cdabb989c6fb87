/*
 * A Roller variant worth 500 points with the SPEED_UP effect, whose sprite sheet depends on its
 * spin direction. When moving down and struck by the paddle below its top quarter, it reverses
 * upward, mirrors its path parameter, flips its spin and swaps to the matching sprite.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class ElectricRoller extends Roller {
    SoundEffect mBounceSound;

    ElectricRoller(Tilemap tilemap, int tileX, int tileY, boolean clockwize) {
        super(tilemap, tileX, tileY, clockwize);
        if (mClockwize) {
            mImage = Screen.getImage("e_roller_clockwize.png");
        } else {
            mImage = Screen.getImage("e_roller_anti_clockwize.png");
        }
        mImage.setCols(8);
        mImage.setRows(2);

        mScore = 500;
        mEffect = EnemyEffect.SPEED_UP;

        mBounceSound = Screen.getSoundEffect("sfx/enemy_bounce.ogg");
    }

    @Override
    public boolean paddleHit(double y) {
        if (mStamina > 0) {
            // y must lie below the top quarter of the bounds: with top 100 and height 16, y must
            // exceed 104.
            if (mDirection == Direction.DOWN && mBounds.mY + mBounds.mHeight * 0.25 < y) {
                mHitTimer = DEFAULT_HIT_TIMER;

                Screen.playSoundAtX(mBounceSound, (int)centerX());

                mDirection = Direction.UP;
                mTileY += 1;
                mParam = 1.0 - mParam;

                mSpeedEffect = 4.0;

                if (mClockwize) {
                    mClockwize = false;
                    mImage = Screen.getImage("e_roller_anti_clockwize.png");
                } else {
                    mClockwize = true;
                    mImage = Screen.getImage("e_roller_clockwize.png");
                }
                // A newly fetched image needs its 8 by 2 cel grid set again.
                mImage.setCols(8);
                mImage.setRows(2);
                return true;
            }
        }
        return false;
    }
}
