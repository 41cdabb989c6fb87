/*
 * Runs an enemy that crawls along the underside of tiles, turning or stopping at edges and walls,
 * and drops when nothing is above it. A falling hanger that lands breaks a brick below through
 * GameScreen.hitBrick and is removed; one that reaches the screen bottom is removed with mScore
 * zeroed. Ball hits drain stamina, and a paddle hit bounces it up for a while before removal;
 * update returns false to remove it.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class Hanger extends Enemy {

	/**
	 * Crawl speed; a hit raises mSpeed to four times this, and it decays back by 0.005 per dt, so
	 * from 1.0 it takes 150 dt.
	 */
	private static double NORMAL_SPEED = 0.25;

	private GameScreen mGameScreen;

	private double mDX;
	private double mDY;

	private Direction mDirection;

	/**
	 * Only ever set inside the hanging branch, so once the hanger drops it stays falling.
	 */
	private boolean mHanging;
	private double mSpeed;
	/**
	 * Only counted down while stamina is 0. A ball hit leaves it at 0.0, so the hanger is removed
	 * on the next update; a paddle hit sets 75.
	 */
	private double mBounceTimer;

	private int mStamina;

	private SoundEffect mHitSound;
	private SoundEffect mBounceSound;

	Hanger(Tilemap tilemap, GameScreen gameScreen, int tileX, int tileY, Direction dir)
	{
		super(tilemap);

		mGameScreen = gameScreen;

		mImage = Screen.getImage("hanger.png");
		mImage.setCols(5);
		mImage.setRows(2);

		mShadowImage = Screen.getImage("hanger_shadow.png");
		mShadowImage.setCols(5);

		mBounds = new Bounds(mImage,
				tileX * mTilemap.getCelWidth(),
				tileY * mTilemap.getCelHeight());

		mDY = 0.0;
		mDirection = dir;

		mHanging = true;
		mSpeed = NORMAL_SPEED;

		if (mDirection == Direction.LEFT)
			mDX = -mSpeed;
		else
			mDX = mSpeed;

		mStamina = 3;
		mHitFrameOffset = 5;

		mScore = 500;
		mEffect = EnemyEffect.FAST_DOWN;

		mFrame = Screen.randomInt(mImage.getCols());

		mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
		mBounceSound = Screen.getSoundEffect("sfx/enemy_bounce.ogg");

		mHitSound.setVolume(0.75f);
	}

	@Override
	public boolean update(double dt) 
	{
		updateAnim(dt);

		if (mStamina == 0)
		{
			mBounceTimer -= dt;
			if (mBounceTimer <= 0) return false;
		}

		mSpeed = Math.max(mSpeed - 0.005 * dt, NORMAL_SPEED);

		mTilemap.collisionTest(mBounds, mDX * dt, mDY * dt);

		if (mTilemap.collisionLeft())
			mDirection = Direction.RIGHT;
		else if (mTilemap.collisionRight())
			mDirection = Direction.LEFT;

		if (mHanging)
		{
			// getCelAt gives -1 for empty cells; these probe the tile above the centre, the tiles
			// above just past each side, and the tiles beside each side 8 pixels below the top.
			boolean top = mTilemap.getCelAt(mBounds.centerX(), mBounds.mY - 1) != -1;
			boolean topLeft = mTilemap.getCelAt(mBounds.mX - 1, mBounds.mY - 1) != -1;
			boolean topRight = mTilemap.getCelAt(mBounds.mX + mBounds.mWidth, mBounds.mY - 1) != -1;

			boolean bottomLeft = mTilemap.getCelAt(mBounds.mX - 1, mBounds.mY + 8) != -1;
			boolean bottomRight = mTilemap.getCelAt(mBounds.mX + mBounds.mWidth, mBounds.mY + 8) != -1;

			// Velocity follows the direction chosen on the previous update; NONE holds it still.
			if (mDirection == Direction.LEFT)
				mDX = -mSpeed;
			else if (mDirection == Direction.RIGHT)
				mDX = mSpeed;
			else
				mDX = 0.0;

			mDY = 0.0;

			if (mDirection == Direction.RIGHT)
			{
				if (!topRight)
					mDirection = Direction.LEFT;
			}
			else if (mDirection == Direction.LEFT)
			{
				if (!topLeft)
					mDirection = Direction.RIGHT;
			}

			// A stopped hanger moves again toward a side with ceiling above and no wall beside; a
			// moving one stops when neither side offers that.
			if (mDirection == Direction.NONE)
			{
				if (!bottomLeft && topLeft)
					mDirection = Direction.LEFT;
				else if (!bottomRight && topRight)
					mDirection = Direction.RIGHT;
			}
			else if ((bottomLeft || !topLeft) && (bottomRight || !topRight))
				mDirection = Direction.NONE;

			mHanging = top;
		}
		else
		{
			if (mTilemap.collisionDown())
			{
				// A fast fall (over 0.5) hits as a LARGE ball.
				BallType hitType = mDY > 0.5 ? BallType.LARGE : BallType.NORMAL;

				int leftX = (int)mBounds.left() / mTilemap.getCelWidth();
				int centerX = (int)mBounds.centerX() / mTilemap.getCelWidth();
				int rightX = (int)mBounds.right() / mTilemap.getCelWidth();
				// Tests the row 8 pixels below the bottom at the centre, left and right columns
				// and hits only the first filled one; the hanger is removed even if none is
				// filled.
				int y = (int)(mBounds.bottom() + 8) / mTilemap.getCelHeight();

				if (mTilemap.getCel(centerX, y) >= 0)
					mGameScreen.hitBrick(centerX, y, hitType, mDX, mDY);
				else if (mTilemap.getCel(leftX, y) >= 0)
					mGameScreen.hitBrick(leftX, y, hitType, mDX, mDY);
				else if (mTilemap.getCel(rightX, y) >= 0)
					mGameScreen.hitBrick(rightX, y, hitType, mDX, mDY);

				return false;
			}

			// Gravity is capped at 2.0; from rest, mDY passes 0.5 after 50 dt. Sideways drift
			// shrinks 5% per update.
			mDY = Math.min(mDY + 0.01 * dt, 2.0);
			mDX *= 0.95;
		}

		if (mBounds.mY >= Screen.getHeight())
		{
			mScore = 0;
			return false;
		}

		return true;
	}

	@Override
	public void hit(BallType type)
	{
		// Ignored while mHitTimer is positive, after stamina is gone, and for WEAK balls.
		if (mHitTimer > 0.0 || mStamina == 0)
			return;

		if (type == BallType.WEAK)
			return;

		mSpeed = NORMAL_SPEED * 4.0;
		mHitTimer = 30;

		// Stamina starts at 3: a LARGE ball empties it, and other balls take one.
		if (type == BallType.LARGE)
			mStamina = 0;
		else
			mStamina = Math.max(mStamina - 1, 0);

		if (mStamina > 0)
			Screen.playSoundAtX(mHitSound, (int)centerX());
	}

	@Override
	public boolean paddleHit(double bottom)
	{
		// Only a live, falling hanger whose vertical middle is above the given bottom bounces; it
		// rises at half its speed but at least 0.75, e.g. 2.0 gives -1.0 and 0.8 gives -0.75.
		if (mStamina > 0 && mDY > 0.0 && mBounds.mY + mBounds.mHeight * 0.5 < bottom)
		{
			mDY = Math.min(-mDY * 0.5, -0.75);
			mHitTimer = 30.0;
			mStamina = 0;
			mBounceTimer = 75.0;

			Screen.playSoundAtX(mBounceSound, (int)centerX());

			return true;
		}
		return false;
	}

}
