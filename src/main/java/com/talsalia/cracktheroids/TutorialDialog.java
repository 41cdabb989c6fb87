/*
 * Shows a tutorial box that slides in from the left, types its lines one character every four
 * updates, then slides out to the right and closes. Sliding out starts only when a touch ends or
 * back is pressed after all text is shown. An optional animated image page comes first; it cycles
 * its cels and can be dismissed only after a 100-update countdown, and only then does typing
 * begin. mState drives the flow: 1 sliding in, 0 shown, -1 sliding out. touchEnded and
 * backButtonPressed share the same advancing logic.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class TutorialDialog extends Screen {
	private String[] mLines;
	private BitmapFont mFont;
	private BitmapFont mPurpleFont;
	private Image mBackgroundImage;
	private Image mImage;
	private String mImageHeadline;

	private int mX;
	private int mY;
	private int mState;
	private int mOffsetX;
	private int mCurrentLine;
	private int mCharsWritten;
	private int mCharTimer;
	private int mFrameTimer;
	private int mFrameDelay;
	private int mFrame;
	private int mImageTimer;
	private int mBlinkTimer;

	private SoundEffect mAppearSound;

	TutorialDialog(String[] lines) {
		initWithLines(lines);
		mAppearSound = getSoundEffect("sfx/dialog1.ogg");
	}

	TutorialDialog(String[] lines, String imageHeadline, Image image, int frameDelay) {
		initWithLines(lines);
		mImageHeadline = imageHeadline;
		mImage = image;
		mFrame = 0;
		mFrameTimer = 0;
		mFrameDelay = frameDelay;
		mImageTimer = 100;

		mAppearSound = getSoundEffect("sfx/dialog1.ogg");
	}

	private void initWithLines(String[] lines) {
		mLines = lines;

		if (mLines == null) {
			mLines = new String[0];
		}

		switch (mLines.length) {
		case 0:
		case 1:
		case 2:
			mBackgroundImage = getImage("dialog_2_lines.png");
			break;

		case 3:
			mBackgroundImage = getImage("dialog_3_lines.png");
			break;

		case 4:
			mBackgroundImage = getImage("dialog_4_lines.png");
			break;

		default:
			mBackgroundImage = getImage("dialog_5_lines.png");
			break;
		}

		mFont = getBitmapFont("font8b");
		mPurpleFont = getBitmapFont("font8b_purple");

		// Centers the box rounded down to a multiple of 8; for example, width 320 with a 200-wide
		// box gives 8*(120/16)=56.
		mX = 8 * (((getWidth() - mBackgroundImage.getWidth()) / 16));
		mY = 8 * (((getHeight() - mBackgroundImage.getHeight()) / 16));
		mCurrentLine = 0;
		mCharsWritten = 0;
		mCharTimer = 0;
		mState = 1;
		// At 8 pixels per update the slide-in takes 22 updates.
		mOffsetX = -176;
	}

	void skipTransition() {
		mOffsetX = 0;
		mState = 0;
		// A line index past the end makes draw show every line whole and lets the next tap start
		// the slide-out.
		mCurrentLine = mLines.length;
	}

	@Override
	public void update() {
		if (mState > 0) {
			mOffsetX = mOffsetX + 8;

			if (mOffsetX >= 0) {
				mOffsetX = 0;
				mState = 0;
				playSound(mAppearSound);
			}
		}
		else if (mState < 0) {
			mOffsetX = mOffsetX + 8;

			if (mOffsetX >= 176) {
				close();
			}
		}
		else {
			if (mImage != null) {
				// mFrameDelay must be nonzero or this modulo throws.
				mFrameTimer = (mFrameTimer + 1) % mFrameDelay;

				if (mFrameTimer == 0) {
					mFrame = (mFrame + 1) % mImage.getCels();
				}

				if (mImageTimer > 0) {
					mImageTimer = mImageTimer - 1;
				}
				else {
					mBlinkTimer = (mBlinkTimer + 1) % 100;
				}
			}
			else {
				if (mCurrentLine < mLines.length) {
					mCharTimer = (mCharTimer + 1) % 4;

					if (mCharTimer == 0) {
						if (mLines[mCurrentLine].length() > 0) {
							// Wraps to 0 after the last character, so a 5-character line advances
							// on the fifth tick and the wrap resets the count for the next line.
							mCharsWritten = (mCharsWritten + 1) % mLines[mCurrentLine].length();

							if (mCharsWritten == 0) {
								mCurrentLine = mCurrentLine + 1;
							}
						}
						else {
							// Empty lines are skipped in one tick, which avoids a modulo by zero.
							mCurrentLine = mCurrentLine + 1;
						}
					}
				}
				else {
					// Counts 0 to 99 and draw shows the prompt in the upper half, so it blinks
					// every 50 updates.
					mBlinkTimer = (mBlinkTimer + 1) % 100;
				}
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		g.translate(8 * (mOffsetX / 8), 0);

		g.drawImage(mBackgroundImage, mX, mY);

		if (mImage == null) {
			for (int i = 0; i < mLines.length; i++) {
				// Earlier lines are drawn whole, the current one up to mCharsWritten, and later
				// ones not at all.
				if (i == mCurrentLine) {
					g.write(mFont, mLines[i].substring(0, mCharsWritten), mX + 8, mY + 8 + (i * 8), 0xFFFFFFFF);
					break;
				}
				else {
					g.write(mFont, mLines[i], mX + 8, mY + 8 + (i * 8), 0xFFFFFFFF);
				}
			}
		}
		else {
			g.write(mFont, mImageHeadline, getWidth() / 2, mY + 8, 0x00000000);
			g.drawImageCel(mImage, (getWidth() - mImage.getCelWidth()) / 2, mY + 24, mFrame);
		}

		if (mBlinkTimer >= 50) {
			g.write(mPurpleFont, " Tap to continue!", mX + 8, mY + mBackgroundImage.getHeight() - 16, 0xFFFFFFFF);
		}

		g.clearTranslate();
	}

	@Override
	public boolean touchBegan(int x, int y, int id) {
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y, int id) {
		return true;
	}
	
	@Override
	public boolean touchEnded(int x, int y, int id) {
		if (mState == 0) {
			if (mImage != null) {
				// Clearing mImage switches the box to typing text and restarts the blink.
				if (mImageTimer <= 0) {
					mImage = null;
					mBlinkTimer = 0;
				}
			}
			else {
				if (mCurrentLine == mLines.length) {
					mState = -1;
				}
			}
		}
		return true;
	}

	@Override
	public void backButtonPressed() {
		if (mState == 0) {
			if (mImage != null) {
				if (mImageTimer <= 0) {
					mImage = null;
					mBlinkTimer = 0;
				}
			}
			else {
				if (mCurrentLine == mLines.length) {
					mState = -1;
				}
			}
		}
	}
}
