/*
 * Base class for enemies. It holds bounds, the sprite sheet, an optional shadow, the score, the
 * effect the enemy applies, and flags for whether a ball bounces off it and whether it explodes.
 * Subclasses set mImage and mBounds, implement update, and call updateAnim each frame, which
 * advances mFrame every mFrameDelay ticks and counts the hit timer down. While the hit timer is
 * positive, draw adds mHitFrameOffset to the cel index. hit and paddleHit do nothing by default.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Tilemap;

abstract class Enemy {
    enum EnemyEffect {
        NONE,
        SPEED_UP, 
        SMALL_SPEED_UP, 
        WEAK, 
        WEAK_AND_SPEED_UP, 
        FAST_DOWN,
        BOUNCE_HORIZ,
        BOUNCE_VERT;
    }

    protected static final double DEFAULT_HIT_TIMER = 30.0;

    Tilemap mTilemap;

    Bounds mBounds;

    protected Image mImage;
    
    protected int mBaseFrame;

    protected int mFrameTimer;
 
    protected int mFrame;

    protected double mHitTimer;

    protected int mHitFrameOffset;

    protected Image mShadowImage;

    protected int mShadowDX;

    protected int mShadowDY;

    protected int mScore;

    protected EnemyEffect mEffect;
    
    protected int mFrameDelay;

    protected boolean mBallShouldBounce;

    protected boolean mShouldExplode;

    Enemy(Tilemap tilemap) {
        mTilemap = tilemap;

        mFrameDelay = 16;
        mEffect = EnemyEffect.NONE;
        mShadowDX = 3;
        mShadowDY = 6;
        mBallShouldBounce = true;
        mShouldExplode = true;
    }

    protected void updateAnim(double delta) {
        // Counts calls, not delta: with a delay of 16 the frame advances on every 16th call and
        // wraps at the column count, so 6 columns cycle cels 0 to 5.
        mFrameTimer = (mFrameTimer + 1) % mFrameDelay;
        if (mFrameTimer == 0) {
            mFrame = (mFrame + 1) % mImage.getCols();
        }
        
        // Only the hit timer scales with delta, and it may end slightly below zero.
        if (mHitTimer > 0.0) {
            mHitTimer -= delta;
        }
    }

    public int getScore() {
        return mScore;
    }
    
    public EnemyEffect getEffect() {
        return mEffect;
    }

    public double centerX() {
        return mBounds.centerX();
    }

    public double centerY() {
        return mBounds.centerY();
    }

    public boolean ballShouldBounce() {
        return mBallShouldBounce;
    }

    public boolean shouldExplode() {
        return mShouldExplode;
    }

   public abstract boolean update(double delta);
    
    public void draw(Graphics g) {
    	if (mHitTimer > 0.0) {
            // The cel index is base plus frame, plus the hit offset while flashing, and positions
            // are rounded to whole pixels.
            g.drawImageCel(mImage, (int)Math.round(mBounds.mX), (int)Math.round(mBounds.mY), mBaseFrame + mFrame + mHitFrameOffset);
    	} else {
            g.drawImageCel(mImage, (int)Math.round(mBounds.mX), (int)Math.round(mBounds.mY), mBaseFrame + mFrame);
    	}
    }

    public void drawShadow(Graphics g) {
    	if (mShadowImage != null) {
            // A shadow with several cels follows the same base and frame at the fixed offsets 3
            // and 6, while a single-image shadow uses mShadowDX and mShadowDY.
            if (mShadowImage.getCels() > 1) {
                g.drawImageCel(mShadowImage, (int)Math.round(mBounds.mX) + 3, (int)Math.round(mBounds.mY) + 6, mBaseFrame + mFrame);
            } else {
                g.drawImage(mShadowImage, (int)Math.round(mBounds.mX) + mShadowDX, (int)Math.round(mBounds.mY) + mShadowDY);
            }
    	}
    }

    public boolean intersects(Bounds a) {
    	return mBounds.intersects(a);
    }

    public void hit(BallType ballType) {
    }

    public boolean paddleHit(double y) {
        return false;
    }
}
