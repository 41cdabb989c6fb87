/*
 * Circles an enemy around a fixed point at a fixed radius and constant angular speed, and takes
 * hits like the other enemies. update advances and wraps the angle, then calls setPosition to
 * place the bounds on the circle.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class Spinner extends Enemy {
	private double mCenterX;
	private double mCenterY;
	private double mDistance;
	private double mAngle;
	private double mSpeed;
	private int mStamina;
	private SoundEffect mHitSound;
	
	Spinner(Tilemap tilemap, int tileX, int tileY, double angle, boolean forward) {
		super(tilemap);
		
		mImage = Screen.getImage("bat.png");
		mImage.setCols(4);
		mImage.setRows(2);
		
		mShadowImage = Screen.getImage("bat_shadow.png");
		mShadowImage.setCols(4);
		
		// The centre uses a literal 16 pixels per tile rather than the tilemap's cell size.
		mCenterX = tileX * 16d;
		mCenterY = tileY * 16d;
		mBounds = new Bounds(mImage);
		mDistance = 18;
		mAngle = angle;
		// 0.02 radians per unit of deltaTime means a full circle takes 2π / 0.02 ≈ 314 units;
		// passing forward as false reverses the direction.
		if (forward) mSpeed = 0.02;
		else mSpeed = -0.02;
		setPosition();
		
		mBaseFrame = 0;
		mHitFrameOffset = 4;
		mStamina = 2;
		mScore = 250;
		
		// A random start frame keeps several spinners out of step with each other.
		mFrame = Screen.randomInt(mImage.getCols());
		
		mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
	}
	
	private void setPosition() {
		mBounds.mX = mCenterX + Math.cos(mAngle) * mDistance;
		mBounds.mY = mCenterY + Math.sin(mAngle) * mDistance;
	}
	
	public boolean update(double deltaTime) {
		updateAnim(deltaTime);
		if (mStamina == 0) return false;
		mAngle += mSpeed * deltaTime;
		// Wrapping keeps the angle in [0, 2π) for both directions of travel.
		if (mAngle >= 2 * Math.PI) mAngle -= 2 * Math.PI;
		else if (mAngle < 0) mAngle += 2 * Math.PI;
		setPosition();
		return true;
	}
	
	@Override
	public void hit(BallType ballType) {
		if (mHitTimer > 0 || mStamina == 0 || ballType == BallType.WEAK) return;
		
		mHitTimer = 30;
		
		if (ballType == BallType.LARGE) mStamina = 0;
		else mStamina = Math.max(mStamina - 1, 0);
		
		if (mStamina > 0) Screen.playSoundAtX(mHitSound, (int) centerX());
	}
}
