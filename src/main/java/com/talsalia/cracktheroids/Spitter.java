/*
 * Fixed enemy sitting on a brick that periodically spits a Fireball left or right into the game
 * screen. Its stamina is read from the brick on each update, so it dies with the brick, and its
 * intersects override means the paddle never collides with it.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.Tilemap;

public class Spitter extends Enemy {
	private GameScreen mGameScreen;
	private GameScreen.Brick mBrick;
	private int mTileX;
	private int mTileY;
	private Direction mDirection;
	private int mStamina;
	private double mPause;
	
	Spitter(Tilemap tilemap, GameScreen gameScreen, int tileX, int tileY, Direction direction) {
		super(tilemap);
		
		mGameScreen = gameScreen;
		mBrick = mGameScreen.getBrick(tileX, tileY);
		mTileX = tileX;
		mTileY = tileY;
		
		mDirection = direction;
		
		if (mDirection == Direction.RIGHT) {
			mImage = Screen.getImage("spitter_right.png");
			mShadowImage = Screen.getImage("spitter_right_shadow.png");
		}
		else {
			mImage = Screen.getImage("spitter_left.png");
			mShadowImage = Screen.getImage("spitter_left_shadow.png");
		}
		mImage.setCols(6);
		mImage.setRows(2);
		mShadowImage.setCols(6);
		mBounds = new Bounds(mImage, mTilemap.getCelWidth() * tileX, mTilemap.getCelHeight() * tileY);
		
		mStamina = 3;
		mHitFrameOffset = 6;
		mShadowDX = 0;
		mFrameDelay = 16;
		
		// Start delays are staggered by row and side. A left-half spitter on row 1 waits 50 units;
		// a right-half one on the same row waits ((2 + 1) × 50) % 200 = 150, so the two halves
		// fire 100 units apart.
		if (mTileX < mTilemap.getCols() / 2) {
			mPause = (mTileY % 4) * 50;
		}
		else {
			mPause = ((2 + mTileY % 4) * 50) % 200;
		}
		
		mScore = 500;
	}
	
	public boolean update(double deltaTime) {
		if (mHitTimer > 0) mHitTimer --;
		
		// Stamina mirrors the brick the spitter sits on
		int oldStamina = mStamina;
		mStamina = mBrick.mStamina;
		// A change that leaves stamina above 0 starts the 30-call hit timer, which is counted down
		// at the top of update.
		if (mStamina != oldStamina) {
			if (mStamina <= 0) {
				return false;
			}
			else {
				mHitTimer = 30;
			}
		}
		
		// Each expired pause starts the spit animation at frame 1 and schedules the next one 200
		// units later.
		mPause -= deltaTime;
		if (mPause <= 0) {
			mPause = 200;
			mFrame = 1;
			mFrameTimer = 0;
		}
		
		// Frames advance every 16 calls rather than by deltaTime. Frame 3 spawns the fireball 8
		// pixels down, shifted 16 pixels right for a right-facing spitter. Wrapping back to 0
		// after frame 5 stops the animation until the next pause ends.
		if (mFrame > 0) {
			mFrameTimer = (mFrameTimer + 1) % mFrameDelay;
			if (mFrameTimer == 0) {
				mFrame = (mFrame + 1) % 6;
				if (mFrame == 3) {
					if (mDirection == Direction.RIGHT) {
						mGameScreen.addEnemy(new Fireball(mTilemap, mBounds.mX + 16d, mBounds.mY + 8d, Direction.RIGHT));
					}
					else {
						mGameScreen.addEnemy(new Fireball(mTilemap, mBounds.mX, mBounds.mY + 8d, Direction.LEFT));
					}
				}
			}
		}
		
		return true;
	}
	
	@Override
	public boolean intersects(Bounds paddleBounds) {
		return false;
	}
}
