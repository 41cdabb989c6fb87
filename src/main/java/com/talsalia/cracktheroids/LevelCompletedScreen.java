/*
 * End-of-level tally screen. It fades in over a star field, counts up the enemies, jewels and
 * coins collected, and awards a bonus for each fully collected category. It then ticks the bonus
 * and total up and, on tap, fades out to the next level or the game-complete screen, showing a
 * ready interstitial ad first. The final score, bonus included, is computed and saved in the
 * constructor; update only animates toward the same number. mState is 1 while fading in, 0 while
 * tallying and -1 while fading out, and mTransitionParam moves between 1 and 0 by 0.01 per update.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Animation;
import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class LevelCompletedScreen extends Screen {

	// Form
	private Image mHeadlineImage;
	
	private Image mBlingImage;
	private Animation mBlingAnimation;
	private int mBlingTimer;
	
	private Image mStarImage;
	
	private BitmapFont mFont;
	private BitmapFont mPurpleFont;
	
	private int mHeadlineX, mHeadlineY;
	
	private int mBlinkTimer;
	
	private double mTransitionParam;
	private StarField mStarField;
	
	private int mCountTimer;
	private int mState;
	private boolean mGameCompleted;
	private int mScore;
	private int mScoreDisplay;
	private int mBonusTotal;
	private int mBonusDisplay;
	private int mEnemiesPicked;
	private int mEnemiesTotal;
	private int mEnemiesDisplay;
	private String mEnemiesText;
	private int mJewelsPicked;
	private int mJewelsTotal;
	private int mJewelsDisplay;
	private String mJewelsText;
	private int mCoinsPicked;
	private int mCoinsTotal;
	private int mCoinsDisplay;
	private String mCoinsText;
	private boolean mDoneCounting;
	
	private SoundEffect mBonusSound;
	
	private final static int BONUS_POINTS = 1000;
	
	LevelCompletedScreen(boolean completed, int score, int enemiesPicked, int enemiesTotal, int jewelsPicked, int jewelsTotal, 
		int coinsPicked, int coinsTotal) {
		
		if (timePlayed() > 300) {
			loadInterstitialAd();
		}
		
		mGameCompleted = completed;
		
		mScore = score;
		// The total starts at the pre-bonus score; the bonus joins mScore only when counting ends.
		mScoreDisplay = mScore;
		mEnemiesPicked = enemiesPicked;
		mEnemiesTotal = enemiesTotal;
		mJewelsPicked = jewelsPicked;
		mJewelsTotal = jewelsTotal;
		mCoinsPicked = coinsPicked;
		mCoinsTotal = coinsTotal;
		// The display counters are still 0, so each text starts as "0/total".
		mEnemiesText = mEnemiesDisplay + "/" + mEnemiesTotal;
		mJewelsText = mJewelsDisplay + "/" + mJewelsTotal;
		mCoinsText = mCoinsDisplay + "/" + mCoinsTotal;
		
		mHeadlineImage = getImage("stage_completed.png");
		mHeadlineImage.setRows(5);
		
		mBlingImage = getImage("bling_1.png");
		mBlingImage.setCols(13);

		mStarImage = getImage("star_2.png");
		
		mFont = getBitmapFont("font8b");
		mPurpleFont = getBitmapFont("font8b_purple");
		
		mBonusSound = getSoundEffect("sfx/jewel4.ogg");
		
		mHeadlineX = (getWidth() - mHeadlineImage.getCelWidth()) / 2;
		mHeadlineY = getHeight() / 2 - mHeadlineImage.getCelHeight() - 48;
		mHeadlineY = (mHeadlineY / 8) * 8;
		
		mStarField = new StarField(32);
		
		mState = 1;
		mTransitionParam = 1.0;
		
		mBlingTimer = 100;
		mBlingAnimation = null;
		
		// Delay, in updates, before the first item is counted.
		mCountTimer = 50;
		
		int bonus = 0;
		
		// Bonus is 1000 per category with a non-zero total that was fully collected. For example,
		// 5/5 enemies, 3/4 jewels and 0/0 coins give 1000. The animated tally in update arrives at
		// the same sum.
		if (mEnemiesTotal > 0 && mEnemiesPicked == mEnemiesTotal) {
			bonus += BONUS_POINTS;
		}
		if (mJewelsTotal > 0 && mJewelsPicked == mJewelsTotal) {
			bonus += BONUS_POINTS;
		}
		if (mCoinsTotal > 0 && mCoinsPicked == mCoinsTotal) {
			bonus += BONUS_POINTS;
		}
		
		if (mGameCompleted) { // Game completed!
			
			// Store max score and start over
			saveMaxInteger("cmpscore", mScore + bonus);
			
			// Resets the stored progress so the next game starts at level 1 with 3 lives and no
			// score or coins.
			saveInteger("lives", 3);
			saveInteger("score", 0);
			saveInteger("level", 1);
			saveInteger("coins", 0);
			saveInteger("diff", 0);
			saveBoolean("started", false);
			
		} else { // Give bonus points and save the score for the next level
			saveInteger("score", mScore + bonus);
		}
		
		// In both branches, the highscore and the leaderboard receive the score including the
		// bonus.
		saveMaxInteger("highscore", mScore + bonus);
		submitGPGScore(mScore + bonus);
		
		playMusic("music/level_complete.ogg", false);
		
	}
	
	@Override 
	public void update() {
		
		mStarField.update();

		if (mState == 1) { 

			mTransitionParam -= 0.01;
			if (mTransitionParam <= 0.0) {
				mTransitionParam = 0.0;
				mState = 0;
				setButtonsEnabled(true);
			}
			
		} else if (mState == -1) { 

			mTransitionParam +=  0.01;
			if (mTransitionParam >= 1.0) {
				mTransitionParam = 1.0;
				
				// The screen stays at 1.0 and returns each update until no ad is showing. A ready
				// ad is shown first, so the next screen follows it. The early return also skips
				// the bling animation update.
				if (interstitialAdReady()) {
					showInterstitialAd();
				} else if (!interstitialAdShowing()) {
					if (mGameCompleted) {
						setScreen(new GameCompleteScreen());
					} else {
						setScreen(new GetReadyScreen());
					}
				}
							
				return;
			}
			
		} else {
			
			if (!mDoneCounting) {
				
				mCountTimer--;
				// Each category counts one item every 10 updates, then pauses 50. Categories run
				// strictly in order, and one with nothing picked is skipped without a bonus.
				if (mCountTimer <= 0) {
			
					if (mEnemiesDisplay < mEnemiesPicked) {
						mEnemiesDisplay++;
						mEnemiesText = mEnemiesDisplay + "/" + mEnemiesTotal;
						if (mEnemiesDisplay == mEnemiesPicked) {
							mCountTimer = 50;
							if (mEnemiesDisplay == mEnemiesTotal) {
								mBonusTotal += BONUS_POINTS;
								playSound(mBonusSound);
							} 
						} else {
							mCountTimer = 10;
						}
					} else if (mJewelsDisplay < mJewelsPicked) {
						mJewelsDisplay++;
						mJewelsText = mJewelsDisplay + "/" + mJewelsTotal;
						if (mJewelsDisplay == mJewelsPicked) {
							mCountTimer = 50;
							if (mJewelsDisplay == mJewelsTotal) {
								mBonusTotal += BONUS_POINTS;
								playSound(mBonusSound);
							} 
						} else {
							mCountTimer = 10;
						}
					} else if (mCoinsDisplay < mCoinsPicked) {
						mCoinsDisplay++;
						mCoinsText = mCoinsDisplay + "/" + mCoinsTotal;
						if (mCoinsDisplay == mCoinsPicked) {
							mCountTimer = 50;
							if (mCoinsDisplay == mCoinsTotal) {
								mBonusTotal += BONUS_POINTS;
								playSound(mBonusSound);
							} 
						} else {
							mCountTimer = 10;
						}
					} else {
						// Adding the bonus here makes mScore equal the value saved in the
						// constructor.
						mDoneCounting = true;
						mScore += mBonusTotal;
					}
					
				}
				
			}
		
			mBonusDisplay = scoreTick(mBonusDisplay, mBonusTotal);
			
			// The total ticks only after the bonus display settles. The blink timer, and with it
			// the prompt, runs only once the total has settled too.
			if (mDoneCounting && mBonusDisplay == mBonusTotal) {
			
				mScoreDisplay = scoreTick(mScoreDisplay, mScore);

				if (mScoreDisplay == mScore) {
					mBlinkTimer = (mBlinkTimer + 1) % 100;
				}
			
			}
			
			mBlingTimer--;
			if (mBlingTimer <= 0) {
				
				// Next bling comes after 100, 150, 200 or 250 updates.
				mBlingTimer = 100 + ((int)(Math.random() * 4) * 50);
				addBling();
				
			}
			
		} 

		if (mBlingAnimation != null) {
			mBlingAnimation.update();
		}
	}
	
	private void addBling() {

		// Picks one of 16 pixel offsets inside the headline; a single Animation is reused, moved
		// and reset.
		int r = (int)(Math.random() * 16);
		double x = 10;
		double y = 2;
		
		switch (r) {
		case 0: x = 1; y = 1; break;
		case 1: x = 10; y = 2; break;
		case 2: x = 34; y = 2; break;
		case 3: x = 45; y = 1; break;
		case 4: x = 62; y = 2; break;
		case 5: x = 72; y = 2; break;
		case 6: x = 80; y = 2; break;
		case 7: x = 88; y = 2; break;
		case 8: x = 96; y = 2; break;
		case 9: x = 104; y = 2; break;
		case 10: x = 112; y = 2; break;
		case 11: x = 120; y = 2; break;
		case 12: x = 2; y = 10; break;
		case 13: x = 22; y = 8; break;
		case 14: x = 30; y = 8; break;
		default: x = 58; y = 10; break;
		}
		
		if (mBlingAnimation == null) {
			mBlingAnimation = new Animation(mBlingImage, mHeadlineX + (int)x, mHeadlineY + (int)y, 8, true);
		} else {
			mBlingAnimation.setPosition(mHeadlineX + (int)x, mHeadlineY + (int)y, true);
			mBlingAnimation.reset();
		}
		
	}
	
	@Override
	public void draw(Graphics g) {

		// Text columns slide off twice as fast as the transition. Width 320 at param 0.25 gives e
		// = 0.5 and xOffset 160; from 0.5 on, both columns are fully off-screen.
		double e = Math.min(mTransitionParam * 2.0, 1.0);
		int xOffset = (int)(e * getWidth()) / 8 * 8;
		
		// Draw background
		g.setColor(0, 0, 0);
		g.fill();

		mStarField.draw(g, mTransitionParam);
		
		// The headline cel follows the transition; param 0.5 with 5 cels picks cel 2.
		g.drawImageCel(mHeadlineImage, mHeadlineX, mHeadlineY, (int)(mTransitionParam * mHeadlineImage.getCels()));
		
		if (mBlingAnimation != null) {
			mBlingAnimation.draw(g);
		}
		
		int y = (getHeight() / 16) * 8 - 32;
		
		g.write(mFont, "Enemies", 24 - xOffset, y, 0xFFFFFFFF);
		g.write(mFont, "Jewels", 24 - xOffset, y + 16, 0xFFFFFFFF);
		g.write(mFont, "Coins", 24 - xOffset, y + 32, 0xFFFFFFFF);
		g.write(mFont, "Bonus", 24 - xOffset, y + 48, 0xFFFFFFFF);
		g.write(mFont, "Total", 24 - xOffset, y + 72, 0xFFFFFFFF);
		
		g.write(mFont, mEnemiesText, getWidth() - 24 + xOffset, y, 1);
		g.write(mFont, mJewelsText, getWidth() - 24 + xOffset, y + 16, 1);
		g.write(mFont, mCoinsText, getWidth() - 24 + xOffset, y + 32, 1);
		g.write(mFont, mBonusDisplay, getWidth() - 24 + xOffset, y + 48, 1);
		g.write(mFont, mScoreDisplay, getWidth() - 24 + xOffset, y + 72, 1);
		
		// A star marks each category whose counter has reached a non-zero total.
		if (mEnemiesTotal > 0 && mEnemiesDisplay == mEnemiesTotal) {
			g.drawImage(mStarImage, getWidth() - 24 + 2 + xOffset, y - 1);
		}
		
		if (mJewelsTotal  > 0  && mJewelsDisplay  == mJewelsTotal ) {
			g.drawImage(mStarImage, getWidth() - 24 + 2 + xOffset, y + 16 - 1);
		}
		
		if (mCoinsTotal > 0 && mCoinsDisplay == mCoinsTotal) {
			g.drawImage(mStarImage, getWidth() - 24 + 2 + xOffset, y + 32 - 1);
		}
		
		if (mState == 0 && mDoneCounting && mScoreDisplay == mScore && mBlinkTimer >= 50) {
			g.write(mPurpleFont, "Tap to continue!", getWidth() / 2, y + 96, 0);
		}
		
	}
	
	@Override
	public boolean touchBegan(int x, int y, int id) {
		return true;
	}

	@Override
	public boolean touchEnded(int x, int y, int id) {
		
		// Leaving is allowed only after counting and score ticking finish. Every touch is consumed
		// either way.
		if (mState == 0 && mDoneCounting && mScoreDisplay == mScore) {
			mState = -1;
		}
		
		return true;
	}

	@Override
	public boolean touchMoved(int x, int y, int id) {
		return true;
	}

	@Override
	public void backButtonPressed() {
		if (mState == 0 && mDoneCounting && mScoreDisplay == mScore) {
			mState = -1;
		}
	}
	
	/**
	 * Moves d toward s by a step sized to the gap, never passing s and leaving d as it is when d
	 * >= s. From 0 toward 1200, one call adds 250, 25, 5 and 1, giving 281.
	 */
	int scoreTick(int d, int s) {
		
		if (s - d >= 5000000) d += 2500000;
		if (s - d >= 500000) d += 250000;
		if (s - d >= 50000) d += 25000;
		if (s - d >= 5000) d += 2500;
		if (s - d >= 500) d += 250;
		if (s - d >= 50) d += 25;
		if (s - d >= 10) d += 5;
		if (s - d > 0) d++;
		return d;
			
	}
}
