/*
 * Covers or uncovers the screen with 16-pixel tiles laid out in an inward clockwise spiral, then
 * closes with the message it was given. The constructor fills the array in spiral order, so a
 * tile's index is its place in the sequence; each update lets two more tiles start animating, and
 * draw paints every tile whose cel is 0 or above.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class BlockTransition extends Screen {
	
	private Image mImage;

	class Block {
		Block(int x,int y,int width,int height,int frame) {
			mX = x;
			mY = y;
			mWidth = width;
			mHeight = height;
			mFrame = frame;
		}

		int mX;
		int mY;
		int mWidth;
		int mHeight;
		int mFrame;
		int mFrameTimer;
	}

	private Block[] mBlocks;
	private int mBlockIndex;
	private boolean mFadeIn;
	private int mMessage;
	
	BlockTransition( int message, boolean fadeIn ) {

		mMessage = message;
		mFadeIn = fadeIn;
		mImage = getImage( "transition.png" );
		mImage.setCols( 5 );

		// Initialise block list
		int cols = getWidth() / 16;
		int rows = getHeight() / 16;
		// Columns round down but rows round up, so a partial bottom strip is still covered: a
		// height of 250 gives 15 full rows plus one, 16.
		if ( getHeight() % 16 > 0 ) {
			rows += 1;
		}
		mBlocks = new Block[cols * rows];

		// Setup block starting animation frames and starting spiral trajectory
		int frame=-1,index=0;
		// Fading in starts every tile at cel 4, fully drawn, and counts down to -1, hidden; fading
		// out runs from -1 up to 4.
		if( mFadeIn ) {
			frame = 4;
		}
		int x=0,y=0,left=0,right=cols-1,bottom=rows-1,top=0;
		Direction direction = Direction.RIGHT;
		while( index < mBlocks.length ) {

			mBlocks[index] = new Block( x * 16, y * 16, 16, 16, frame );
			// Each turn pulls in the bound of the edge just walked, so the path spirals inward;
			// the loop ends after cols × rows tiles, not at a centre point.
			if( direction == Direction.RIGHT ) {
				x++;
				if( x == right ) {
					top++;
					direction = Direction.DOWN;
				}
			}
			else if( direction == Direction.DOWN ) {
				y++;
				if( y == bottom ) {
					right--;
					direction = Direction.LEFT;
				}
			}
			else if( direction == Direction.LEFT ) {
				x--;
				if( x == left ) {
					bottom--;
					direction = Direction.UP;
				}
			}
			else if ( direction == Direction.UP ) {
				y--;
				if( y == top ) {
					left++;
					direction = Direction.RIGHT;
				}
			}

			index++;
		}
	}

	@Override
	public void update() {

		int count = 0;
		// Two passes per call: two tiles join per call, and a started tile changes cel once every
		// eight passes, so once every four calls.
		while( count < 2 ) {

			// Increment block frame animation
			if( mFadeIn ) {
				for( int index=0; index < mBlockIndex; index++ ) {
					// Update current block animation timer
					mBlocks[index].mFrameTimer = ( mBlocks[index].mFrameTimer + 1 ) % 8;
					if( mBlocks[index].mFrameTimer == 0 ) {
						// Update block frame
						if( mBlocks[index].mFrame >= 0 ) {
							mBlocks[index].mFrame -= 1;
						}
					}
				}
			}
			else {
				for( int index=0; index < mBlockIndex; index++ ) {
					// Update current block animation timer
					mBlocks[index].mFrameTimer = ( mBlocks[index].mFrameTimer + 1 ) % 8;
					if( mBlocks[index].mFrameTimer == 0 ) {
						// Update block frame
						if( mBlocks[index].mFrame < 4 ) {
							mBlocks[index].mFrame += 1;
						}
					}
				}
			}

			// Increment animation index
			if( mBlockIndex < mBlocks.length ) {
				mBlockIndex += 1;
			}

			count += 1;
		}

		// Only the last tile is checked because it starts last and every tile steps at the same
		// pace.
		if( mFadeIn && mBlocks[mBlocks.length-1].mFrame == -1 ) {
			// Close the transition once the last block has finished
			close( mMessage );
		}
		else if( !mFadeIn && mBlocks[mBlocks.length-1].mFrame == 4 ) {
			// Close the transition once the last block has finished
			close( mMessage );
		}
	}

	@Override
	public void draw( Graphics graphics ) {
		for( Block b : mBlocks ) {
			if( b.mFrame >= 0 ) {
				graphics.drawImageCel( mImage, b.mX, b.mY, b.mFrame );
			}
		}
	}

	@Override
	public void backButtonPressed() {
		// Closes without passing the stored message.
		close();
	}
}
