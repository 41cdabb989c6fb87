/*
 * Holds one collectible item: its kind, its sprite strip and shadow, and its position box. Both
 * constructors call setType first, because the start cel and the bounds both read the image it
 * loads. update only cycles the animation cel; draw and drawShadow paint the current cel at the
 * rounded position.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class Bonus {

	enum BonusType {
		NONE,
		COIN,
		RED_JEWEL,
		BLUE_JEWEL,
		GREEN_JEWEL,
		SLOWER_BALLS,
		FASTER_BALLS,
		LONGER_PADDLE,
		SHORTER_PADDLE,
		MULTI_BALLS,
		CANNONS,
		LIGHTNING,
		LARGE_BALLS
	}

	/**
	 * True only for coins and jewels; setType resets it to false for every other kind.
	 */
	boolean mBallCanCatch;
	BonusType mType;
	Image mImage;
	Image mShadowImage;
	Bounds mBounds;
	int mFrame;
	int mFrameTimer;
	
	/**
	 * Places the bonus on the 16-pixel grid, so col 3, row 2 gives pixel (48, 32), and starts it
	 * on a random cel of the whole strip.
	 */
	Bonus( BonusType type, int col, int row ) {
		setType( type );
		mFrame = (int)( Math.random() * mImage.getCels() );
		mBounds = new Bounds( mImage, col * 16, row * 16 );
	}

	/**
	 * Places the bonus at an exact pixel position instead of a grid cell.
	 */
	Bonus( BonusType type, double x, double y ) {
		setType( type );
		// The start cel is picked among the first four, or among all cels of a shorter strip.
		mFrame = (int)( Math.random() * Math.min( 4, mImage.getCels() ) );
		mBounds = new Bounds( mImage, x, y );
	}

	private void setType( BonusType type ) {

		mType = type;
		mBallCanCatch = false;

		// Coins and jewels get multi-cel strips; the coin shadow is split into six cels to match
		// the coin, while jewel and power-up shadows get no column split.
		switch( mType ) {
			case COIN:
				mImage = Screen.getImage( "coin.png" );
				mImage.setCols( 6 );
				mShadowImage = Screen.getImage( "coin_shadow.png" );
				mShadowImage.setCols( 6 );
				mBallCanCatch = true;
				break;
			case RED_JEWEL:
				mImage = Screen.getImage( "jewel_red.png" );
				mImage.setCols( 8 );
				mShadowImage = Screen.getImage( "jewel_red_shadow.png" );
				mBallCanCatch = true;
				break;
			case BLUE_JEWEL:
				mImage = Screen.getImage( "jewel_blue.png" );
				mImage.setCols( 8 );
				mShadowImage = Screen.getImage( "jewel_blue_shadow.png" );
				mBallCanCatch = true;
				break;
			case GREEN_JEWEL:
				mImage = Screen.getImage( "jewel_green.png" );
				mImage.setCols( 8 );
				mShadowImage = Screen.getImage( "jewel_green_shadow.png" );
				mBallCanCatch = true;
				break;
			case SLOWER_BALLS:
				mImage = Screen.getImage( "bonus_slower.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case FASTER_BALLS:
				mImage = Screen.getImage( "bonus_faster.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case LONGER_PADDLE:
				mImage = Screen.getImage( "bonus_longer.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case SHORTER_PADDLE:
				mImage = Screen.getImage( "bonus_shorter.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case MULTI_BALLS:
				mImage = Screen.getImage( "bonus_multiball.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case CANNONS:
				mImage = Screen.getImage( "bonus_cannons.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case LIGHTNING:
				mImage = Screen.getImage( "bonus_lightning.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
			case LARGE_BALLS:
				mImage = Screen.getImage( "bonus_strong.png" );
				mShadowImage = Screen.getImage( "bonus_shadow.png" );
				break;
		}
	}
	
	/**
	 * The cel advances once every 12 calls whatever delta is, so animation speed follows the call
	 * rate; a six-cel coin at cel 5 wraps to 0. Always returns true.
	 */
	boolean update( double delta ) {

		mFrameTimer = ( mFrameTimer + 1 ) % 12;
		if( mFrameTimer == 0 ) {
			mFrame = ( mFrame + 1 ) % mImage.getCels();
		}

		return true;
	}

	void draw( Graphics graphics ) {
		graphics.drawImageCel( mImage, (int)Math.round( mBounds.mX ), (int)Math.round( mBounds.mY ), mFrame );
	}

	/**
	 * A multi-cel shadow follows the sprite's current cel, otherwise the whole image is drawn;
	 * both are offset 3 pixels right and 6 down.
	 */
	void drawShadow( Graphics graphics ) {
		if( mShadowImage.getCels() > 1 ) {
			graphics.drawImageCel( mShadowImage, (int)Math.round( mBounds.mX ) + 3, (int)Math.round( mBounds.mY ) + 6, mFrame );
		}
		else {
			graphics.drawImage( mShadowImage, (int)Math.round( mBounds.mX ) + 3, (int)Math.round( mBounds.mY ) + 6 );
		}
	}
}
