/*
 * Moves a bonus around an ellipse centred on its grid cell, advancing the angle by speed times
 * delta on each update and recomputing the position from it.
 */
package com.talsalia.cracktheroids;

public class CirclingBonus extends Bonus {

	private double mCenterX;
	private double mCenterY;
	private double mAngle;
	private double mSpeed;
	private double mRadiusX;
	private double mRadiusY;

	CirclingBonus( BonusType type, int col, int row, double angle, double speed, double radiusX, double radiusY ) {
		super( type, col, row );
		// The centre is the middle of the 16-pixel cell: col 2 gives 40.
		mCenterX = ( col * 16 ) + 8.0;
		mCenterY = ( row * 16 ) + 8.0;
		mAngle = angle;
		mSpeed = speed;
		mRadiusX = radiusX;
		mRadiusY = radiusY;

		setPosition();
	}

	@Override
	boolean update( double delta ) {

		super.update( delta );

		mAngle += mSpeed * delta;
		if( mAngle >= Math.PI + Math.PI ) {		// Keep the angle within 0 to 2 * PI
			mAngle -= Math.PI + Math.PI;
		}
		else if( mAngle < 0 ) {
			mAngle += Math.PI + Math.PI;
		}

		setPosition();

		return true;
	}

	/**
	 * Subtracting half the box size centres the box on the orbit point.
	 */
	private void setPosition() {
		// Calculate position from current angle on radius
		mBounds.mX = mCenterX + ( Math.cos( mAngle ) * mRadiusX ) - ( mBounds.mWidth * 0.5 );
		mBounds.mY = mCenterY + ( Math.sin( mAngle ) * mRadiusY ) - ( mBounds.mHeight * 0.5 );
	}
}
