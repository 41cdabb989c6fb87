/*
 * An enemy that patrols tiled platforms. Each update moves its bounds through the tilemap
 * collision test, applies gravity, and turns at walls and ledges. When both sides are blocked it
 * stands still. It dies after two normal ball hits or one large hit. A paddle bounce from above
 * knocks it upward and removes it 75 units later. update returns false to remove it, including
 * when it falls below the screen.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

class Walker extends Enemy {

	private Direction mDirection;
	private double mSpeed;
	private double mDX;
	private double mDY;
	private boolean mOnGround;
	private double mBounceTimer;
	private int mStamina;

	private SoundEffect mHitSound;
	private SoundEffect mBounceSound;

	Walker(Tilemap tilemap, int x, int y, Direction direction) {
		super(tilemap);

		mImage = Screen.getImage("walker.png");
		mImage.setCols(4);
		mImage.setRows(6);

		mShadowImage = Screen.getImage("walker_shadow.png");
		mShadowImage.setCols(4);
		mShadowImage.setRows(3);

		mBounds = new Bounds(mImage, mTilemap.getCelWidth() * x, mTilemap.getCelHeight() * y);

		mDY = 0.0;
		setDirection(direction);
		mOnGround = true;
		mSpeed = 0.25;

		if (mDirection == Direction.LEFT) {
			mDX = -mSpeed;
		}
		else {
			mDX = mSpeed;
		}

		mStamina = 2;
		mScore = 250;

		mFrame = Screen.randomInt(mImage.getCols());

		mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
		mBounceSound = Screen.getSoundEffect("sfx/enemy_bounce.ogg");

		mHitSound.setVolume(0.75f);
	}

	@Override
	public boolean update(double delta) {
		updateAnim(delta);

		// After a ball hit mBounceTimer is still 0, so the walker is removed on the next update; a
		// paddle bounce sets it to 75 first.
		if (mStamina == 0) {
			mBounceTimer = mBounceTimer - delta;

			if (mBounceTimer <= 0.0) {
				return false;
			}
		}

		mTilemap.collisionTest(mBounds, delta * mDX, delta * mDY);

		if (mOnGround) {
			// A small constant downward speed keeps it pressing the floor, so the next collision
			// test can report ground contact.
			mDY = 0.2;
		}
		else {
			// Gravity adds 0.01 per unit of delta, capped at a fall speed of 2.
			mDY = Math.min(mDY + delta * 0.01, 2.0);
		}

		if (mTilemap.collisionLeft()) {
			mDX = 0.0;
			setDirection(Direction.RIGHT);
		}
		else if (mTilemap.collisionRight()) {
			mDX = 0.0;
			setDirection(Direction.LEFT);
		}

		mOnGround = mTilemap.collisionDown();

		if (mOnGround) {
			// Probes one pixel past each side at 8 below the feet for floor and 8 below the top
			// for a wall; -1 means no tile.
			boolean bottomLeft = mTilemap.getCelAt(mBounds.mX - 1.0, mBounds.mY + mBounds.mHeight + 8.0) != -1;
			boolean bottomRight = mTilemap.getCelAt(mBounds.mX + mBounds.mWidth, mBounds.mY + mBounds.mHeight + 8.0) != -1;
			boolean topLeft = mTilemap.getCelAt(mBounds.mX - 1.0, mBounds.mY + 8.0) != -1;
			boolean topRight = mTilemap.getCelAt(mBounds.mX + mBounds.mWidth, mBounds.mY + 8.0) != -1;

			// Turning at a ledge zeroes speed, so it speeds up again by 0.01 per update from a
			// standstill.
			if (mDirection == Direction.RIGHT) {
				if (!bottomRight) {
					setDirection(Direction.LEFT);
					mDX = 0.0;
				}
			}
			else if (mDirection == Direction.LEFT) {
				if (!bottomLeft) {
					setDirection(Direction.RIGHT);
					mDX = 0.0;
				}
			}

			if (mDirection == Direction.NONE) {
				if (!topLeft && bottomLeft) {
					setDirection(Direction.LEFT);
				}
				else if (!topRight && bottomRight) {
					setDirection(Direction.RIGHT);
				}
			}
			else {
				// With no way forward on either side it stops (base cel 8) until a side opens.
				if ((topLeft || !bottomLeft) && (topRight || !bottomRight)) {
					setDirection(Direction.NONE);
				}
			}

			if (mDirection == Direction.LEFT) {
				mDX = Math.max(mDX - 0.01, -mSpeed);
			}
			else if (mDirection == Direction.RIGHT) {
				mDX = Math.min(mDX + 0.01, mSpeed);
			}
			else {
				mDX = 0.0;
			}
		}
		else {
			if (mDirection == Direction.NONE) {
				// In the air a stopped walker picks a random direction so it can move again after
				// landing.
				if (Math.random() < 0.5) {
					setDirection(Direction.LEFT);
				}
				else {
					setDirection(Direction.RIGHT);
				}
			}

			mDX = 0.95 * mDX;
		}

		if (mBounds.mY >= Screen.getHeight()) {
			mScore = 0;
			return false;
		}

		return true;
	}

	private void setDirection(Direction direction) {
		mDirection = direction;

		if (mDirection == Direction.LEFT) {
			mBaseFrame = 4;
		}
		else if (mDirection == Direction.RIGHT) {
			mBaseFrame = 0;
		}
		else {
			mBaseFrame = 8;
		}
	}

	@Override
	public void hit(BallType type) {
		// Ignores hits during the 30-unit hit flash and after defeat; WEAK balls never hurt it.
		if (mHitTimer > 0.0 || mStamina == 0) {
			return;
		}

		if (type == BallType.WEAK) {
			return;
		}

		mHitTimer = 30.0;
		mHitFrameOffset = 12;

		if (type == BallType.LARGE) {
			mStamina = 0;
		}
		else {
			mStamina = Math.max(mStamina - 1, 0);
		}

		if (mStamina > 0) {
			Screen.playSoundAtX(mHitSound, (int) centerX());
		}
	}

	@Override
	public boolean paddleHit(double paddleY) {
		// Counts only while it is alive, falling, and its center is above the paddle's y.
		if (mStamina > 0 && mDY > 0.0 && mBounds.mY + 0.5 * mBounds.mHeight < paddleY) {
			// Upward speed is at least 0.75; mDY 2.0 gives -1.0 and mDY 0.2 gives -0.75.
			mDY = Math.min(-0.5 * mDY, -0.75);
			mHitTimer = 30.0;
			mHitFrameOffset = 12;
			mStamina = 0;
			mBounceTimer = 75.0;

			Screen.playSoundAtX(mBounceSound, (int) centerX());

			return true;
		}

		return false;
	}
}
