/*
 * Runs the end-of-game screen: a starfield, a headline image, random sparkles on the headline, and
 * a credits block that slides in from both sides and then scrolls up. mState drives update:
 * opening lowers mTransitionParam from 1.0 to 0.0, normal adds sparkles and scrolls, and closing
 * raises it back to 1.0 before replacing the screen with the main menu. draw only reads
 * mTransitionParam and mScrollY, so all timing lives in update.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Animation;
import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class GameCompleteScreen extends Screen {

	private Image mHeadlineImage = getImage("congratulations.png");
	private Image mBlingImage;

	private BitmapFont mFont;
	private BitmapFont mPurpleFont;

	private StarField mStarField;

	private int mHeadlineX;
	private int mHeadlineY;

	private int mState; // -1=closing screen, 0=normal, 1=opening screen
	/**
	 * 1.0 means everything is slid out and 0.0 fully in; it moves 0.01 per update, so each
	 * transition takes about 100 updates.
	 */
	private double mTransitionParam;
	private int mBlingTimer;
	private Animation mBlingAnimation;

	/**
	 * Pixels by which the headline, sparkle and text are shifted up in draw; the starfield is not
	 * shifted.
	 */
	private int mScrollY;

	private int mTimer;
	
	GameCompleteScreen()
	{
		mHeadlineImage.setRows(5);

		mBlingImage = getImage("bling_1.png");
		mBlingImage.setCols(13);

		mFont = getBitmapFont("font8b");
		mPurpleFont = getBitmapFont("font8b_purple");

		mStarField = new StarField(32);

		// Centred horizontally; vertically the cel ends 16 pixels above mid-screen, floored to a
		// multiple of 8, e.g. height 200 and cel height 30 give 100-30-16=54, stored as 48.
		mHeadlineX = (getWidth() - mHeadlineImage.getCelWidth()) / 2;
		mHeadlineY = getHeight() / 2 - mHeadlineImage.getCelHeight() - 16;
		mHeadlineY = mHeadlineY / 8 * 8;

		mState = 1;
		mTransitionParam = 1.0;
		mBlingTimer = 100;
		mBlingAnimation = null;

		mTimer = 0;

		playMusic("music/game_complete.ogg", false);
	}
	
	@Override
	public void update() 
	{
		mStarField.update();

		if (mState == 1)
		{
			mTransitionParam -= 0.01;

			if (mTransitionParam <= 0.0)
			{
				mTransitionParam = 0.0;
				mState = 0;
			}
		}
		else if (mState == -1)
		{
			mTransitionParam += 0.01;

			if (mTransitionParam >= 1.0)
			{
				mTransitionParam = 1.0;
				// Returning here skips the sparkle update once the screen has been replaced.
				setScreen(new MainMenuScreen(false));
				return;
			}
		}
		else
		{
			if (--mBlingTimer <= 0)
			{
				// The next sparkle comes after 100, 150, 200 or 250 updates.
				mBlingTimer = (int)(Math.random() * 4) * 50 + 100;
				addBling();
			}

			// The post-increment compares the old count but tests the new one for evenness, so
			// after about 150 normal updates the text rises one pixel every second update.
			if (mTimer++ > 150 && mTimer % 2 == 0)
			{
				mScrollY++;

				// The last credit line is drawn at S+528 with S = getHeight()/8*8+8, so this holds
				// once mScrollY exceeds S+538, when that line sits above y=-10 and is off screen.
				if (mScrollY - getHeight() / 8 * 8 + 8 > 554) // Scrolled completely
					mState = -1;
			}
		}

		if (mBlingAnimation != null)
			mBlingAnimation.update();
	}

	/**
	 * Moves the one shared sparkle to one of 17 spots given as offsets from the headline's corner;
	 * Math.random() stays below 1, so the index is 0..16 and 16 takes the default spot.
	 */
	private void addBling()
	{
		int offsetX;
		int offsetY = 2;

		switch ((int)(Math.random() * 17))
		{
			case 0: offsetX = 1; offsetY = 1; break;
			case 1: offsetX = 18; break;
			case 2: offsetX = 36; break;
			case 3: offsetX = 52; break;
			case 4: offsetX = 60; break;
			case 5: offsetX = 68; break;
			case 6: offsetX = 75; offsetY = 1; break;
			case 7: offsetX = 84; break;
			case 8: offsetX = 92; break;
			case 9: offsetX = 104; break;
			case 10: offsetX = 122; break;
			case 11: offsetX = 14; offsetY = 10; break;
			case 12: offsetX = 32; offsetY = 8; break;
			case 13: offsetX = 48; offsetY = 8; break;
			case 14: offsetX = 80; offsetY = 8; break;
			case 15: offsetX = 100; offsetY = 10; break;
			default: offsetX = 114; offsetY = 10; break;
		}

		// Created on first use, then moved and restarted, so at most one sparkle shows.
		if (mBlingAnimation == null)
			mBlingAnimation = new Animation(mBlingImage, mHeadlineX + offsetX, mHeadlineY + offsetY, 8, true);
		else
		{
			mBlingAnimation.setPosition(mHeadlineX + offsetX, mHeadlineY + offsetY, true);
			mBlingAnimation.reset();
		}
	}
	
	@Override
	public void draw(Graphics g) 
	{
		// Doubling and clamping keeps text fully off screen while mTransitionParam is at least
		// 0.5; below that it slides in, snapped to 8 pixels, e.g. width 160 and param 0.3 give
		// 0.6*160=96.
		int xOffset = (int)(Math.min(mTransitionParam * 2.0, 1.0) * getWidth()) / 8 * 8;

		g.setColor(0, 0, 0);
		g.fill();

		mStarField.draw(g, mTransitionParam);

		// Applies to everything until clearTranslate at the end, so the next frame's background
		// and starfield stay unshifted.
		g.translate(0, -mScrollY);

		// The cel follows the transition, reaching cel 0 when fully opened.
		g.drawImageCel(mHeadlineImage, mHeadlineX, mHeadlineY, (int)(mTransitionParam * mHeadlineImage.getCels()));
		if (mBlingAnimation != null)
			mBlingAnimation.draw(g);

		int centerX = getWidth() / 2;

		g.write(mFont, "You have completed", centerX - xOffset, mHeadlineY + 32, 0);
		g.write(mFont, "Crack the Roids!", centerX + xOffset, mHeadlineY + 48, 0);

		// Credits start one 8-pixel row past the bottom, so they appear only as mScrollY grows;
		// each entry is a label, a name 16 below, then a 64-pixel gap.
		int nextY = (getHeight() / 8 * 8 + 8);

		// Credits begin

		g.write(mFont, "Code            ", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Oskar Bergkvist", centerX + xOffset, nextY, 0);
		nextY += 64;

		// Padding spaces shift each label off the shared centre x.
		g.write(mFont, "        Graphics", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Oskar Bergkvist", centerX + xOffset, nextY, 0);
		nextY += 64;

		g.write(mFont, "Music           ", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Oskar Bergkvist", centerX + xOffset, nextY, 0);
		nextY += 64;

		g.write(mFont, "    Level design", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Oskar Bergkvist", centerX + xOffset, nextY, 0);
		nextY += 64;

		g.write(mFont, "Testing         ", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Oskar Bergkvist", centerX + xOffset, nextY, 0);
		nextY += 64;

		g.write(mFont, "Created with", centerX - xOffset, nextY, 0);

		nextY += 16;
		g.write(mPurpleFont, "Android Studio", centerX + xOffset, nextY, 0);
		nextY += 16;
		g.write(mPurpleFont, "TalsaLia", centerX + xOffset, nextY, 0);
		nextY += 16;
		g.write(mPurpleFont, "The GIMP", centerX + xOffset, nextY, 0);
		nextY += 16;
		g.write(mPurpleFont, "BFXR", centerX + xOffset, nextY, 0);
		nextY += 64;

		g.write(mFont, "Well played!", centerX - xOffset, nextY, 0);
		g.clearTranslate();
	}
}
