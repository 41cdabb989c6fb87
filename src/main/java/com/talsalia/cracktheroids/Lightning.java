/*
 * Animated lightning bolt enemy anchored to a source tile. It spans the adjacent run of tiles
 * flagged 50 on one side of that tile, up to five, and uses the strip image of that length. The
 * constructor measures the run, turns its start tile into pixel bounds, and sets the bounce effect
 * across the bolt's axis. update cycles four frames and returns false once the game screen has no
 * brick at the source tile.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.Tilemap;

public class Lightning extends Enemy {

	private GameScreen mGameScreen;
	private int mTileX, mTileY;
	
	Lightning(Tilemap tiles, GameScreen gameScreen, int tileX, int tileY, boolean horizontal) {
		super(tiles);
		mGameScreen = gameScreen;
		mTileX = tileX;
		mTileY = tileY;
		
		double x, y;
		
		int size = 1;
		
		// Tiles flagged 50 are lightning tiles; the bolt covers up to 5 of them
		if (horizontal) { // Horizontal bolt
			
			y = mTileY * mTilemap.getCelHeight();
			
			// With the source at column 10 and flags at 11, 12 and 13, counting starts at 12 and
			// reaches size 3, and the bolt starts at column 11, converted to pixels.
			if (mTilemap.getFlagA(mTileX + 1, mTileY) == 50) { // Bolt extends to the right
				
				x = mTileX + 1;
				size = 1;
				for (int i = 2; mTilemap.getFlagA(mTileX + i, mTileY) == 50; i++) {
					size++;
					// Caps the run at five tiles, the longest strip image.
					if (size >= 5) break;
				}
				x *= mTilemap.getCelWidth();
				
			} else { // Bolt extends to the left
				
				x = mTileX;
				size = 1;
				// With the source at column 10 and flags at 8 and 7, counting from column 8
				// reaches size 3, and x = 10 - 3 = 7, so the bolt covers columns 7 to 9.
				for (int i = 2; mTilemap.getFlagA(mTileX - i, mTileY) == 50; i++) {
					size++;
					if (size >= 5) break;
				}
				x -= size;
				x *= mTilemap.getCelWidth();
				
			}
			
			switch (size) {
			case 1: mImage = Screen.getImage("lightning_horiz_1.png"); break;
			case 2: mImage = Screen.getImage("lightning_horiz_2.png"); break;
			case 3: mImage = Screen.getImage("lightning_horiz_3.png"); break;
			case 4: mImage = Screen.getImage("lightning_horiz_4.png"); break;
			case 5: 
			default:
				mImage = Screen.getImage("lightning_horiz_5.png");
				break;
			}
			
			mImage.setRows(4);
			mEffect = EnemyEffect.BOUNCE_VERT;
			
		} else { // Vertical bolt
			
			x = mTileX * mTilemap.getCelWidth();
			
			if (mTilemap.getFlagA(mTileX, mTileY + 1) == 50) { // Bolt extends downwards
				
				y = mTileY + 1;
				size = 1;
				for (int i = 2; mTilemap.getFlagA(mTileX, mTileY + i) == 50; i++) {
					size++;
					if (size >= 5) break;
				}
				y *= mTilemap.getCelHeight();
				
			} else { // Bolt extends upwards
				
				y = mTileY;
				size = 1;
				for (int i = 2; mTilemap.getFlagA(mTileX, mTileY - i) == 50; i++) {
					size++;
					if (size >= 5) break;
				}
				y -= size;
				y *= mTilemap.getCelHeight();
				
			}
			
			switch (size) {
			case 1: mImage = Screen.getImage("lightning_vert_1.png"); break;
			case 2: mImage = Screen.getImage("lightning_vert_2.png"); break;
			case 3: mImage = Screen.getImage("lightning_vert_3.png"); break;
			case 4: mImage = Screen.getImage("lightning_vert_4.png"); break;
			case 5: 
			default:
				mImage = Screen.getImage("lightning_vert_5.png");
				break;
			}	
			
			mImage.setCols(4);
			mScore = 500;
			mEffect = EnemyEffect.BOUNCE_HORIZ;
		}
		
		mBounds = new Bounds(mImage, x, y);
		
		// A random start frame keeps separate bolts from flashing in step.
		mFrame = Screen.randomInt(4);
		mFrameDelay = 8;
		mShouldExplode = false;
		
	}
	
	@Override
	public boolean update(double dt) {

		mFrameTimer = (mFrameTimer + 1) % mFrameDelay;
		if (mFrameTimer == 0) {
			mFrame = (mFrame + 1) % 4;
		}
		
		// The bolt's state is tied to the brick at its source tile.
		if (mGameScreen.getBrick(mTileX, mTileY) == null) {
			return false;
		}
		
		return true;
		
	}

}
