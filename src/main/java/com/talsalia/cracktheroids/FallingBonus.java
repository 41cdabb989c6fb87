/*
 * A bonus thrown with a starting velocity. It falls under gravity capped at 2.0, bounces off the
 * side walls at half speed, and expires once its top passes the bottom of the screen.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;

public class FallingBonus extends Bonus {
    private double mDX;
    
    private double mDY;

    public FallingBonus(BonusType type, double x, double y, double dx, double dy) {
        super(type, x, y);
        // Shifts by half a cel so that the given point becomes the centre of the bonus.
        mBounds.mX -= 0.5 * mImage.getCelWidth();
        mBounds.mY -= 0.5 * mImage.getCelHeight();
        mDX = dx;
        mDY = dy;
    }

    @Override
    boolean update(double delta) {
        super.update(delta);

        mBounds.mX += mDX * delta;
        mBounds.mY += mDY * delta;
        // Gravity adds 0.01 per unit of delta, so a fall starting at 0.5 reaches the 2.0 cap after
        // 150 units.
        mDY = Math.min(mDY + delta * 0.01, 2.0);

        if (mDX < 0.0 && mBounds.mX < 0.0) {
            // The sign check stops a bonus that is still outside the wall from flipping back and
            // forth.
            mDX = -mDX * 0.5;
        } else if (mDX > 0.0 && mBounds.mX + mImage.getCelWidth() > Screen.getWidth()) {
            mDX = -mDX * 0.5;
        }

        return mBounds.mY < Screen.getHeight();
    }
}
