/*
 * Runs the game-over screen: the same opening and closing slide as the completion screen, random
 * sparkles on the headline, and the final score counting down to zero. Once the count ends a
 * prompt blinks, and a touch release or back press starts closing. When closing ends, an
 * interstitial ad is shown if ready, and the main menu replaces the screen once no ad is ready or
 * showing.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Animation;
import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class GameOverScreen extends Screen {

	private Image mHeadlineImage;
	private Image mBlingImage;

	private BitmapFont mFont;
	private BitmapFont mPurpleFont;

	private StarField mStarField;

	private int mHeadlineX;
	private int mHeadlineY;

	/**
	 * Counts down from the final score; leaving is allowed only once it is 0.
	 */
	private int mScoreDisplay;
	/**
	 * Runs 0..99; the prompt shows in the upper half.
	 */
	private int mBlinkTimer;

	private int mState; // -1=closing screen, 0=normal, 1=opening screen
	private double mTransitionParam;
	private int mBlingTimer;
	private Animation mBlingAnimation;

	private int mTimer;

	GameOverScreen(int score)
	{
		// Loaded here so it can be ready by the end of the closing slide, and only when
		// timePlayed() exceeds 300.
		if (timePlayed() > 300)
			loadInterstitialAd();

		mScoreDisplay = score;

		mHeadlineImage = getImage("game_over.png");
		mHeadlineImage.setRows(5);

		mBlingImage = getImage("bling_1.png");
		mBlingImage.setCols(13);

		mFont = getBitmapFont("font8b");
		mPurpleFont = getBitmapFont("font8b_purple");

		mStarField = new StarField(32);

		mHeadlineX = (getWidth() - mHeadlineImage.getCelWidth()) / 2;
		mHeadlineY = getHeight() / 2 - mHeadlineImage.getCelHeight() - 16;
		mHeadlineY = mHeadlineY / 8 * 8;

		mState = 1;
		mTransitionParam = 1.0;
		mBlingTimer = 100;
		mBlingAnimation = null;

		// A delay of 150 normal updates before the count starts.
		mTimer = 150;

		playMusic("music/game_over.ogg", false);
	}
	
	@Override
	public void update() {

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

				// While an ad is showing neither branch fires, so this state repeats each update
				// with the param held at 1.0 until the ad is gone.
				if (interstitialAdReady())
					showInterstitialAd();
				else if (!interstitialAdShowing())
					setScreen(new MainMenuScreen(true));

				return;
			}
		}
		else
		{
			if (--mBlingTimer <= 0)
			{
				mBlingTimer = (int)(Math.random() * 4) * 50 + 100;
				addBling();
			}

			if (mTimer > 0)
				mTimer--;
			else
			{
				if (mScoreDisplay > 0)
				{
					mScoreDisplay = scoreTick(mScoreDisplay, 0);
				}
				else
				{
					mBlinkTimer++;
					mBlinkTimer %= 100;
				}
			}
		}

		if (mBlingAnimation != null)
			mBlingAnimation.update();
	}

	private void addBling()
	{
		int offsetX;
		int offsetY = 2;

		// Only 11 spots, fitted to this headline.
		switch ((int)(Math.random() * 11))
		{
			case 0: offsetX = 1; offsetY = 1; break;
			case 1: offsetX = 18; break;
			case 2: offsetX = 28; break;
			case 3: offsetX = 39; offsetY = 1; break;
			case 4: offsetX = 48; break;
			case 5: offsetX = 56; break;
			case 6: offsetX = 64; break;
			case 7: offsetX = 72; break;
			case 8: offsetX = 6; offsetY = 8; break;
			case 9: offsetX = 14; offsetY = 8; break;
			default: offsetX = 44; offsetY = 10; break;
		}

		if (mBlingAnimation == null)
			mBlingAnimation = new Animation(mBlingImage, mHeadlineX + offsetX, mHeadlineY + offsetY, 8, true);
		else
		{
			mBlingAnimation.setPosition(mHeadlineX + offsetX, mHeadlineY + offsetY, true);
			mBlingAnimation.reset();
		}
	}
	
	@Override
	public void draw(Graphics g) {

		int xOffset = (int)(Math.min(mTransitionParam * 2.0, 1.0) * getWidth()) / 8 * 8;

		g.setColor(0, 0, 0);
		g.fill();

		mStarField.draw(g, mTransitionParam);

		g.drawImageCel(mHeadlineImage, mHeadlineX, mHeadlineY, (int)(mTransitionParam * mHeadlineImage.getCels()));
		if (mBlingAnimation != null)
			mBlingAnimation.draw(g);

		// Half the height floored to a multiple of 8, e.g. 250 gives 120.
		int centerY = getHeight() / 16 * 8;

		// The label, 24 pixels from the left edge, and the number, 24 from the right, slide out in
		// opposite directions.
		g.write(mFont, "Score", 24 - xOffset, centerY, -1);
		g.write(mFont, mScoreDisplay, getWidth() - 24 + xOffset, centerY, 1);

		if (mState == 0 && mScoreDisplay == 0 && mBlinkTimer >= 50)
			g.write(mPurpleFont, "Tap to continue!", getWidth() / 2, centerY + 24, 0);
	}

	/**
	 * Every touch stage reports handled; only touchEnded acts.
	 */
	@Override
	public boolean touchBegan(int x, int y, int pointer)
	{
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y, int pointer)
	{
		return true;
	}

	@Override
	public boolean touchEnded(int x, int y, int pointer)
	{
		// Ignored during opening and while the count runs.
		if (mState == 0 && mScoreDisplay == 0)
			mState = -1;

		return true;
	}

	@Override
	public void backButtonPressed()
	{
		if (mState == 0 && mScoreDisplay == 0)
			mState = -1;
	}

	/**
	 * Moves score toward goal in tiers, each tested on what remains after the earlier ones, so big
	 * gaps shrink fast and the result never passes goal; a score at or below goal comes back
	 * unchanged. E.g. 12345 toward 0 loses 2500, 250, 25, 5 and 1, giving 9564.
	 */
	int scoreTick(int score, int goal)
	{
		if (score - goal >= 5000000) score -= 2500000;
		if (score - goal >= 500000)  score -= 250000;
		if (score - goal >= 50000)   score -= 25000;
		if (score - goal >= 5000)    score -= 2500;
		if (score - goal >= 500)     score -= 250;
		if (score - goal >= 50)      score -= 25;
		if (score - goal >= 10)      score -= 5;

		if (score - goal > 0)
			score--;

		return score;
	}
}
