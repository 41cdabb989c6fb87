/*
 * Moves an enemy from tile to tile around the tilemap's obstacles, tracing their outline clockwise
 * or anticlockwise as the constructor flag says. update advances a 0-to-1 progress value. Each
 * time it reaches 1, the tile coordinates step one cell in the current direction and a new
 * direction is picked from the obstacles around the new tile. updateBounds turns tile, direction
 * and progress into the pixel position, so it has to run after any of them changes. hit lowers
 * stamina, and update returns false once stamina is gone or the roller has passed the bottom of
 * the screen.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class Roller extends Enemy {
	/**
	 * Tile the roller is leaving; its pixel position is this tile plus mParam cells in mDirection.
	 */
	int mTileX;
	int mTileY;
	Direction mDirection;
	boolean mClockwize;
	/**
	 * Progress from mTileX/mTileY toward the next tile, from 0 up to 1; it is reset to 0 when the
	 * step is taken.
	 */
	double mParam;
	double mSpeed;
	/**
	 * Multiplier on mSpeed, which update pulls back toward 1.0 by 0.05 per call.
	 */
	double mSpeedEffect;
	int mStamina;
	private SoundEffect mHitSound;
	
	Roller(Tilemap tilemap, int tileX, int tileY, boolean clockwize) {
		super(tilemap);
		
		mTileX = tileX;
		mTileY = tileY;
		// Starting with NONE keeps the roller on its start tile until mParam first reaches 1. At
		// 0.015 per unit of deltaTime that takes about 67 units, after which the NONE branch picks
		// the first open direction.
		mDirection = Direction.NONE;
		mClockwize = clockwize;
		mParam = 0;
		mSpeed = 0.015;
		mSpeedEffect = 1.0;
		
		mFrameDelay = 8;
		// Equals the 8 columns set below, i.e. one full row of the 2-row sheet.
		mHitFrameOffset = 8;
		mStamina = 4;
		
		if (mClockwize) {
			mImage = Screen.getImage("roller_clockwize.png");
			mShadowImage = Screen.getImage("roller_clockwize_shadow.png");
		}
		else {
			mImage = Screen.getImage("roller_anti_clockwize.png");
			mShadowImage = Screen.getImage("roller_anti_clockwize_shadow.png");
		}
		mImage.setCols(8);
		mImage.setRows(2);
		mShadowImage.setCols(8);
		
		// Places the bounds at the start tile's top-left pixel; updateBounds then recomputes the
		// same spot, since the direction is NONE.
		mBounds = new Bounds(mImage, tileX * mTilemap.getCelWidth(), tileY * mTilemap.getCelHeight());
		updateBounds();
		
		mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
	}
	
	public boolean update(double deltaTime) {
		// Animation advances before the stamina check, so it runs even on calls that return false
		// for lost stamina.
		updateAnim(deltaTime);
		if (mStamina <= 0) return false;
		// Progress per call is speed × elapsed time × boost: with deltaTime 1 and no boost that is
		// 0.015 per call, about 67 calls per tile.
		mParam += mSpeed * deltaTime * mSpeedEffect;
		// The boost decays by 0.05 per call, not per unit of time, so a factor of 2.0 takes 20
		// calls to return to 1.0. A factor below 1 rises back the same way.
		if (mSpeedEffect > 1.0) {
			mSpeedEffect = Math.max(mSpeedEffect - 0.05, 1.0);
		}
		else if (mSpeedEffect < 1.0) {
			mSpeedEffect = Math.min(mSpeedEffect + 0.05, 1.0);
		}
		
		if (mParam >= 1.0) {
			// Overshoot is dropped rather than carried: 0.99 + 0.03 reaches 1.02 and restarts at
			// 0, not 0.02.
			mParam = 0;
			
			// The step uses the direction chosen at the previous tile; NONE leaves the tile
			// unchanged.
			switch(mDirection) {
				case LEFT:  mTileX --; break;
				case RIGHT: mTileX ++; break;
				case UP:    mTileY --; break;
				case DOWN:  mTileY ++; break;
				default:
					break;
			}
			
			// The new direction is chosen from the obstacles around the tile just reached, in
			// priority order. The roller first follows or wraps around the wall on the side it
			// hugs, then takes any open neighbour, and otherwise stops.
			if (mClockwize) {
				// Moving right with a wall below: keep going while the wall continues and the way
				// ahead is open. If the wall ended at the tile behind-below, turn down around its
				// corner. If blocked ahead, turn up; if blocked above, turn left. Otherwise take
				// the first open one of right, down, up, left.
				if (mDirection == Direction.RIGHT) {
					if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY + 1) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.LEFT) {
					if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY - 1) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.DOWN) {
					if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY - 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.UP) {
					if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY + 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else {
					if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
			}
			else {
				if (mDirection == Direction.LEFT) {
					if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY + 1) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.RIGHT) {
					if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY - 1) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.UP) {
					if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY + 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY - 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else if (mDirection == Direction.DOWN) {
					if (mTilemap.hasObstacle(mTileX + 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (mTilemap.hasObstacle(mTileX + 1, mTileY - 1) && !mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (mTilemap.hasObstacle(mTileX, mTileY + 1) && !mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (mTilemap.hasObstacle(mTileX - 1, mTileY) && !mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else {
						mDirection = Direction.NONE;
					}
				}
				else {
					if (!mTilemap.hasObstacle(mTileX - 1, mTileY)) {
						mDirection = Direction.LEFT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY - 1)) {
						mDirection = Direction.UP;
					}
					else if (!mTilemap.hasObstacle(mTileX + 1, mTileY)) {
						mDirection = Direction.RIGHT;
					}
					else if (!mTilemap.hasObstacle(mTileX, mTileY + 1)) {
						mDirection = Direction.DOWN;
					}
				}
			}
		}
		
		// Runs on every call, not only after a step, because mParam changes on every call.
		updateBounds();
		
		// Once the top edge reaches the screen height, update returns false with mScore cleared to
		// 0.
		if (mBounds.mY >= Screen.getHeight()) {
			mScore = 0;
			return false;
		}
		
		return true;
	}
	
	/**
	 * Interpolates in pixels between the current tile and the next one. With 16-pixel cells, tile
	 * x 5 moving right at mParam 0.5 gives x = (5 + 0.5) × 16 = 88.
	 */
	private void updateBounds() {
		switch (mDirection) {
			case LEFT:
				mBounds.mX = (mTileX - mParam) * mTilemap.getCelWidth();
				mBounds.mY = mTileY * mTilemap.getCelHeight();
				break;
			case RIGHT:
				mBounds.mX = (mTileX + mParam) * mTilemap.getCelWidth();
				mBounds.mY = mTileY * mTilemap.getCelHeight();
				break;
			case UP:
				mBounds.mX = mTileX * mTilemap.getCelWidth();
				mBounds.mY = (mTileY - mParam) * mTilemap.getCelHeight();
				break;
			case DOWN:
				mBounds.mX = mTileX * mTilemap.getCelWidth();
				mBounds.mY = (mTileY + mParam) * mTilemap.getCelHeight();
				break;
			// NONE snaps to the tile itself and ignores mParam.
			case NONE:
				mBounds.mX = mTileX * mTilemap.getCelWidth();
				mBounds.mY = mTileY * mTilemap.getCelHeight();
				break;
			default:
				break;
		}
	}

	@Override
	public void hit(BallType ballType) {
		// Hits are ignored while the hit timer is still running, after stamina is gone, and for
		// weak balls.
		if (mHitTimer > 0 || mStamina == 0 || ballType == BallType.WEAK) return;
		
		mHitTimer = 30;
		
		// A large ball removes all stamina at once; any other ball takes one, never below 0, so a
		// fresh roller needs four such hits.
		if (ballType == BallType.LARGE) mStamina = 0;
		else mStamina = Math.max(mStamina - 1, 0);
		
		// The sound plays only when the roller survives; the hit that empties stamina is silent
		// here.
		if (mStamina > 0) Screen.playSoundAtX(mHitSound, (int) centerX());
	}
}
