package com.talsalia.cracktheroids;

import android.util.Log;

import com.talsalia.cracktheroids.Bonus.BonusType;
import com.talsalia.cracktheroids.Enemy.EnemyEffect;
import com.talsalia.engine.Animation;
import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Bounds;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

import java.util.LinkedList;

public class GameScreen extends Screen
{
	///////////////////////
	// Constants
	///////////////////////
	
	static final String TAG = "GAMESCREEN";
	
	private static final int	ZONE_LEFT				= 1;
	private static final int	ZONE_RIGHT				= 2;
	private static final int	ZONE_UP					= 3;
	private static final int	ZONE_DOWN				= 4;
	
	// Game states.
	
	static final int			PLAYING					= 0;
	static final int			LEVEL_COMPLETED			= 1;
	static final int			GAME_OVER				= 2;
	
	// Message types.
	
	static final int			QUIT_MESSAGE			= 1;
	static final int			FADE_OUT_QUIT_MESSAGE	= 2;
	static final int			LEVEL_COMPLETED_MESSAGE	= 3;
	static final int			GAME_OVER_MESSAGE		= 4;
	
	// Brick hit types.
	
	static enum BrickHitType
	{
		REGULAR_CRACK,
		REGULAR_DESTROYED,
		EMITTER_CRACK,
		EMITTER_DESTROYED,
		UNBREAKABLE_HIT
	};
	
	// Speeds.
	
	static final double	PADDLE_SPEED			= 0.045;
	static final double	NORMAL_BALL_SPEED		= 1.25;
	static final double	SLOW_BALL_SPEED			= 0.85;
	static final double	FAST_BALL_SPEED			= 1.7;
	
	// Difficulty adjustment.
	
	static final double MAX_DIFFICULTY_ADJUSTMENT = 0.1;
	
	// Tutorials.
	
	static enum Tutorial
	{
		INTRO_TUTORIAL,
		PADDLE_TUTORIAL,
		LAUNCH_TUTORIAL,
		COINS_TUTORIAL,
		ORTHO_TUTORIAL,
		HANGER_TUTORIAL,
		FIXER_TUTORIAL,
		LIGHTNING_TUTORIAL,
		ROLLER_TUTORIAL,
		SPITTER_TUTORIAL,
		UNBREAKABLE_TUTORIAL
	}
	
	///////////////////////
	// Fields
	///////////////////////
	
	// Carried across levels and persistent.
	
	private int mLevel;
	private int mScore;
	private int mLives;
	private int mCoins;
	private int mDifficultyAdjustment;
	
	// Per level.
	
	private int mBricksFromStart;
	private int mBricksLeft;
	private double mBricksPercentRemoved;
	private boolean mHasOrtho;
	private boolean mHasHanger;
	private boolean mHasFixer;
	private boolean mHasLightning;
	private boolean mHasRoller;
	private boolean mHasSpitter;
	private boolean mHasUnbreakable;
	
	// Tutorials.
	
	private Tutorial mTutorial;
	private int mTutorialTimer;
	private int mTutorialBlinkTimer;
	private Image mTutorialImage;
	private boolean mDidSeeBounceTutorial;
	private boolean mDidSeeBonusTutorial;
	private boolean mDidSeeBadBonusTutorial;
	private boolean mDidSeeExtraLifeTutorial;
	private boolean mDidSeeCannonsTutorial;
	
	// Gameplay.
	
	private int mState;
	private int mPauseTimer;
	private double mSpeed;
	private boolean mFrozen;
	private int mHelpingItemTimer;
	private int mGameOverExplosionTimer;
	private int mFlyingTextCounter;
	
	// Statistics.
	
	private int mEnemiesTotal;
	private int mEnemiesPicked;
	private int mJewelsTotal;
	private int mJewelsPicked;
	private int mCoinsTotal;
	private int mCoinsPicked;
	
	// Other stuff.
	
	private Graphics mBackgroundGraphics;
	private Tilemap mTilemap;
	private Tilemap mBackgroundTilemap;
	private int mBackgroundAnimCounter;
	private int mOverlayAnimCounter;
	private int mNoBonusSoundTimer;
	
	// Objects.
	
	private Brick[][] mBricks;
	private Bonus[] mBonuses;
	private Bullet[] mBullets;
	private Enemy[] mEnemies;
	private int mEnemiesLeft;
	private FlyingText[] mFlyingTexts;
	private Animation[] mOverlayAnims;
	private Animation[] mBackgroundAnims;
	private int mCannonShots;
	
	// Paddle.
	
	private Image mPaddleImage;
	private Image mPaddleShadowImage;
	private int mPaddleSize;
	private double mPaddleWidth;
	private double mPaddleHeight;
	private double mPaddleX;
	private double mPaddleY;
	private double mPaddleWantedX;
	private double mPaddleWantedY;
	private double mPaddleSpeed;
	private boolean mHasPaddleTouch;
	private boolean mPaddleTutorialActive;
	private double mPaddleTutorialMovement;
	
	// List of balls currently in play.
	
	Ball[] mBalls;
	
	// Images.
	
	private Image mCannonLeftImage;
	private Image mCannonRightImage;
	private Image mFireBulletImage;
	private Image mBlingImage;
	private Image mExplosionImage;
	private Image mExplosionSmallImage;
	private Image mSmokeGrayImage;
	private Image mSmokeWideGrayImage;
	private Image mSmokeHighGrayImage;
	private Image mSmokeBrownImage;
	private Image mSmokeWideBrownImage;
	private Image mSmokeHighBrownImage;
	private Image mHeartIconImage;
	private Image mCoinIconImage;
	
	// Sounds.
	
	private SoundEffect mShootSound;
	private SoundEffect mPaddleSound;
	private SoundEffect mBrickCrackSound;
	private SoundEffect mBrickDestroyedSound;
	private SoundEffect mBrickDestroyedLargeSound;
	private SoundEffect mUnbreakableSound;
	private SoundEffect mEnemyHitSound;
	private SoundEffect mEnemyDestroyedSound;
	private SoundEffect mCoinSound;
	private SoundEffect mExtraLifeSound;
	private SoundEffect mJewelSound;
	private SoundEffect mPaddleGrowSound;
	private SoundEffect mPaddleShrinkSound;
	private SoundEffect mSpeedUpSound;
	private SoundEffect mSpeedDownSound;
	private SoundEffect mBallShrinkSound;
	private SoundEffect mMultiballSound;
	private SoundEffect mStrongBallsSound;
	private SoundEffect mCannonsSound;
	private SoundEffect mLifeLostSound;
	private SoundEffect mGameOverSound;
	
	// Fonts.
	
	private BitmapFont mFont;
	private BitmapFont mSpriteFont;

	///////////////////////
	// Constructors
	///////////////////////
	
	GameScreen()
	{
		setShouldCountTime(true);
		
		// Load level.
		
		mLevel = loadInteger("level", 1);
		
		// Load score and lives.
		
		mScore = loadInteger("score");
		mLives = loadInteger("lives");
		mCoins = loadInteger("coins");
		mDifficultyAdjustment = loadInteger("diff");
		
		// Set up background graphics.
		
		mBackgroundGraphics = new Graphics(getWidth(), getHeight());
		
		// Load images.
		
		mCannonLeftImage = getImage("cannon_left.png");
		mCannonRightImage = getImage("cannon_right.png");
		mFireBulletImage = getImage("fire_bullet.png");
		mFireBulletImage.setCols(4);
		mExplosionImage = getImage("explosion.png");
		mExplosionImage.setCols(8);
		mExplosionSmallImage = getImage("explosion_small.png");
		mExplosionSmallImage.setCols(8);
		mSmokeGrayImage = getImage("smoke_gray.png");
		mSmokeGrayImage.setCols(12);
		mSmokeWideGrayImage = getImage("smoke_wide_gray.png");
		mSmokeWideGrayImage.setRows(12);
		mSmokeHighGrayImage = getImage("smoke_high_gray.png");
		mSmokeHighGrayImage.setCols(12);
		mSmokeBrownImage = getImage("smoke_brown.png");
		mSmokeBrownImage.setCols(12);
		mSmokeWideBrownImage = getImage("smoke_wide_brown.png");
		mSmokeWideBrownImage.setRows(12);
		mSmokeHighBrownImage = getImage("smoke_high_brown.png");
		mSmokeHighBrownImage.setCols(12);
		mBlingImage = getImage("bling_3.png");
		mBlingImage.setCols(5);
		
		mHeartIconImage = getImage("heart_icon.png");
		mCoinIconImage = getImage("coin_icon.png");
		
		// Load sounds.
		
		mPaddleSound = getSoundEffect("sfx/paddle1.ogg");
		mPaddleSound.setVolume(0.5f);
		mShootSound = getSoundEffect("sfx/shoot.ogg");
		mBrickCrackSound = getSoundEffect("sfx/brick_hit1.ogg");
		mBrickCrackSound.setVolume(0.5f);
		mBrickDestroyedSound = getSoundEffect("sfx/brick_destroyed2.ogg");
		mBrickDestroyedLargeSound = getSoundEffect("sfx/large.ogg");
		mUnbreakableSound = getSoundEffect("sfx/hard.ogg");
		mUnbreakableSound.setVolume(0.5f);
		mEnemyHitSound = getSoundEffect("sfx/enemy_hit1.ogg");
		mEnemyDestroyedSound = getSoundEffect("sfx/enemy_destroyed2.ogg");
		mCoinSound = getSoundEffect("sfx/coin.ogg");
		mExtraLifeSound = getSoundEffect("sfx/1up.ogg");
		mJewelSound = getSoundEffect("sfx/jewel4.ogg");
		mPaddleGrowSound = getSoundEffect("sfx/up1.ogg");
		mPaddleShrinkSound = getSoundEffect("sfx/down1.ogg");
		mSpeedUpSound = getSoundEffect("sfx/up2.ogg");
		mSpeedDownSound = getSoundEffect("sfx/down2.ogg");
		mBallShrinkSound = getSoundEffect("sfx/ball_shrink2.ogg");
		mBallShrinkSound.setVolume(0.5f);
		mMultiballSound = getSoundEffect("sfx/multiball.ogg");
		mStrongBallsSound = getSoundEffect("sfx/strong.ogg");
		mCannonsSound = getSoundEffect("sfx/cannons.ogg");
		mLifeLostSound = getSoundEffect("sfx/life_lost1.ogg");
		mGameOverSound = getSoundEffect("sfx/gameover1.ogg");
		
		// Set up other stuff.
		
		mBullets = new Bullet[16];
		mFlyingTexts = new FlyingText[16];
		mOverlayAnims = new Animation[16];
		mBackgroundAnims = new Animation[16];
		
		// Load fonts.
		
		mFont = getBitmapFont("font8b");
		mSpriteFont = getBitmapFont("font8b_sprite");
		
		// Load tilemap and make every tile an obstacle.
		
		mTilemap = new Tilemap("levels/" + mLevel + ".txt");
		mTilemap.changeSize(11, 24);
		// Every cel is an obstacle, so any non-empty cell blocks; clearCel is what opens the cell
		// once a brick is gone.
		for (int i = 0; i < mTilemap.getImage().getCels(); i++)
			mTilemap.setObstacle(i, true);
		
		// Create bricks. (And calculate how many of them there are)
		
		BuildBricks();
		
		// Create bonus list from tilemap.
		
		BuildBonuses();
		
		// Create enemies.
		
		BuildEnemies();
		
		// Update percent of bricks removed.
		
		mBricksLeft = mBricksFromStart;
		// Set only after BuildEnemies, which adds spitter bricks to mBricksFromStart; the fraction
		// removed starts at 0.
		mBricksPercentRemoved = (double) (mBricksFromStart - mBricksLeft) / mBricksFromStart;
		mHelpingItemTimer = 1000;
		
		// Load background.
		
		buildBackground("levels/bg" + mLevel + ".txt");
		
		// Set up location of paddle.
		
		mPaddleX = 0.5 * getWidth();
		mPaddleWantedX = mPaddleX;
		mPaddleSpeed = PADDLE_SPEED;
		// The paddle starts 16 pixels below the screen and eases up to min(height − 40, 256): 256
		// on a 320-pixel screen, 240 on a 280-pixel one.
		mPaddleY = 16 + getHeight();
		mPaddleWantedY = Math.min(getHeight() - 40, 256);
		setPaddleSize(3);
		
		// Create list of balls.
		
		mBalls = new Ball[9];
		
		// Create first ball.
		
		Ball newBall = new Ball(BallType.NORMAL, getWidth(), 240);
		// setOnPaddle overwrites the constructor position, and touchEnded replaces this direction
		// at launch.
		newBall.setDirection(1, -2);
		newBall.setSpeed(NORMAL_BALL_SPEED);
		newBall.setOnPaddle(true);
		addBall(newBall);
		
		// Check if we should display the intro tutorial.
		
		if (loadBoolean("tut_intro") == false)
		{
			// At most one level-start tutorial per level, in this priority. Each waits 100
			// updates, during which touches are ignored.
			mTutorial = Tutorial.INTRO_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the coins tutorial.
		
		else if (mLevel > 1 && loadBoolean("tut_coins") == false)
		{
			mTutorial = Tutorial.COINS_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the orthofire tutorial.
		
		else if (mHasOrtho && loadBoolean("tut_ortho") == false)
		{
			mTutorial = Tutorial.ORTHO_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the spinner tutorial.
		
		else if (mHasHanger && loadBoolean("tut_hanger") == false)
		{
			mTutorial = Tutorial.HANGER_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the fixer tutorial.
		
		else if (mHasFixer && loadBoolean("tut_fixer") == false)
		{
			mTutorial = Tutorial.FIXER_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the lightning tutorial.
		
		else if (mHasLightning && loadBoolean("tut_lightning") == false)
		{
			mTutorial = Tutorial.LIGHTNING_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the roller tutorial.
		
		else if (mHasRoller && loadBoolean("tut_roller") == false)
		{
			mTutorial = Tutorial.ROLLER_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the spitter tutorial.
		
		else if (mHasSpitter && loadBoolean("tut_spitter") == false)
		{
			mTutorial = Tutorial.SPITTER_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Check if we should display the unbreakable tutorial.
		
		else if (mHasUnbreakable && loadBoolean("tut_unbreakable") == false)
		{
			mTutorial = Tutorial.UNBREAKABLE_TUTORIAL;
			mTutorialTimer = 100;
		}
		
		// Load other tutorial flags.
		
		mDidSeeBounceTutorial = loadBoolean("tut_bounce");
		mDidSeeBonusTutorial = loadBoolean("tut_bonus");
		mDidSeeBadBonusTutorial = loadBoolean("tut_bad_bonus");
		mDidSeeExtraLifeTutorial = loadBoolean("tut_extra_life");
		mDidSeeCannonsTutorial = loadBoolean("tut_cannons");
		
		// Set initial state.
		
		mState = PLAYING;
		mPauseTimer = 0;
		mSpeed = 1;
		mFrozen = false;
		
		// Cover everything with a fader.
		
		setDialog(new BlockTransition(0, true));
		
		// Start music.
		
		playMusic("music/ig.ogg", true, 0.75f);
	}
	
	////////////////////////////////////////
	// Public methods
	////////////////////////////////////////

    void setPaddleSize(int size)
    {
    	// Sizes outside 1..6 are ignored and leave the current paddle as it is.
    	if (size < 1 || size > 6)
    		return;
    	
    	mPaddleSize = size;
    	
    	switch(mPaddleSize)
    	{
    		case 1: mPaddleImage = getImage("paddle_1.png"); mPaddleShadowImage = getImage("paddle_1_shadow.png"); break;
    		case 2: mPaddleImage = getImage("paddle_2.png"); mPaddleShadowImage = getImage("paddle_2_shadow.png"); break;
    		case 3: mPaddleImage = getImage("paddle_3.png"); mPaddleShadowImage = getImage("paddle_3_shadow.png"); break;
    		case 4: mPaddleImage = getImage("paddle_4.png"); mPaddleShadowImage = getImage("paddle_4_shadow.png"); break;
    		case 5: mPaddleImage = getImage("paddle_5.png"); mPaddleShadowImage = getImage("paddle_5_shadow.png"); break;
    		case 6: mPaddleImage = getImage("paddle_6.png"); mPaddleShadowImage = getImage("paddle_6_shadow.png"); break;
    	}
    	
    	mPaddleWidth = mPaddleImage.getWidth();
    	mPaddleHeight = mPaddleImage.getHeight();
    }
	
	/**
	 * Returns null outside the map and for cells without a Brick.
	 */
	Brick getBrick(int col, int row)
	{
		// getBrick(int col, int row) gets the brick at the row and column specified.
		
		if (col >= 0 && col < mTilemap.getCols() && row >= 0 && row < mTilemap.getRows())
			return mBricks[col][row];
		else
			return null;
	}

	private void clearBrickCheck()
	{
		// clearBrickCheck() clear the check flags in all the bricks.
		
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				if (mBricks[col][row] != null)
					mBricks[col][row].mChecked = false;
			}
		}
	}

	private BrickHitType mBrickHitType;
	
    void hitBrick(int col, int row, BallType ballType, double speedMultiplierX, double speedMultiplierY)
    {
    	// hitBrick(int col, int row) gets the brick at the row and column
    	// specified and hits it.
    	
    	// Keep brick X for sound panning.
    	
		int x = mTilemap.getCelWidth() * col + mTilemap.getCelWidth()/2;
    	
    	// Clear brick check states and set sound type to null.
    	
    	clearBrickCheck();
    	// This stays null when no Brick object was reached: an empty cell, a cell outside the map,
    	// or any tile that never got a Brick. That null is what selects the unbreakable sound
    	// below.
    	mBrickHitType = null;
    	
    	// Hit brick recursively.
    	
    	hitBrickRec(col, row, ballType, speedMultiplierX, speedMultiplierY);
    	
    	// Now we play a sound depending on the type of collision there was.
    	
    	if (mBrickHitType != null)
    	{
    		switch (mBrickHitType)
    		{
	    		case REGULAR_DESTROYED:
	        		if (ballType == BallType.LARGE)
	        			playSoundAtX(mBrickDestroyedLargeSound, x);
	        		else
	        			playSoundAtX(mBrickDestroyedSound, x);
	    			break;
	    		case REGULAR_CRACK:
	        		playSoundAtX(mBrickCrackSound, x);
	    			break;
	    		case EMITTER_DESTROYED:
	        		playSoundAtX(mEnemyDestroyedSound, x);
	    			break;
	    		case EMITTER_CRACK:
	        		playSoundAtX(mEnemyHitSound, x);
	    			break;
	    		default:
	    			break;
    		}
    	}
    	
    	// Play unbreakable brick sound.
    	
    	else
    		playSoundAtX(mUnbreakableSound, x);
    }
    
    /**
     * The cast applies to x before the division, and the division truncates toward zero, so x in
     * (−16, 0) maps to column 0.
     */
    void hitBrick(double x, double y, BallType ballType, double speedMultiplierX, double speedMultiplierY)
    {
    	// hitBrick(double x, double y) gets the brick at the pixel coordinates
    	// specified and hits it. (It's the same as calling hitBrick(int col, int row),
    	// but easier to use when the ball is handling the collision)
    	
    	int col = (int) x / mTilemap.getCelWidth();
    	int row = (int) y / mTilemap.getCelHeight();
    	hitBrick(col, row, ballType, speedMultiplierX, speedMultiplierY);
    }

    /**
     * Connected halves and linked emitters are recursed into before this brick is hit itself. So
     * every linked brick is processed first, and the struck brick's own result is the last value
     * written to mBrickHitType, which picks the sound. This relies on the caller having cleared
     * mChecked; without that, two bricks linked to each other would recurse forever.
     */
    private void hitBrickRec(int col, int row, BallType ballType, double speedMultiplierX, double speedMultiplierY)
    {
    	// Check if out of bounds.
    	
    	if (col < 0 || col >= mTilemap.getCols() || row < 0 || row >= mTilemap.getRows())
    		return;
    	
    	// Check for null brick and already checked brick.
    	
    	Brick brick = mBricks[col][row];
    	if (brick == null || brick.mChecked)
    		return;
    	
    	// Set brick to checked.
    	
    	brick.mChecked = true;
    	
    	// Hit connected bricks.
    	
    	if (brick.mConnectedUp)
    		hitBrickRec(col, row-1, ballType, speedMultiplierX, speedMultiplierY);
    	
    	if (brick.mConnectedDown)
    		hitBrickRec(col, row+1, ballType, speedMultiplierX, speedMultiplierY);
    	
    	if (brick.mConnectedLeft)
    		hitBrickRec(col-1, row, ballType, speedMultiplierX, speedMultiplierY);
    	
    	if (brick.mConnectedRight)
    		hitBrickRec(col+1, row, ballType, speedMultiplierX, speedMultiplierY);
    	
    	// Check if this brick is an emitter.
    	
    	if (brick.mCel % 16 == 4)
    	{
    		// Hit all connected bricks.
    		
    		// Try right.
    		
    		if (mTilemap.getFlagA(col+1, row) == 50)
    		{
    			// Flag A 50 marks the run of cells between linked emitters. The loop walks past
    			// that run and hits the first cell beyond it; if the run reaches the map edge,
    			// nothing is hit. The mChecked flag stops the far emitter from hitting this one
    			// back.
    			for (int i = col+2; i < mTilemap.getCols(); i++)
    			{
    				if (mTilemap.getFlagA(i, row) != 50)
    				{
    					hitBrickRec(i, row, ballType, speedMultiplierX, speedMultiplierY);
    					break;
    				}
    			}
    		}
    		
    		// Try left.
    		
    		if (mTilemap.getFlagA(col-1, row) == 50)
    		{
    			for (int i = col-2; i >= 0; i--)
    			{
    				if (mTilemap.getFlagA(i, row) != 50)
    				{
    					hitBrickRec(i, row, ballType, speedMultiplierX, speedMultiplierY);
    					break;
    				}
    			}
    		}
    		
    		// Try down.
    		
    		if (mTilemap.getFlagA(col, row+1) == 50)
    		{
    			for (int i = row+2; i < mTilemap.getRows(); i++)
    			{
    				if (mTilemap.getFlagA(col, i) != 50)
    				{
    					hitBrickRec(col, i, ballType, speedMultiplierX, speedMultiplierY);
    					break;
    				}
    			}
    		}
    		
    		// Try up.
    		
    		if (mTilemap.getFlagA(col, row-1) == 50)
    		{
    			for (int i = row-2; i >= 0; i--)
    			{
    				if (mTilemap.getFlagA(col, i) != 50)
    				{
    					hitBrickRec(col, i, ballType, speedMultiplierX, speedMultiplierY);
    					break;
    				}
    			}
    		}

        	// Hit emitter brick.
        	
        	if (brick.hit(ballType) == true)
        	{
        		// Remove emitter brick.
        		
        		mBricks[col][row] = null;
        		// A destroyed emitter keeps a non-negative cel (7 * 16 + 4 = 116), so the tilemap
        		// still blocks the ball there. regularBrickAt and hardBrickBelow list 116
        		// alongside the live emitter cels. Since mBricks no longer holds it, it cannot be
        		// hit or repaired again and is taken out of mBricksLeft only once.
        		mTilemap.setCel(col, row, 7 * 16 + 4);
        		
        		// Add smoke to brick if it had smoke defined.
        		
        		if (brick.mSmokeImage != null)
        			addBackgroundAnim(new Animation(brick.mSmokeImage, col * mTilemap.getCelWidth(), row * mTilemap.getCelHeight(), 6));
        		
        		// Decrement bricks left.
        		
        		decBricksLeft();
        		
        		mBrickHitType = BrickHitType.EMITTER_DESTROYED;
        	}

        	// Only show crack on brick.
        	
        	else
        	{
        		mTilemap.setCel(col, row, brick.getCel());
        		mBrickHitType = BrickHitType.EMITTER_CRACK;
        	}
    	}

    	// Not an emitter.
    	
    	else
    	{
			// Hit brick.
			
			if (brick.hit(ballType) == true)
			{
	        	// Show score.
	        	
	        	if (brick.mScore > 0)
	        	{
	        		addFlyingText(col * 16 + brick.mCenterX, row * 16 + brick.mCenterY, brick.mScore);
	        		mScore += brick.mScore;
	        	}
	        	
	        	// Drop bonus if it has one.
	        	
	        	if (brick.mBonus != BonusType.NONE)
	        		addBonus(new FallingBonus(brick.mBonus, col * 16 + brick.mCenterX, row * 16 + brick.mCenterY, speedMultiplierX, speedMultiplierY));
	        	
        		// Remove brick.
        		
        		mTilemap.clearCel(col, row);
        		mBricks[col][row] = null;
        		
        		// Add smoke to brick if it had smoke defined.
        		
        		if (brick.mSmokeImage != null)
        			addBackgroundAnim(new Animation(brick.mSmokeImage, col * mTilemap.getCelWidth(), row * mTilemap.getCelHeight(), 6));
        		
        		// Decrement bricks left.
        		
        		decBricksLeft();
        		
        		// Set background tile below it to non-glowing.
        		
        		int cel = mBackgroundTilemap.getCel(col, row+1);
        		// With the brick gone, the tile below loses its +16 and is redrawn into the cached
        		// background.
        		if (cel >= 16)
        		{
        			mBackgroundTilemap.setCel(col, row+1, cel - 16);
        			mBackgroundTilemap.drawCel(mBackgroundGraphics, col, row+1);
        		}
        		
        		// Check for brick above it to set glowing dirt.
        		
        		if (row > 0)
        		{
        			// If a brick sits directly above, the tile just uncovered gains +16.
        			if (mTilemap.getCel(col, row-1) >= 0 && mTilemap.getCel(col, row-1) % 16 != 15)
        			{
        				cel = mBackgroundTilemap.getCel(col, row);
        				if (cel < 16)
        				{
	        				mBackgroundTilemap.setCel(col, row, cel + 16);
	        				mBackgroundTilemap.drawCel(mBackgroundGraphics, col, row);
        				}
        			}
        		}
        		
        		mBrickHitType = BrickHitType.REGULAR_DESTROYED;
			}
			
			// Only show crack on brick.
			
			else
			{
				mTilemap.setCel(col, row, brick.getCel());
				mBrickHitType = BrickHitType.REGULAR_CRACK;
			}
    	}
    }
    
    private void decBricksLeft()
    {
    	// Decrement bricks left.
    	
		mBricksLeft--;
		
		// Update percent of bricks removed.
		
		mBricksPercentRemoved = (double) (mBricksFromStart - mBricksLeft) / mBricksFromStart;
    }
    
    /**
     * Coin and jewel totals count a bonus when it enters play, so a brick-held one counts only
     * once dropped. dropAllBonuses replaces entries without coming here, so nothing is counted
     * twice. The count happens before the slot search, so a bonus with no free slot still counts.
     */
    void addBonus(Bonus bonus)
    {
    	switch (bonus.mType)
    	{
    		case COIN:
    			mCoinsTotal++;
    			break;
    		case RED_JEWEL:
    		case GREEN_JEWEL:
    		case BLUE_JEWEL:
    			mJewelsTotal++;
    			break;
    		default: break;
    	}
    	
    	// Find null element to put bonus in. Give up if there's none.
    	
    	int i = 0;
    	while (i < mBonuses.length && mBonuses[i] != null)
    		i++;
    	
    	if (i >= mBonuses.length)
    		return;
    	
    	mBonuses[i] = bonus;
    	
    	// Tutorial for bonus.
    	
		if (bonus instanceof FallingBonus)
		{
    		// The bonus tutorial shows once, on the first falling bonus; the bad-bonus tutorial
    		// can only come with a later red item.
    		if (mDidSeeBonusTutorial == false)
    		{
    			mDidSeeBonusTutorial = true;
    			String[] text = new String[] { "You can pick up", "falling items with", "your paddle!" };
    			setDialog(new TutorialDialog(text));
    			saveBoolean("tut_bonus", true);
    			pause();
    		}
    		
    		// Tutorial for bad bonus.
    		
    		else if (mDidSeeBadBonusTutorial == false && (bonus.mType == BonusType.FASTER_BALLS || bonus.mType == BonusType.SHORTER_PADDLE))
    		{
    			mDidSeeBadBonusTutorial = true;
    			String[] text = new String[] { "Red items have", "negative effects", "but give you extra", "points!" };
    			setDialog(new TutorialDialog(text));
    			saveBoolean("tut_bad_bonus", true);
    			pause();
    		}
		}
    }
    
    /**
     * The marks are cleared first so each linked brick is repaired at most once per call.
     */
    void repairBrick(int col, int row)
    {
    	// Clear brick check states.
    	
    	clearBrickCheck();
    	
    	// Repair brick recursively.
    	
    	repairBrickRec(col, row);
    }

    private void repairBrickRec(int col, int row)
    {
    	if (col < 0 || col >= mTilemap.getCols() || row < 0 || row >= mTilemap.getRows())
    		return;
    	
    	Brick brick = mBricks[col][row];
    	if (brick == null || brick.mChecked)
    		return;
    	
    	brick.mChecked = true;
    	
    	// Emitters follow their flag A 50 links; other bricks follow only their connected halves.
    	if (brick.mCel % 16 == 4)
    	{
    		// Repair all connected bricks.
    		
    		// Try right.
    		
    		if (mTilemap.getFlagA(col+1, row) == 50)
    		{
    			for (int i = col+2; i < mTilemap.getCols(); i++)
    			{
    				if (mTilemap.getFlagA(i, row) != 50)
    				{
    					repairBrickRec(i, row);
    					break;
    				}
    			}
    		}
    		
    		// Try left.
    		
    		if (mTilemap.getFlagA(col-1, row) == 50)
    		{
    			for (int i = col-2; i >= 0; i--)
    			{
    				if (mTilemap.getFlagA(i, row) != 50)
    				{
    					repairBrickRec(i, row);
    					break;
    				}
    			}
    		}
    		
    		// Try down.
    		
    		if (mTilemap.getFlagA(col, row+1) == 50)
    		{
    			for (int i = row+2; i < mTilemap.getRows(); i++)
    			{
    				if (mTilemap.getFlagA(col, i) != 50)
    				{
    					repairBrickRec(col, i);
    					break;
    				}
    			}
    		}
    		
    		// Try up.
    		
    		if (mTilemap.getFlagA(col, row-1) == 50)
    		{
    			for (int i = row-2; i >= 0; i--)
    			{
    				if (mTilemap.getFlagA(col, i) != 50)
    				{
    					repairBrickRec(col, i);
    					break;
    				}
    			}
    		}
    	}
    	else
    	{
	    	// Repair connected bricks.
	    	
	    	if (brick.mConnectedUp)
	    		repairBrickRec(col, row-1);
	    	
	    	if (brick.mConnectedDown)
	    		repairBrickRec(col, row+1);
	    	
	    	if (brick.mConnectedLeft)
	    		repairBrickRec(col-1, row);
	    	
	    	if (brick.mConnectedRight)
	    		repairBrickRec(col+1, row);
    	}
    	
    	// Repair brick.
    	
    	brick.repair();
    }
    
	/**
	 * pause() zeroes mSpeed for 50 updates; afterwards it climbs back by 0.01 per update and
	 * reaches 1 after 100 more. Everything scaled by frame speed slows with it, while the tutorial
	 * and blink timers do not.
	 */
	@Override
	public void update()
	{
		// Don't update anything if the game should be frozen.
		
		if (mFrozen == true)
			return;
		
		// Update timers.
		
		if (mNoBonusSoundTimer > 0)
			mNoBonusSoundTimer--;
		
		// Update pause timer.
		
		if (mPauseTimer > 0)
			mPauseTimer--;
		else
			mSpeed = Math.min(mSpeed + 0.01, 1);
		
		// Update tutorial timer and tutorial blink timer.
		
		mTutorialTimer = Math.max(mTutorialTimer-1, 0);
		// Cycles 0..99; draw() shows the tutorial image only in the upper half, so it blinks 50
		// updates on and 50 off.
		mTutorialBlinkTimer = (mTutorialBlinkTimer + 1) % 100;
		
		// Show the pending tutorial.
		
		if (mTutorial != null && mTutorialTimer == 0)
		{
			switch (mTutorial)
			{
				case INTRO_TUTORIAL:
				{
					String[] text = new String[] { "Use your paddle", "and ball to", "destroy every", "enemy and brick!" };
					setDialog(new TutorialDialog(text));
					mTutorial = Tutorial.PADDLE_TUTORIAL;
					mTutorialTimer = 50;
				}
					break;
				
				case PADDLE_TUTORIAL:
				{
					String[] text = new String[] { "Move the paddle by", "touching the lower", "area of the", "screen!" };
					setDialog(new TutorialDialog(text));
					mPaddleTutorialActive = true;
					mPaddleTutorialMovement = 0;
					mTutorialBlinkTimer = 0;
					mTutorialImage = getImage("tut_paddle.png");
					mTutorial = null;
				}
					break;
				
				case LAUNCH_TUTORIAL:
				{
					String[] text = new String[] { "Launch the ball by", "tapping at the", "spot where you", "want it to go!" };
					setDialog(new TutorialDialog(text));
					mTutorialBlinkTimer = 0;
					mTutorialImage = getImage("tut_launch.png");
					mTutorial = null;
					// tut_intro is saved only here, after the launch tutorial, so leaving during
					// the intro sequence replays it.
					saveBoolean("tut_intro", true);
				}
					break;
				
				case COINS_TUTORIAL:
				{
					String[] text = new String[] { "Collect 25 coins", "to earn an extra", "life!" };
					setDialog(new TutorialDialog(text));
					mTutorial = null;
					saveBoolean("tut_coins", true);
				}
					break;
				
				case ORTHO_TUTORIAL:
				{
					String[] text = new String[] { "When you hit a", "Skull, the ball's", "speed is increased", "for a short while." };
					Image image = getImage("tut_ortho.png");
					image.setCols(8);
					setDialog(new TutorialDialog(text, "Skulls", image, 16));
					mTutorial = null;
					saveBoolean("tut_ortho", true);
				}
					break;
				
				case HANGER_TUTORIAL:
				{
					String[] text = new String[] { "When you hit a", "spinner, the ball", "is propelled", "downwards." };
					Image image = getImage("tut_hanger.png");
					image.setCols(5);
					setDialog(new TutorialDialog(text, "Spinners", image, 16));
					mTutorial = null;
					saveBoolean("tut_hanger", true);
				}
					break;
				
				case FIXER_TUTORIAL:
				{
					String[] text = new String[] { "A fixer can repair", "damaged bricks.", "When hit, it drops", "bad items." };
					Image image = getImage("tut_fixer.png");
					image.setCols(6);
					setDialog(new TutorialDialog(text, "Fixers", image, 16));
					mTutorial = null;
					saveBoolean("tut_fixer", true);
				}
					break;
				
				case LIGHTNING_TUTORIAL:
				{
					String[] text = new String[] { "Lightning makes", "your ball weak.", "Hit the emitters", "to destroy it!" };
					Image image = getImage("tut_lightning.png");
					image.setRows(4);
					setDialog(new TutorialDialog(text, "Lightnings", image, 8));
					mTutorial = null;
					saveBoolean("tut_lightning", true);
				}
					break;
				
				case ROLLER_TUTORIAL:
				{
					String[] text = new String[] { "Hitting a Climber", "will temporarily", "increase the", "ball's speed." };
					Image image = getImage("tut_roller.png");
					image.setCols(8);
					setDialog(new TutorialDialog(text, "Climbers", image, 8));
					mTutorial = null;
					saveBoolean("tut_roller", true);
				}
					break;
				
				case SPITTER_TUTORIAL:
				{
					String[] text = new String[] { "A Spitter's fire", "gob will weaken", "and speed up your", "ball." };
					Image image = getImage("tut_spitter.png");
					image.setCols(6);
					image.setRows(2);
					setDialog(new TutorialDialog(text, "Spitters", image, 16));
					mTutorial = null;
					saveBoolean("tut_spitter", true);
				}
					break;
				
				case UNBREAKABLE_TUTORIAL:
				{
					String[] text = new String[] { "Some bricks can't", "be destroyed." };
					setDialog(new TutorialDialog(text));
					mTutorial = null;
					saveBoolean("tut_unbreakable", true);
				}
					break;
					
				default:
					mTutorial = null;
			}
		}
		
		// Update other objects.
		
		boolean shouldUpdateCloud = false;
		// Records whether anything still moves; LEVEL_COMPLETED and GAME_OVER wait for it to be
		// false. Enemies and balls are not included.
		shouldUpdateCloud = shouldUpdateCloud | updateBonuses();
		shouldUpdateCloud = shouldUpdateCloud | updateBullets();
		updateEnemies();
		shouldUpdateCloud = shouldUpdateCloud | updateFlyingTexts();
		shouldUpdateCloud = shouldUpdateCloud | updateAnims();
		
		// Update paddle.
		
		updatePaddle();
		
		// Update balls and check end of level.
		
		switch (mState)
		{
			case PLAYING:
			{
				// Check end of level.
				
				if (mBricksLeft == 0 && mEnemiesLeft == 0)
				{
					mState = LEVEL_COMPLETED;
					popAllBalls();
					// Circling and fixed bonuses are turned into falling ones so they can still be
					// caught before the level completed message.
					dropAllBonuses();
					
					// Difficulty adjustment.
					
					mDifficultyAdjustment = Math.min(mDifficultyAdjustment + 2, 10);
					saveInteger("diff", mDifficultyAdjustment);
				}
				else
				{
					// When at least 80% of the bricks are gone and fewer than three
					// enemies are left, drop a helping item now and then.
					
					if (mBricksPercentRemoved >= 0.8 && mEnemiesLeft < 3)
					{
						// The first drop can come after 1000 updates (set in the constructor) and
						// later waits are 900..1099. The timer only runs while at least 80% of the
						// bricks are gone and fewer than three enemies remain.
						if (--mHelpingItemTimer <= 0)
						{
							// There's already more than one ball, a ball on the paddle, or
							// a multi ball or cannons item around, don't drop another one.
							
							int numBalls = 0;
							for (Ball ball : mBalls)
							{
								if (ball != null)
								{
									if (ball.onPaddle() == true)
									{
										// 10 exceeds the limit of 1 below and ends the count, so a
										// ball waiting on the paddle blocks a helping item just as
										// several balls do.
										numBalls = 10;
										break;
									}
									
									numBalls++;
								}
							}

							int numBonuses = 0;
							for (Bonus bonus : mBonuses)
							{
								if (bonus != null && (bonus.mType == BonusType.CANNONS || bonus.mType == BonusType.MULTI_BALLS))
									numBonuses++;
							}
							
							if (numBalls > 1 || numBonuses > 0)
							{
								// Math.random() * 200 truncates to 0..199, so the wait is
								// 900..1099 updates.
								mHelpingItemTimer = (int) (Math.random() * 200) + 900;
							}
							else
							{
								// Count regular bricks in the upper rows with a hard brick
								// below them. If there are any, don't drop cannons.
		
								int numAtRisk = 0;
								for (int row = 0; row < 13; row++)
								{
									for (int col = 0; col < mTilemap.getCols(); col++)
									{
										if (regularBrickAt(col, row) == true)
										{
											if (hardBrickBelow(col, row) == true)
												numAtRisk++;
										}
									}
								}
								
								// x lies in [8, width − 8); with 11 columns of 16 pixels that is
								// 8..168.
								double x = Math.random()*(mTilemap.getWidth()-16) + 8;
								// MULTI_BALLS drops whenever the level is below 6 or a regular
								// brick in rows 0–12 has a hard cell anywhere below it. Otherwise
								// a drop happens only when the paddle has no cannon shots, with a
								// 25% chance of cannons. If shots remain, nothing drops but the
								// timer still resets.
								if (numAtRisk > 0 || mLevel < 6)
								{
									// Level doesn't allow for cannons.
									
									addBonus(new FallingBonus(BonusType.MULTI_BALLS, x, -16, 0, 0));
								}
								else if (mCannonShots == 0)
								{
									// Level allows for cannons and the paddle has no cannon shots left.
									
									if (Math.random() >= 0.75)
										addBonus(new FallingBonus(BonusType.CANNONS, x, -16, 0, 0));
									else
										addBonus(new FallingBonus(BonusType.MULTI_BALLS, x, -16, 0, 0));
								}

								// Reset helping item timer.
								
								mHelpingItemTimer = (int) (Math.random() * 200) + 900;
							}
						}
					}
					
					// If no balls were updated, remove one life or end level.
					
					if (updateBalls() == false)
					{
						// Still have lives, add another ball on the paddle.
						
						if (mLives > 0)
						{
							// On level 1, the first lost ball before the bounce tutorial has been
							// seen costs no life.
							if (mLevel == 1 && mDidSeeBounceTutorial == false)
							{
								String[] text = new String[] { "Capture the ball", "with your paddle", "or, next time, you", "will lose a life!" };
								setDialog(new TutorialDialog(text));
								mTutorial = null;
								saveBoolean("tut_bounce", true);
								mDidSeeBounceTutorial = true;
								pause();
							}
							else
							{
								// The decrement is saved at once, so a lost life persists if the
								// game is left.
								saveInteger("lives", --mLives);
							}
							
							// setOnPaddle positions this ball, so the constructor's zero location
							// never shows.
							Ball ball = new Ball(BallType.NORMAL);
							ball.setSpeed(NORMAL_BALL_SPEED);
							ball.setOnPaddle(true);
							addBall(ball);
							playSound(mLifeLostSound);
							
							// Difficulty adjustment.
							
							mDifficultyAdjustment = Math.max(mDifficultyAdjustment - 1, -10);
							// A lost life lowers the adjustment by 1 and a game over by 2, down to
							// −10; finishing a level raises it by 2, up to 10.
							saveInteger("diff", mDifficultyAdjustment);
						}
						
						// There are no more lives, end level.
						
						else
						{
							mState = GAME_OVER;
							// The paddle sinks toward 32 pixels below the screen at 1.5% of the
							// gap per update. The game over message waits until it is past 16
							// pixels below and nothing else moves.
							mPaddleWantedY = getHeight() + 32;
							playSoundAtX(mGameOverSound, (int) mPaddleX);
							
							// Difficulty adjustment.
							
							mDifficultyAdjustment = Math.max(mDifficultyAdjustment - 2, -10);
							saveInteger("diff", mDifficultyAdjustment);
						}
					}
				}
			}
				break;

			// Waits until no bonus is falling and no bullet, flying text or animation remains;
			// enemies are not part of this check.
			case LEVEL_COMPLETED:
				
				// Show level completed message when everything has been dropped and updated.
				
				if (shouldUpdateCloud == false)
					setDialog(new BlockTransition(LEVEL_COMPLETED_MESSAGE, false));
				
				break;
				
			case GAME_OVER:
			
				// Show game over message when the paddle is gone and nothing is moving.
				
				if (mPaddleY > getHeight() + 16 && shouldUpdateCloud == false)
					setDialog(new BlockTransition(GAME_OVER_MESSAGE, false));
				
				// Add explosions.
				
				else
				{
					// One large and one delayed small explosion every 12 updates, only while the
					// paddle top is above height − 9.
					if (mGameOverExplosionTimer == 0 && mPaddleY < getHeight() - 9)
					{
						addOverlayAnim(new Animation(mExplosionImage, (int) (mPaddleX - mPaddleWidth * 0.5 + Math.random() * mPaddleWidth), (int) (mPaddleY + Math.random() * 9), 8, true));
						
						Animation anim = new Animation(mExplosionSmallImage, (int) (mPaddleX - mPaddleWidth * 0.5 + Math.random() * mPaddleWidth), (int) (mPaddleY + Math.random() * 9), 8, true);
						anim.setPause(6);
						addOverlayAnim(anim);
					}
					
					mGameOverExplosionTimer = (mGameOverExplosionTimer+1) % 12;
				}
				
				break;
		}
	}
	
	// Bonuses update.
	
	private boolean updateBonuses()
	{
		boolean shouldUpdateCloud = false;
		
		for (int i = 0; i < mBonuses.length; i++)
		{
			// For each bonus...
			
			Bonus bonus = mBonuses[i];
			// Only falling bonuses count as movement for the end-of-level wait.
			if (bonus != null)
			{
				// Check if it's falling.
				
				shouldUpdateCloud = shouldUpdateCloud | (bonus instanceof FallingBonus);
				
				// If it caught the paddle, get rid of it and apply bonus effect.
				
				if (bonus.update(mSpeed) == true)
				{
					// The catch zone is the paddle width by 12 pixels down from the paddle top.
					// Every bonus that update() keeps is tested, not only falling ones.
					if (bonus.mBounds.intersects(mPaddleX - 0.5 * mPaddleWidth, mPaddleY, mPaddleWidth, 12))
					{
						bonusCollected(bonus);
						mBonuses[i] = null;
					}
				}
				
				// Otherwise, get rid of it.
				
				else
					mBonuses[i] = null;
			}
		}
		
		return shouldUpdateCloud;
	}
	
	/**
	 * Any live bullet counts as movement, including one removed on this update.
	 */
	private boolean updateBullets()
	{
		// updateBullets() updates all the bullets.
		
		boolean shouldUpdateCloud = false;
		
		for (int i = 0; i < mBullets.length; i++)
		{
			// For each non-null bullet, update.
			
			if (mBullets[i] != null)
			{
				if (mBullets[i].update() == false)
					mBullets[i] = null;
				
				shouldUpdateCloud = true;
			}
		}
		
		return shouldUpdateCloud;
	}
	
	private void bonusCollected(Bonus bonus)
	{
		// bonusCollected(Bonus bonus) applies the effect of a bonus collected.

		addOverlayAnim(new Animation(mBlingImage, (int) Math.round(bonus.mBounds.centerX()), (int) Math.round(bonus.mBounds.centerY()), 8, true));
		
		switch(bonus.mType)
		{
			case RED_JEWEL:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 250);
				mScore += 250;
				mJewelsPicked++;

				// Don't play the sound right after an extra life.
				
				if (mNoBonusSoundTimer == 0)
					playSoundAtX(mJewelSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case GREEN_JEWEL:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 250);
				mScore += 250;
				mJewelsPicked++;
				
				// Don't play the sound right after an extra life.
				
				if (mNoBonusSoundTimer == 0)
					playSoundAtX(mJewelSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case BLUE_JEWEL:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 250);
				mScore += 250;
				mJewelsPicked++;
				
				// Don't play the sound right after an extra life.
				
				if (mNoBonusSoundTimer == 0)
					playSoundAtX(mJewelSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case LONGER_PADDLE:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 100);
				mScore += 100;
				// setPaddleSize ignores sizes outside 1..6, so growing at 6 or shrinking at 1
				// changes nothing but still scores.
				setPaddleSize(mPaddleSize + 1);
				playSoundAtX(mPaddleGrowSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case SHORTER_PADDLE:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 250);
				mScore += 250;
				setPaddleSize(mPaddleSize - 1);
				playSoundAtX(mPaddleShrinkSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case FASTER_BALLS:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 500);
				mScore += 500;
				for (Ball ball : mBalls)
				{
					if (ball != null)
						ball.changeSpeed(0.25);
				}
				playSoundAtX(mSpeedUpSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case SLOWER_BALLS:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 100);
				mScore += 100;
				for (Ball ball : mBalls)
				{
					if (ball != null)
						ball.changeSpeed(-0.25);
				}
				playSoundAtX(mSpeedDownSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case LARGE_BALLS:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 100);
				mScore += 100;
				for (Ball ball : mBalls)
				{
					if (ball != null)
						ball.changeType(BallType.LARGE);
				}
				playSoundAtX(mStrongBallsSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case MULTI_BALLS:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 100);
				mScore += 100;

				// Balls added during this loop land in mBalls and are reached later in the same
				// loop; isNew keeps them from splitting again. Each free-flying ball gets two
				// copies at ±π/8 (22.5°), and balls on the paddle are skipped. addBall discards
				// copies once all 9 slots are full.
				for (Ball b0 : mBalls)
				{
					if (b0 != null && b0.isNew() == false && b0.onPaddle() == false)
					{
						double a0 = b0.getAngle();
						
						Ball b1 = new Ball(b0);
						double a1 = a0 - Math.PI * 0.125;
						b1.setDirection(Math.cos(a1), Math.sin(a1));
						addBall(b1);
					
						Ball b2 = new Ball(b0);
						double a2 = a0 + Math.PI * 0.125;
						b2.setDirection(Math.cos(a2), Math.sin(a2));
						addBall(b2);
					}
				}
				
				playSoundAtX(mMultiballSound, (int) bonus.mBounds.centerX());
			}
				break;
				
			case CANNONS:
			{
				addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), 100);
				mScore += 100;
				// Each pickup adds 10 shots; one tap spends one shot and fires two bullets.
				mCannonShots += 10;
				playSoundAtX(mCannonsSound, (int) bonus.mBounds.centerX());
				
    			// The cannons dialog opens only while playing, so an item collected after the
    			// level ends opens none.
    			if (mState == PLAYING && mDidSeeCannonsTutorial == false)
    			{
					mDidSeeCannonsTutorial = true;
	    			String[] text = new String[] { "Tap to fire the", "cannons you just", "picked up!" };
	    			setDialog(new TutorialDialog(text));
	    			saveBoolean("tut_cannons", true);
	    			pause();
    			}
			}
				break;
				
			case COIN:
			{
				mCoins++;
				mCoinsPicked++;
				
				// Every 25 coins become one life and the counter keeps the remainder. Coins are
				// saved only at level end.
				if (mCoins >= 25)
				{
					mCoins -= 25;
					saveInteger("lives", ++mLives);
					addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), "1UP");
					playSound(mExtraLifeSound);
					// Jewel and coin pickup sounds stay muted for 150 updates so they do not cover
					// the extra-life sound.
					mNoBonusSoundTimer = 150;
					
					if (mDidSeeExtraLifeTutorial == false)
					{
						mDidSeeExtraLifeTutorial = true;
						String[] text = new String[] { "You earned an", "extra life from", "collecting 25", "coins!" };
						setDialog(new TutorialDialog(text));
						saveBoolean("tut_extra_life", true);
						pause();
					}
				}
				else
				{
					addFlyingText(bonus.mBounds.centerX(), bonus.mBounds.centerY(), "+1");
					
					// Don't play the sound right after an extra life.
					
					if (mNoBonusSoundTimer == 0)
						playSoundAtX(mCoinSound, (int) bonus.mBounds.centerX());
				}
			}
				break;
				
			default: break;
		}
	}
	
	// Enemies update.
	
	private void updateEnemies()
	{
		for (int i = 0; i < mEnemies.length; i++)
		{
			if (mEnemies[i] != null)
			{
				Enemy enemy = mEnemies[i];
				
				// Check if enemy died.
				
				if (enemy.update(mSpeed) == true)
				{
					// Check if enemy collided with paddle.
					
					if (enemy.mBounds.intersects(mPaddleX - 0.5 * mPaddleWidth, mPaddleY, mPaddleWidth, 12))
						enemy.paddleHit(mPaddleY);
				}
				else
				{
					// Only enemies with a positive score count as picked and add score; others
					// vanish with at most a small explosion.
					if (mEnemies[i].getScore() > 0)
					{
						mEnemiesPicked++;
						mScore += mEnemies[i].getScore();
						addFlyingText(mEnemies[i].centerX(), mEnemies[i].centerY(), mEnemies[i].getScore());
						
						if (enemy.shouldExplode() == true)
						{
							double angle = Math.random()*Math.PI;
							
							// One large explosion at the center and two small ones 6 pixels out on
							// opposite sides at a random angle, delayed 25 and 50.
							addOverlayAnim(new Animation(mExplosionImage, (int) mEnemies[i].centerX(), (int) mEnemies[i].centerY(), 8, true));
							
							Animation anim = new Animation(mExplosionSmallImage, (int) (mEnemies[i].centerX() + Math.cos(angle)*6), (int) (mEnemies[i].centerY() + Math.sin(angle)*6), 8, true);
							anim.setPause(25);
							addOverlayAnim(anim);
							
							anim = new Animation(mExplosionSmallImage, (int) (mEnemies[i].centerX() + Math.cos(angle+Math.PI)*6), (int) (mEnemies[i].centerY() + Math.sin(angle+Math.PI)*6), 8, true);
							anim.setPause(50);
							addOverlayAnim(anim);
							
							playSoundAtX(mEnemyDestroyedSound, (int) mEnemies[i].centerX());
						}
					}
					else if (mEnemies[i].shouldExplode() == true)
					{
						addOverlayAnim(new Animation(mExplosionSmallImage, (int) mEnemies[i].centerX(), (int) mEnemies[i].centerY(), 8, true));
					}
					
					// The dead enemy is dropped from every ball's hit list, so no ball keeps it.
					for (Ball ball : mBalls)
					{
						if (ball != null)
							ball.mHitEnemies.remove(mEnemies[i]);
					}
					
					mEnemies[i] = null;
					
					// This balances the increment in addEnemy; the level ends only when this count
					// and mBricksLeft are both 0.
					mEnemiesLeft--;
				}
			}
		}
	}
	
	void addSmallExplosion(int x, int y)
	{
		// addSmallExplosion(int x, int y) adds a small explosion at the location given.
		
		addOverlayAnim(new Animation(mExplosionSmallImage, x, y, 8, true));
	}
	
	// Paddle update.

	private void updatePaddle()
	{
		if (mState == GAME_OVER)
			mPaddleY = 0.985 * mPaddleY + 0.015 * mPaddleWantedY;
		else
		{
			// Interpolate between wanted location and current location.
			
			mPaddleY = 0.9 * mPaddleY + 0.1 * mPaddleWantedY;
		}
		// Exponential easing: each update X closes mPaddleSpeed (4.5%) of the gap, so a target 100
		// pixels away moves the paddle 4.5 pixels on the first update. Y closes 10%, or 1.5%
		// during game over.
		mPaddleX = (1 - mPaddleSpeed) * mPaddleX + mPaddleSpeed * mPaddleWantedX;
	}

	/**
	 * The ball is discarded silently when all 9 slots are full.
	 */
	private void addBall(Ball ball)
	{
		// addBall(Ball ball) adds a ball to the ball list.
		
		for (int i = 0; i < mBalls.length; i++)
		{
			if (mBalls[i] == null)
			{
				mBalls[i] = ball;
				break;
			}
		}
	}
	
	private boolean updateBalls()
	{
		// updateBalls() updates all balls and returns false if none
		// of them are on the screen.
		
		boolean shouldUpdateCloud = false;
		
		for (int i = 0; i < mBalls.length; i++)
		{
			if (mBalls[i] != null)
			{
				if (mBalls[i].update(mSpeed) == false)
					mBalls[i] = null;
				else
					shouldUpdateCloud = true;
			}
		}
		
		return shouldUpdateCloud;
	}
	
	private void popAllBalls()
	{
		// popAllBalls() pops all balls still on the screen for the end of
		// the level animation.
		
		int num = 0;
		for (int i = 0; i < mBalls.length; i++)
		{
			if (mBalls[i] != null)
			{
				// The nth ball popped shows 250 × n: 250, 500, 750.
				addFlyingText(mBalls[i].getCenterX(), mBalls[i].getCenterY(), 250 * (num+1));
				mScore += 250 * (num+1);
				mBalls[i] = null;
				num++;
			}
		}
	}
	
	private void dropAllBonuses()
	{
		// dropAllBonuses() turns all non-falling bonuses into falling ones.
		
		for (int i = 0; i < mBonuses.length; i++)
		{
			if (mBonuses[i] != null && !(mBonuses[i] instanceof FallingBonus))
				mBonuses[i] = new FallingBonus(mBonuses[i].mType, mBonuses[i].mBounds.centerX(), mBonuses[i].mBounds.centerY(), 0, 0);
		}
	}
	
	// FlyingText and Anim updates.
	
	private boolean updateFlyingTexts()
	{
		// updateFlyingTexts() updates all the flying texts and removes them
		// as they disappear.
		
		boolean shouldUpdateCloud = false;
		
		for (int i = 0; i < mFlyingTexts.length; i++)
		{
			// For each non-null flying text, update.
			
			if (mFlyingTexts[i] != null)
			{
				if (mFlyingTexts[i].update() == false)
					mFlyingTexts[i] = null;
				
				shouldUpdateCloud = true;
			}
		}
		
		return shouldUpdateCloud;
	}
	
	private boolean updateAnims()
	{
		boolean shouldUpdateOverlayCloud = false;
		for (int i = 0; i < mOverlayAnims.length; i++)
		{
			if (mOverlayAnims[i] != null)
			{
				if (mOverlayAnims[i].update() == false)
					mOverlayAnims[i] = null;
				
				shouldUpdateOverlayCloud = true;
			}
		}
		
		boolean shouldUpdateBackgroundCloud = false;
		for (int i = 0; i < mBackgroundAnims.length; i++)
		{
			if (mBackgroundAnims[i] != null)
			{
				if (mBackgroundAnims[i].update() == false)
					mBackgroundAnims[i] = null;
				
				shouldUpdateBackgroundCloud = true;
			}
		}
		
		return shouldUpdateOverlayCloud | shouldUpdateBackgroundCloud;
	}
	
	// FlyingText and Anim additions.
	
	private void addFlyingText(double x, double y, String text)
	{
		// addFlyingText(double x, double y, String text) adds a new flying text
		// with the text specified.
		
		mFlyingTexts[mFlyingTextCounter] = new FlyingText(mSpriteFont, x, y, text);
		// A ring buffer of 16 entries; the 17th text overwrites the oldest even if it is still
		// flying.
		mFlyingTextCounter = (mFlyingTextCounter + 1) % mFlyingTexts.length;
	}
	
	private void addFlyingText(double x, double y, int score)
	{
		// addFlyingText(double x, double y, int score) adds a new flying text
		// with the score amount specified.
		
		mFlyingTexts[mFlyingTextCounter] = new FlyingText(mSpriteFont, x, y, score);
		mFlyingTextCounter = (mFlyingTextCounter + 1) % mFlyingTexts.length;
	}
	
	/**
	 * A ring of 16 like the flying texts; a new animation may replace one still playing.
	 */
	private void addOverlayAnim(Animation anim)
	{
		mOverlayAnims[mOverlayAnimCounter] = anim;
		mOverlayAnimCounter = (mOverlayAnimCounter + 1) % mOverlayAnims.length;
	}
	
	private void addBackgroundAnim(Animation anim)
	{
		mBackgroundAnims[mBackgroundAnimCounter] = anim;
		mBackgroundAnimCounter = (mBackgroundAnimCounter + 1) % mBackgroundAnims.length;
	}
	
	// Drawing.
	
	@Override
	public void draw(Graphics g)
	{
		// Draw background.
		
		g.drawGraphics(mBackgroundGraphics, 0, 0);
		
		// Draw shadows.
		
		drawShadows(g);
		
		// Draw tilemap.
		
		mTilemap.draw(g);

		// Draw animations under other sprites.
		
		drawBackgroundAnims(g);
		
		// Draw sprites.
		
		drawSprites(g);
		
		// Draw animations over other sprites.
		
		drawOverlayAnims(g);
		
		// Draw flying texts.
		
		drawFlyingTexts(g);
		
		// Draw score, lives and coins.
		
		g.drawImage(mHeartIconImage, 0, 0);
		g.write(mSpriteFont, "*", 16, 4, -1);
		g.write(mSpriteFont, mLives, 24, 4, -1);
		
		int coinsX;
		// A two-digit coin count starts 8 pixels further left.
		if (mCoins > 9)
			coinsX = getWidth() - 40 - 2;
		else
			coinsX = getWidth() - 32 - 2;
		g.drawImage(mCoinIconImage, coinsX, 0);
		g.write(mSpriteFont, "*", coinsX + 16, 4, -1);
		g.write(mSpriteFont, mCoins, coinsX + 24, 4, -1);
		g.write(mFont, mScore, getWidth()/2, getHeight() - 16, 6, 0);
		
		// Draw tutorial image if there is one.
		
		if (mTutorialImage != null && mTutorialBlinkTimer >= 50)
			g.drawImage(mTutorialImage, (getWidth() - mTutorialImage.getWidth()) / 2, ((int) mPaddleY / 8)*8 - 40);
		
		super.draw(g);
	}
	
	private void drawSprites(Graphics g)
	{
		// Draw bonuses.
		
		drawBonuses(g);
		
		// Draw enemies.
		
		drawEnemies(g);
		
		// Draw bullets.
		
		drawBullets(g);
		
		// Draw balls.
		
		drawBalls(g);
		
		// Draw paddle.
		
		int x = (int) Math.round(mPaddleX - 0.5 * mPaddleWidth);
		int y = (int) mPaddleY;
		
		g.drawImage(mPaddleImage, x, y);
		
		if (mCannonShots > 0)
		{
			g.drawImage(mCannonLeftImage, x + 4, y - 6);
			g.drawImage(mCannonRightImage, x + mPaddleImage.getWidth() - 11, y - 6);
		}
	}
	
	private void drawBonuses(Graphics g)
	{
		// drawBonuses(Graphics g) draws all the bonuses.
		
		for (Bonus bonus : mBonuses)
		{
			if (bonus != null)
				bonus.draw(g);
		}
	}
	
	private void drawBullets(Graphics g)
	{
		// drawBullets(Graphics g) draws all the bullets.
		
		for (int i = 0; i < mBullets.length; i++)
		{
			if (mBullets[i] != null)
				mBullets[i].draw(g);
		}
	}
	
	private void drawEnemies(Graphics g)
	{
		// drawEnemies(Graphics g) draws all the enemies.
		
		for (Enemy enemy : mEnemies)
		{
			if (enemy != null)
				enemy.draw(g);
		}
	}
	
	private void drawBalls(Graphics g)
	{
		// drawBalls(Graphics g) draws all the balls.
		
		for (Ball ball : mBalls)
		{
			if (ball != null)
				ball.draw(g);
		}
	}
	
	private void drawFlyingTexts(Graphics g)
	{
		// drawFlyingTexts(Graphics g) draws all the flying texts.
		
		for (FlyingText flyingText : mFlyingTexts)
		{
			if (flyingText != null)
				flyingText.draw(g);
		}
	}
	
	private void drawOverlayAnims(Graphics g)
	{
		// drawOverlayAnims(Graphics g) draws all the overlay animations.
		
		for (Animation anim : mOverlayAnims)
		{
			if (anim != null)
				anim.draw(g);
		}
	}
	
	private void drawBackgroundAnims(Graphics g)
	{
		// drawBackgroundAnims(Graphics g) draws all the background animations.
		
		for (Animation anim : mBackgroundAnims)
		{
			if (anim != null)
				anim.draw(g);
		}
	}
	
	private void drawShadows(Graphics g)
	{
		// drawShadows(Graphics g) draws all the shadows.
		
		drawEnemyShadows(g);
		drawBonusShadows(g);
		drawBallShadows(g);
		
		int x = (int) Math.round(mPaddleX - 0.5 * mPaddleWidth);
		int y = (int) mPaddleY;
		g.drawImage(mPaddleShadowImage, x + 3, y + 6);
	}
	
	private void drawEnemyShadows(Graphics g)
	{
		// drawEnemyShadows(Graphics g) draws all enemy shadows.
		
		for (Enemy enemy : mEnemies)
		{
			if (enemy != null)
				enemy.drawShadow(g);
		}
	}
	
	private void drawBonusShadows(Graphics g)
	{
		// drawBonusShadows(Graphics g) draws all bonus shadows.
		
		for (Bonus bonus : mBonuses)
		{
			if (bonus != null)
				bonus.drawShadow(g);
		}
	}
	
	private void drawBallShadows(Graphics g)
	{
		// drawBallShadows(Graphics g) draws all ball shadows.
		
		for (Ball ball : mBalls)
		{
			if (ball != null)
				ball.drawShadow(g);
		}
	}
	
	// TouchBegan
	
	@Override
	public boolean touchBegan(int x, int y, int index)
	{
		// Don't intercept touches while a tutorial is active.
		
		if (mTutorialTimer > 0)
			return true;
		
		// Let the screen handle the touch first.
		
		if (super.touchBegan(x, y, index) == true)
			return true;
		
		// If there's no ball on the paddle, touching anywhere will move it.
		// Otherwise, only touching the lower area will move it.
		
		boolean hasBallOnPaddle = false;
		for (Ball ball : mBalls)
		{
			if (ball != null && ball.onPaddle() == true)
			{
				hasBallOnPaddle = true;
				break;
			}
		}
		
		// With a ball on the paddle, only touches no higher than 8 pixels above the paddle top
		// move the paddle, leaving taps higher up for aiming. With no ball on the paddle, any
		// touch moves it.
		if (hasBallOnPaddle == false || y >= ((int) mPaddleY) - 8)
		{
			mHasPaddleTouch = true;
			mPaddleWantedX = x;
		}
		
		// Shoot bullets if we are playing and have enough shots to spare.
		
		if (mState == PLAYING && Math.abs(x - mPaddleX) < 0.5 * mPaddleWidth)
		{
			// Firing needs the touch to be horizontally within the paddle; each shot spawns one
			// bullet at each cannon, 12 pixels above the paddle top.
			if (mCannonShots > 0)
			{
				mCannonShots--;
				addBullet(mPaddleX - (0.5 * mPaddleWidth - 8), mPaddleY - 12);
				addBullet(mPaddleX + (0.5 * mPaddleWidth - 9), mPaddleY - 12);
				playSoundAtX(mShootSound, (int) mPaddleX);
			}
		}
		
		return true;
	}
	
	/**
	 * The bullet is discarded silently when all 16 slots are in use.
	 */
	void addBullet(double x, double y)
	{
		// addBullet(double x, double y) adds a bullet to the bullet list.
		
		for (int i = 0; i < mBullets.length; i++)
		{
			if (mBullets[i] == null)
			{
				mBullets[i] = new Bullet(x, y);
				break;
			}
		}
	}

	/**
	 * All three touch handlers swallow touches while a tutorial countdown runs.
	 */
	@Override
	public boolean touchMoved(int x, int y, int index)
	{
		// Don't intercept touches while a tutorial is active.
		
		if (mTutorialTimer > 0)
			return true;
		
		// Let the screen handle the touch first.
		
		if (super.touchMoved(x, y, index) == true)
			return true;
		
		// Update paddle.
		
		if (mHasPaddleTouch == true)
		{
			mPaddleWantedX = x;
			// Adds the gap between the eased paddle and the finger on each move event, not the
			// finger's travel. A total of 100 ends the paddle tutorial on release.
			mPaddleTutorialMovement += Math.abs(mPaddleX - x);
		}
		
		return true;
	}
	
	@Override
	public boolean touchEnded(int x, int y, int index)
	{
		// Don't intercept touches while a tutorial is active.
		
		if (mTutorialTimer > 0)
			return true;
		
		// Let the screen handle the touch first.
		
		if (super.touchEnded(x, y, index) == true)
			return true;
		
		// Update paddle.
		
		if (mHasPaddleTouch == true)
		{
			mPaddleWantedX = x;
			mHasPaddleTouch = false;
			
			// Show tutorial to launch the ball when enough paddle movement has happened.
			
			if (mPaddleTutorialActive == true && mPaddleTutorialMovement >= 100)
			{
				// Queues the launch tutorial 50 updates later.
				mTutorialTimer = 50;
				mPaddleTutorialActive = false;
				mTutorialImage = null;
				mTutorial = Tutorial.LAUNCH_TUTORIAL;
			}
		}
		else if (mPaddleTutorialActive == false && y < mPaddleY - 16)
		{
			// Launch the ball on the paddle.
			
			for (Ball ball : mBalls)
			{
				// Launch happens only when the touch was not a paddle drag, ends at least 16
				// pixels above the paddle, and the paddle tutorial is over. Only the first ball on
				// the paddle is launched.
				if (ball != null && ball.onPaddle() == true)
				{
					mTutorialImage = null;
					// Aims from the ball center to the release point; setDirection normalizes the
					// vector.
					ball.setDirection(x - ball.getCenterX(), y - ball.getCenterY());
					ball.setOnPaddle(false);
					break;
				}
			}
		}
		
		return true;
	}
	
	// Pause methods.

	@Override
	public void backButtonPressed()
	{
		// Back button pressed, put up the in-game menu.
		
		setDialog(new IngameMenu());
		
		pause();
	}
	
	@Override
	public void dialogClosed(int result)
	{
		// Make sure paddle doesn't claim to still be moving.
		
		mPaddleWantedX = mPaddleX;
		
		// In-game dialog closed.
		
		if (result == QUIT_MESSAGE)
		{
			setDialog(new BlockTransition(FADE_OUT_QUIT_MESSAGE, false));
		}
		else if (result == FADE_OUT_QUIT_MESSAGE)
		{
			stopMusic();
			
			if (interstitialAdReady() == true)
				setDialog(new InterstitialAdWrapper(FADE_OUT_QUIT_MESSAGE));
			else
				setScreen(new MainMenuScreen(false));
		}
		
		// Level completed dialog.
		
		else if (result == LEVEL_COMPLETED_MESSAGE)
		{
			stopMusic();
			
			// Level and coins are saved before leaving; lives were already saved whenever they
			// changed.
			saveInteger("level", mLevel + 1);
			saveInteger("coins", mCoins);
			
			// Finishing a level also marks the bounce tutorial as seen, so the free life on level
			// 1 is not offered again.
			if (mDidSeeBounceTutorial == false)
				saveBoolean("tut_bounce", true);
			
			LevelCompletedScreen lcs;
			// The first argument is true only when completing level 40.
			lcs = new LevelCompletedScreen(mLevel == 40, mScore, mEnemiesPicked, mEnemiesTotal, mJewelsPicked, mJewelsTotal, mCoinsPicked, mCoinsTotal);
			setScreen(lcs);
		}
		
		// Game over dialog.
		
		else if (result == GAME_OVER_MESSAGE)
		{
			stopMusic();
			
			// Saved score, coins and lives go back to 0, 0 and 3; the level key is left as it is.
			saveInteger("score", 0);
			saveInteger("coins", 0);
			saveInteger("lives", 3);
			setScreen(new GameOverScreen(mScore));
		}
	}
	
	@Override
	public void buttonDepressed(int button)
	{
		
	}
	
	public void pause()
	{
		// Change speed to zero for 50 frames.
		
		mPauseTimer = 50;
		mSpeed = 0;
	}
	
	@Override
	public void unpaused()
	{
		
	}
	
	/**
	 * Opens the in-game menu but, unlike backButtonPressed, does not call pause().
	 */
	@Override
	public void paused()
	{
		setDialog(new IngameMenu());
	}
	
	////////////////////////////////////////
	// Private methods
	////////////////////////////////////////

	private void buildBackground(String filename)
	{
		// Load background tilemap.
		
		mBackgroundTilemap = new Tilemap(filename);
		
		// Shift the cels of the top row.
		
		for (int i = 0; i < mTilemap.getCols(); i++)
			mBackgroundTilemap.setCel(i, 0, mBackgroundTilemap.getCel(i, 0) + 16);
		
		// Shift the cels of the bottom rows.
		
		for (int i = getHeight() / 16 - 1; i < mBackgroundTilemap.getRows(); i++)
		{
			// Rows from height / 16 − 1 to the end get +32; on a 320-pixel screen that is row 19
			// on. When the height is a multiple of 16, row height / 16 − 2 (row 18 for 320) gets
			// +48.
			for (int j = 0; j < mTilemap.getCols(); j++)
			{
				mBackgroundTilemap.setCel(j, i, mBackgroundTilemap.getCel(j, i) + 32);
			}
		}
		if (getHeight() % 16 == 0)
		{
			int i = getHeight() / 16 - 2;
			for (int j = 0; j < mTilemap.getCols(); j++)
			{
				mBackgroundTilemap.setCel(j, i, mBackgroundTilemap.getCel(j, i) + 48);
			}
		}
		
		// Check for brick above to mark the tile below it.
		
		for (int i = 1; i < mTilemap.getRows() - 1; i++)
		{
			// Adds +16 to the tile below each brick in rows 1 to rows − 2. Row 0 already got +16
			// above. hitBrickRec keeps this in step as bricks disappear.
			for (int j = 0; j < mTilemap.getCols(); j++)
			{
				// Cels with % 16 == 15 add no glow, matching the check in hitBrickRec.
				if (mTilemap.getCel(j, i) >= 0 && mTilemap.getCel(j, i) % 16 != 15)
					mBackgroundTilemap.setCel(j, i + 1, mBackgroundTilemap.getCel(j, i + 1) + 16);
			}
		}
		
		// Draw tilemap to graphics.
		
		mBackgroundTilemap.draw(mBackgroundGraphics);
	}
	
	/**
	 * Each breakable brick adds one to mBricksFromStart. Cels 12–14 get no Brick and only set the
	 * tutorial flag. Any cel not listed stays an obstacle with no Brick, so hitting it plays the
	 * unbreakable sound.
	 */
	private void BuildBricks()
	{
		// Indexed [col][row], the reverse of the row-major loops; every access uses this order.
		mBricks = new Brick[mTilemap.getCols()][mTilemap.getRows()];
	
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				int cel = mTilemap.getCel(col, row);
				
				switch (cel)
				{
					// Filled
					
					case 0 :
					case 1 :
					case 2 : mBricks[col][row] = new Brick(col, row, cel, 3, mSmokeGrayImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(50);
							 mBricksFromStart++;
							 break;
							 
					case 5 :
					case 6 :
					case 48:
					case 49:
					case 50: mBricks[col][row] = new Brick(col, row, cel, 2, mSmokeGrayImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(25);
							 mBricksFromStart++;
							 break;
							 
					case 8 : mBricks[col][row] = new Brick(col, row, cel, 3, mSmokeGrayImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(50);
							 mBricksFromStart++;
							 break;
					
					case 53:
					case 54:
					case 96:
					case 97:
					case 98: mBricks[col][row] = new Brick(col, row, cel, 1, mSmokeGrayImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(10);
							 mBricksFromStart++;
							 break;
					
					// Brown
							 
					case 3 : mBricks[col][row] = new Brick(col, row, cel, 3, mSmokeBrownImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(50);
							 mBricksFromStart++;
							 break;
					
					case 7 :
					case 51: mBricks[col][row] = new Brick(col, row, cel, 2, mSmokeBrownImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(25);
							 mBricksFromStart++;
							 break;
							 
					case 99: mBricks[col][row] = new Brick(col, row, cel, 1, mSmokeBrownImage);
							 mBricks[col][row].setCenter(8, 8);
							 mBricks[col][row].setScore(10);
							 mBricksFromStart++;
							 break;
					
					// Wide
					
					case 9 : mBricks[col][row] = new Brick(col, row, cel, 2, mSmokeWideBrownImage);
							 mBricks[col][row].mConnectedRight = true; // Connection to the right.
							 mBricks[col][row].setCenter(16, 8);
							 mBricks[col][row].setScore(25);
							 mBricksFromStart++;
							 break;
							 
					// The right half of a wide brick counts as a brick of its own but has no
					// smoke, score or center. It is reached through the left half's link, so both
					// halves take every hit together.
					case 10: mBricks[col][row] = new Brick(col, row, cel, 2, null);
							 mBricks[col][row].mConnectedLeft = true; // Connection to the left.
							 mBricksFromStart++;
							 break;
					
					// High
					
					case 11: mBricks[col][row] = new Brick(col, row, cel, 2, mSmokeHighBrownImage);
							 mBricks[col][row].mConnectedDown = true; // Connection down.
							 mBricks[col][row].setCenter(8, 16);
							 mBricks[col][row].setScore(25);
							 mBricksFromStart++;
							 break;
							 
					// Like the right half of a wide brick: counted separately, with no smoke,
					// score or center, and always hit together with the upper half.
					case 27: mBricks[col][row] = new Brick(col, row, cel, 2, null);
							 mBricks[col][row].mConnectedUp = true; // Connection up.
							 mBricksFromStart++;
							 break;
							 
					// Emitter
					
					case 4 : mBricks[col][row] = new Brick(col, row, cel, 3, null);
							 mBricksFromStart++;
							 break;
							 
					// Unbreakable
					
					case 12:
					case 13:
					// Unbreakable cels create no Brick and are not counted.
					case 14: mHasUnbreakable = true;
							 break;
				}
			}
		}
	}
	
	private void BuildBonuses()
	{
		// BuildBonuses() first goes through the flag A map data in the tilemap
		// and counts the number of bonuses there will be. Then, it creates another
		// list with the size needed to fit all those bonuses.
		
		// Initialize size of list that will hold bonuses.
		
		int size = 0;
		// The first pass reserves one slot per single item and six per ring. Brick-held bonuses
		// (flags 11–22) get no slot until they drop; they then share the 8 spare slots with
		// helping items. addBonus discards a bonus when no slot is free.
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				switch(mTilemap.getFlagA(col, row))
				{
					case 1:
					case 3:
					case 5:
					case 7: size++;
						break;
						
					case 2:
					case 4:
					case 6:
					case 8: size += 6;
						break;
				}
			}
		}
		
		// Add some spare slots.
		
		size += 8;
		
		// Instantiate the list.
		
		mBonuses = new Bonus[size];
		
		// Build the list.
		
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				switch(mTilemap.getFlagA(col, row))
				{
					case 1: addBonus(new Bonus(BonusType.COIN, col, row));
						break;
							
					case 2:
					{
						// With 11 columns, getCols() / 2 is 5: rings in columns 0–4 spin one way,
						// those in 5–10 the other, with six items 60° apart.
						double spin = col < mTilemap.getCols()/2 ? 0.02 : -0.02;
						for (int i = 0; i < 6; i++)
							addBonus(new CirclingBonus(BonusType.COIN, col, row, (double) i * 2 * Math.PI / 6, spin, 18, 18));
					}
						break;
						
					case 3: addBonus(new Bonus(BonusType.RED_JEWEL, col, row));
						break;
						
					case 4:
					{
						double spin = col < mTilemap.getCols()/2 ? 0.02 : -0.02;
						for (int i = 0; i < 6; i++)
							addBonus(new CirclingBonus(BonusType.RED_JEWEL, col, row, (double) i * 2 * Math.PI / 6, spin, 18, 18));
					}
						break;
					
					case 5: addBonus(new Bonus(BonusType.BLUE_JEWEL, col, row));
						break;
						
					case 6:
					{
						double spin = col < mTilemap.getCols()/2 ? 0.02 : -0.02;
						for (int i = 0; i < 6; i++)
							addBonus(new CirclingBonus(BonusType.BLUE_JEWEL, col, row, (double) i * 2 * Math.PI / 6, spin, 18, 18));
					}
						break;
					
					case 7: addBonus(new Bonus(BonusType.GREEN_JEWEL, col, row));
						break;
						
					case 8:
					{
						double spin = col < mTilemap.getCols()/2 ? 0.02 : -0.02;
						for (int i = 0; i < 6; i++)
							addBonus(new CirclingBonus(BonusType.GREEN_JEWEL, col, row, (double) i * 2 * Math.PI / 6, spin, 18, 18));
					}
						break;
						
					case 11: addBrickBonus(BonusType.COIN, col, row);
							 break;
							 
					case 12: addBrickBonus(BonusType.RED_JEWEL, col, row);
							 break;
							 
					case 13: addBrickBonus(BonusType.BLUE_JEWEL, col, row);
							 break;
							 
					case 14: addBrickBonus(BonusType.GREEN_JEWEL, col, row);
							 break;
					
					case 15: addBrickBonus(BonusType.SLOWER_BALLS, col, row);
							 break;
							 
					case 16: addBrickBonus(BonusType.FASTER_BALLS, col, row);
							 break;
							 
					case 17: addBrickBonus(BonusType.LONGER_PADDLE, col, row);
							 break;
							 
					case 18: addBrickBonus(BonusType.SHORTER_PADDLE, col, row);
							 break;
							 
					case 19: addBrickBonus(BonusType.MULTI_BALLS, col, row);
							 break;
							 
					case 20: addBrickBonus(BonusType.CANNONS, col, row);
							 break;
							 
					case 21: addBrickBonus(BonusType.LIGHTNING, col, row);
							 break;
							 
					case 22: addBrickBonus(BonusType.LARGE_BALLS, col, row);
							break;
				}
			}
		}
	}
	
	/**
	 * Flags on cells without a Brick are ignored, so BuildBricks must run first.
	 */
	private void addBrickBonus(BonusType bonusType, int col, int row)
	{
		Brick brick = mBricks[col][row];
		if (brick != null)
			brick.setBonus(bonusType);
	}
	
	/**
	 * Spitter flags reserve three slots, other flags one. Spitters overwrite that cell's Brick and
	 * tile with a stamina-3 brick at cel 15, so this must run after BuildBricks.
	 */
	private void BuildEnemies()
	{
		// BuildEnemies() first goes through the flagB map data in the tilemap
		// and counts the number of enemies there will be. Then, it creates another
		// array with the size needed to fit all those enemies.
		
		// Initialize size of array that will hold enemies.
		
		int size = 0;
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				int tile = mTilemap.getFlagB(col, row);
				if (tile == 8 || tile == 9)
					size += 3;
				else if (tile > 0)
					size++;
			}
		}
		
		// Instantiate the array.
		
		mEnemies = new Enemy[size];
		
		// Build the array.
		
		if (size > 0)
		{
			for (int row = 0; row < mTilemap.getRows(); row++)
			{
				for (int col = 0; col < mTilemap.getCols(); col++)
				{
					switch(mTilemap.getFlagB(col, row))
					{
						case 1:
							// getCols() / 2 is 5: walkers in columns 6–10 start right, those in
							// 0–5 start left.
							if (col > mTilemap.getCols()/2)
								addEnemy(new Walker(mTilemap, col, row, Direction.RIGHT));
							else
								addEnemy(new Walker(mTilemap, col, row, Direction.LEFT));
							
							mEnemiesTotal++;
							
							break;
							
						case 2:
							addEnemy(new Spinner(mTilemap, col, row, Math.PI * (Math.random() * 2), col < mTilemap.getCols()/2));
							mEnemiesTotal++;
							break;
							
						case 3:
							addEnemy(new ElectricRoller(mTilemap, col, row, true));
							mHasRoller = true;
							mEnemiesTotal++;
							break;
								
						case 4:
							addEnemy(new ElectricRoller(mTilemap, col, row, false));
							mHasRoller = true;
							mEnemiesTotal++;
							break;
							
						case 5:
							if (col > mTilemap.getCols()/2)
								addEnemy(new OrthoFlyer(mTilemap, col, row, Direction.DOWN));
							else
								addEnemy(new OrthoFlyer(mTilemap, col, row, Direction.UP));
							mHasOrtho = true;
							mEnemiesTotal++;
							break;
								
						case 6:
							if (col > mTilemap.getCols()/2)
								addEnemy(new OrthoFlyer(mTilemap, col, row, Direction.RIGHT));
							else
								addEnemy(new OrthoFlyer(mTilemap, col, row, Direction.LEFT));
							mHasOrtho = true;
							mEnemiesTotal++;
							break;
								
						case 7:
							if (col > mTilemap.getCols()/2)
								addEnemy(new Hanger(mTilemap, this, col, row, Direction.LEFT));
							else
								addEnemy(new Hanger(mTilemap, this, col, row, Direction.RIGHT));
							mHasHanger = true;
							mEnemiesTotal++;
							break;
								
						case 8:
							mBricks[col][row] = new Brick(col, row, 15, 3, mExplosionImage);
							mTilemap.setCel(col, row, 15);
							addEnemy(new Spitter(mTilemap, this, col, row, Direction.RIGHT));
							mHasSpitter = true;
							mEnemiesTotal++;
							mBricksFromStart++;
							break;
								
						case 9:
							mBricks[col][row] = new Brick(col, row, 15, 3, mExplosionImage);
							mTilemap.setCel(col, row, 15);
							addEnemy(new Spitter(mTilemap, this, col, row, Direction.LEFT));
							mHasSpitter = true;
							mEnemiesTotal++;
							mBricksFromStart++;
							break;
								
						case 10:
							addEnemy(new Fixer(mTilemap, this, col, row));
							mHasFixer = true;
							mEnemiesTotal++;
							break;
							
						case 11:
							addEnemy(new Lightning(mTilemap, this, col, row, true));
							mHasLightning = true;
							mEnemiesTotal++;
							break;
							
						case 12:
							addEnemy(new Lightning(mTilemap, this, col, row, false));
							mHasLightning = true;
							mEnemiesTotal++;
							break;
					}
				}
			}
		}
	}
	
	boolean addEnemy(Enemy enemy)
	{
		// addEnemy(Enemy enemy) adds the enemy to the first null element
		// of the enemy array and returns true if it did so.
		
		for (int i = 0; i < mEnemies.length; i++)
		{
			if (mEnemies[i] == null)
			{
				mEnemies[i] = enemy;
				// Every added enemy raises mEnemiesLeft, including ones added after setup, and
				// each must die before the level ends. Returns false when no slot is free.
				mEnemiesLeft++;
				return true;
			}
		}
		
		return false;
	}
	
	Brick getBrokenBrick()
	{
		// getBrokenBrick() counts all broken bricks on screen. If there are none,
		// null is returned. Otherwise, the reference to a random broken brick is
		// returned.
		
		// Count up how many there are.
		
		int count = 0;
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				if (mBricks[col][row] != null && mBricks[col][row].broken() == true)
				{
					count++;
				}
			}
		}
		
		// Can't fix what's not broken.
		
		if (count == 0)
			return null;
		
		// Get random number and loop again to find the broken brick.
		
		int rand = (int) (Math.random() * count);
		// rand lies in 0..count − 1, so the second pass picks each broken brick with equal chance.
		count = 0;
		for (int row = 0; row < mTilemap.getRows(); row++)
		{
			for (int col = 0; col < mTilemap.getCols(); col++)
			{
				if (mBricks[col][row] != null && mBricks[col][row].broken() == true)
				{
					if (count++ == rand)
						return mBricks[col][row];
				}
			}
		}
		
		// We should never get here.
		
		return null;
	}
	
	private boolean regularBrickAt(int col, int row)
	{
		// regularBrickAt(int col, int row) returns true if there is
		// a brick in the specified cell and it's not an emitter or
		// of the unbreakable type.
		
		int cel = mTilemap.getCel(col, row);
		// -1 is an empty cell. 4, 52 and 100 are the emitter cel at each crack stage (4, 4 + 48, 4
		// + 96), 116 is a destroyed emitter, and 12–14 are unbreakable. This is the same list
		// hardBrickBelow tests.
		if (cel != -1 && cel != 4 && cel != 52 && cel != 100 && cel != 116 && cel != 12 && cel != 13 && cel != 14)
			return true;
		else
			return false;
	}
	
	/**
	 * Scans every row below in the same column, using the cel list that regularBrickAt excludes.
	 */
	private boolean hardBrickBelow(int col, int row)
	{
		// hardBrickBelow(int col, int row) traces a line below the specified location
		// and returns true if it hits an emitter or unbreakable brick.
		
		for (int i = row+1; i < mTilemap.getRows(); i++)
		{
			int cel = mTilemap.getCel(col, i);
			if (cel == 4 || cel == 52 || cel == 100 || cel == 116 || cel == 12 || cel == 13 || cel == 14)
				return true;
		}
		
		return false;
	}
	
	Enemy[] getEnemies()
	{
		// getEnemies() returns the enemies array.
		
		return mEnemies;
	}
	
	////////////////////////////////////////
	// Ball class
	////////////////////////////////////////
	
	class Ball
	{
		// Per ball media data.
		
		BallType	mType;
		Image		mImage;
		Image		mShadowImage;
		
		// Location and size.
		
		Bounds		mBounds;
		
		// Per ball gameplay data.

		double		mDX;
		double		mDY;
		double		mSpeed;
		double		mWantedSpeed;
		double		mSpeedTimer;
		double		mSpeedEffect;
		double		mSpeedEffectTimer;
		double		mSpecialTimeLeft;
		boolean		mOnPaddle;
		double		mOnPaddleDX;
		int			mBounceCount;
		int			mBlinkTimer;
		int			mBlinkFrame;
		LinkedList<Enemy>	mHitEnemies;
		/**
		 * Set by every constructor and cleared on the first update().
		 */
		boolean		mIsNew;
		
		// Constructor.
		
		Ball(BallType type, double x, double y)
		{
			// Set type and graphics.
			
			setType(type);
			
			// Set initial location.
			
			mBounds = new Bounds(mImage, x - 0.5 * mImage.getCelWidth(), y - 0.5 * mImage.getCelHeight());
			
			// Set speed effect.
			
			mSpeedEffect = 1;
			
			// Set enemy hitting list.
			
			mHitEnemies = new LinkedList<Enemy>();
			
			// Remember it's new so it won't be split by a multi ball bonus yet.
			
			mIsNew = true;
		}
		
		// Constructor with only the type.
		
		Ball(BallType type)
		{
			// Set type and graphics.
			
			setType(type);
			
			// Set initial location.
			
			mBounds = new Bounds(mImage, 0, 0);
			
			// Set speed effect.
			
			mSpeedEffect = 1;
			
			// Set enemy hitting list.
			
			mHitEnemies = new LinkedList<Enemy>();
			
			// Remember it's new so it won't be split by a multi ball bonus yet.
			
			mIsNew = true;
		}
		
		// Constructor that copies another ball.
		
		Ball(Ball ball)
		{
			// Set type and graphics.
			
			setType(ball.mType);
			
			// Set bounds.
			
			mBounds = new Bounds(ball.mBounds);
			
			// Set speeds and wanted values.
			
			mSpeed = ball.mSpeed;
			mWantedSpeed = ball.mWantedSpeed;
			mSpeedTimer = ball.mSpeedTimer;
			mOnPaddle = ball.mOnPaddle;
			mOnPaddleDX = ball.mOnPaddleDX;
			mDX = ball.mDX;
			mDY = ball.mDY;
			
			// Copy special time left.
			
			mSpecialTimeLeft = ball.mSpecialTimeLeft;
			
			// Copy speed effect values.
			
			mSpeedEffect = ball.mSpeedEffect;
			// Speed and effect state are copied, but the hit list, bounce count and blink state
			// start fresh. mIsNew keeps the copy from being split again by the MULTI_BALLS loop
			// that creates it.
			mSpeedEffectTimer = ball.mSpeedEffectTimer;
			
			// Set enemy hitting list.
			
			mHitEnemies = new LinkedList<Enemy>();
			
			// Remember it's new so it won't be split by a multi ball bonus yet.
			
			mIsNew = true;
		}
		
		boolean isNew()
		{
			return mIsNew;
		}
		
		/**
		 * Only the images change; changeType handles resizing and recentering the bounds.
		 */
		void setType(BallType type)
		{
			// setType(BallType type) sets the type for this ball and responds accordingly.
			
			// Set type.
			
			mType = type;
			
			// Change graphics depending on type.
			
			switch (mType)
			{
				case NORMAL: mImage = getImage("ball.png");
							 mImage.setCols(4);
							 mShadowImage = getImage("ball_shadow.png");
							 break;
							 
				case LARGE: mImage = getImage("ball_large.png");
							mImage.setCols(4);
							mShadowImage = getImage("ball_large_shadow.png");
							break;
									
				case WEAK: mImage = getImage("ball_weak.png");
						   mImage.setCols(4);
						   mShadowImage = getImage("ball_weak_shadow.png");
						   break;
						   
				default: break;
			}
		}
		
		void changeSpeed(double delta)
		{
			// changeSpeed(double delta) either increases or decreases the ball's speed
			// depending on the delta sign (negative or positive). It also sets the
			// timer for the duration of the speed change.
			
			if (delta > 0)
			{
				// A faster bonus always sets 1.7 for 750 units. A slower bonus cancels an active
				// fast speed; otherwise it sets 0.85 for 500. Both timers count frame speed, and
				// the actual speed eases toward these values in update().
				mWantedSpeed = FAST_BALL_SPEED;
				mSpeedTimer = 750;
			}
			else if (delta < 0)
			{
				if (mWantedSpeed > NORMAL_BALL_SPEED)
				{
					mWantedSpeed = NORMAL_BALL_SPEED;
					mSpeedTimer = 0;
				}
				else
				{
					mWantedSpeed = SLOW_BALL_SPEED;
					mSpeedTimer = 500;
				}
			}
		}
		
		void changeType(BallType type)
		{
			// changeType(BallType type) does the same thing as setType(BallType type)
			// except it does it at runtime and keeps the ball on the same center point.
			
			// Save some values.
			
			int minCol = (int) mBounds.mX / mTilemap.getCelWidth();
			// Records the cells the old image covered, so the resized ball can be clamped inside
			// them below instead of growing into a neighbouring brick.
			int maxCol = ((int) mBounds.mX + mImage.getCelWidth()) / mTilemap.getCelWidth();
			int minRow = (int) mBounds.mY / mTilemap.getCelHeight();
			int maxRow = ((int) mBounds.mY + mImage.getCelHeight()) / mTilemap.getCelHeight();
			BallType lastType = mType;
			double lastWidth = mBounds.mWidth;
			double lastHeight = mBounds.mHeight;
			
			// Start blinking when changing to a special type.
			
			if (mType != type && type != BallType.NORMAL)
			{
				mBlinkTimer = 100;
				mBlinkFrame = 1;
			}
			
			// Set new type and image.
			
			setType(type);
			
			// Keep shape centered.
			
			mBounds.mWidth = mImage.getCelWidth();
			mBounds.mHeight = mImage.getCelHeight();
			// Shifting by half the size change keeps the center fixed; for example, going from 8
			// to 12 pixels wide moves the left edge 2 pixels left.
			mBounds.mX += (lastWidth - mBounds.mWidth)*0.5;
			mBounds.mY += (lastHeight - mBounds.mHeight)*0.5;
			
			// Keep the ball within the cells it covered before.
			
			if ((int) mBounds.mX / mTilemap.getCelWidth() < minCol)
				mBounds.mX = minCol * mTilemap.getCelWidth();
			
			if (((int) mBounds.mX + mImage.getCelWidth()) / mTilemap.getCelWidth() > maxCol)
				mBounds.mX = (maxCol+1) * mTilemap.getCelWidth() - mImage.getCelWidth();
			
			if ((int) mBounds.mY / mTilemap.getCelHeight() < minRow)
				mBounds.mY = minRow * mTilemap.getCelHeight();
			
			if (((int) mBounds.mY + mImage.getCelHeight()) / mTilemap.getCelHeight() > maxRow)
				mBounds.mY = (maxRow+1) * mTilemap.getCelHeight() - mImage.getCelHeight();
			
			// Weak lasts less time.
			
			if (mType == BallType.WEAK)
			{
				// Only entering the weak state sets 400, so repeated weak hits do not extend it.
				// Becoming large always restarts at 1000, and any other type clears the timer.
				if (lastType != mType)
					mSpecialTimeLeft = 400;
			}
			else if (mType == BallType.LARGE)
				mSpecialTimeLeft = 1000;
			else
				mSpecialTimeLeft = 0;
		}
		
		/**
		 * The floor of 1 leaves the switch back to normal to update()'s countdown on the next
		 * update. For example, 50 left minus 100 gives 1.
		 */
		void decSpecialTimeLeft(double amount)
		{
			// decSpecialTimeLeft(double amount) reduces the special time left by the
			// amount specified, down to a minimum of 1.
			
			if (mSpecialTimeLeft > 0)
				mSpecialTimeLeft = Math.max(mSpecialTimeLeft - amount, 1);
		}
	
		void setDirection(double dx, double dy)
		{
			// setDirection(double dx, double dy) sets the direction of movement of the ball.
			// The diff values don't need to be normalized.
			
			mDX = dx;
			mDY = dy;
			// The direction is normalized to length 1, so callers may pass any scale. A zero
			// vector is stored as (0, 0) and skips the bounce check.
			double length = Math.sqrt(mDX * mDX + mDY * mDY);
			if (length != 0)
			{
				double lengthInverse = 1 / length;
				mDX *= lengthInverse;
				mDY *= lengthInverse;
				
				// Log very horizontal directions.
				
				if (Math.abs(mDY) < 0.15)
				{
					Log.d("CTR", "Horizontal ball correction");
				}
				
				// Every direction change counts, including wall and enemy bounces. On the 25th
				// without a paddle hit or reset, the direction is turned by π/9 (20°).
				// Near-vertical paths (|dx| < 0.2) are turned toward the horizontal,
				// near-horizontal ones (|dy| < 0.15) toward the vertical, and others either way at
				// random, which breaks a repeating loop.
				if (mBounceCount++ >= 24)
				{
					Log.d("CTR", "Ball correction");
					
					// Turn the direction by twenty degrees.
					
					double a = Math.atan2(mDY, mDX);
					double newAngle;
					if (Math.abs(mDX) < 0.2)
					{
						if (mDX > 0)
						{
							if (mDY > 0)
								newAngle = a - Math.PI / 9;
							else
								newAngle = a + Math.PI / 9;
						}
						else
						{
							if (mDY > 0)
								newAngle = a + Math.PI / 9;
							else
								newAngle = a - Math.PI / 9;
						}
					}
					else if (Math.abs(mDY) < 0.15)
					{
						if (mDY > 0)
						{
							if (mDX > 0)
								newAngle = a + Math.PI / 9;
							else
								newAngle = a - Math.PI / 9;
						}
						else
						{
							if (mDX > 0)
								newAngle = a - Math.PI / 9;
							else
								newAngle = a + Math.PI / 9;
						}
					}
					else
					{
						if (Math.random() < 0.5)
							newAngle = a - Math.PI / 9;
						else
							newAngle = a + Math.PI / 9;
					}
					
					mDX = Math.cos(newAngle);
					mDY = Math.sin(newAngle);
					
					resetBounces();
				}
			}
		}
		
		void resetBounces()
		{
			// resetBounces() resets a counter that tells us if the ball is
			// bouncing too much. We use this to adjust the angle if needed.
			
			mBounceCount = 0;
		}
		
		double getAngle()
		{
			// getAngle() returns the angle of the ball's direction.
			
			return Math.atan2(mDY, mDX);
		}
		
		void setSpeed(double speed)
		{
			// setSpeed(double speed) sets the speed for this ball.
			
			mSpeed = speed;
			mWantedSpeed = mSpeed;
		}
		
		/**
		 * The ball is placed on the paddle top even when called with false, so a launch starts
		 * from the paddle. The speed effect is cleared either way; the bounce count is reset only
		 * when placing.
		 */
		void setOnPaddle(boolean onPaddle)
		{
			// setOnPaddle(boolean onPaddle) places the ball on top of the paddle
			// and resets its speed effect.
			
			mOnPaddle = onPaddle;
			mOnPaddleDX = 0;
			mBounds.mX = mPaddleX + mOnPaddleDX - mImage.getCelWidth()*0.5;
			mBounds.mY = mPaddleY - mImage.getCelHeight();
			mSpeedEffect = 1;
			mSpeedEffectTimer = 0;
			
			if (mOnPaddle == true)
				resetBounces();
		}
		
		/**
		 * Unlike the boolean version, this keeps the speed effect and the given horizontal offset.
		 */
		void setOnPaddle(double dx)
		{
			// setOnPaddle(double dx) sets the ball on the paddle.
			
			mOnPaddle = true;
			mOnPaddleDX = dx;
			mBounds.mX = mPaddleX + mOnPaddleDX - mImage.getCelWidth()*0.5;
			mBounds.mY = mPaddleY - mImage.getCelHeight();
			
			resetBounces();
		}
		
		/**
		 * The stored value is a multiplier on mSpeed in move(), not a speed. Callers pass
		 * NORMAL_BALL_SPEED times a factor, so NORMAL_BALL_SPEED * 1.4 stores 1.75, and a ball at
		 * 1.25 then covers about 2.19 pixels per unit of frame speed. Once the timer runs out,
		 * update() eases the multiplier back toward 1 by 0.02 per update, so 1.75 takes about 38
		 * updates to return to 1.
		 */
		void applySpeedEffect(double speed, double time)
		{
			// applySpeedEffect(double speed, double time) sets the speed effect
			// and timer for the ball.
			
			mSpeedEffect = speed;
			mSpeedEffectTimer = Math.round(time);
		}
	
		boolean onPaddle()
		{
			// onPaddle() returns true if the ball is on the paddle.
			
			return mOnPaddle;
		}
	
		double getCenterX()
		{
			// getCenterX() returns the X location of the center of the ball.
			
			return mBounds.centerX();
		}
		
		double getCenterY()
		{
			// getCenterY() returns the Y location of the center of the ball.
			
			return mBounds.centerY();
		}
		
		void draw(Graphics g)
		{
			// draw(Graphics g) draws the ball.
			
			if (mBlinkTimer > 0)
				g.drawImageCel(mImage, (int) Math.round(mBounds.mX), (int) Math.round(mBounds.mY), mBlinkFrame);
			else
				g.drawImageCel(mImage, (int) Math.round(mBounds.mX), (int) Math.round(mBounds.mY), 0);
		}
		
		void drawShadow(Graphics g)
		{
			// drawShadow(Graphics g) draws the ball shadow.
			
			g.drawImage(mShadowImage, (int) Math.round(mBounds.mX) + 3, (int) Math.round(mBounds.mY) + 6);
		}
		
		/**
		 * mSpeed eases toward mWantedSpeed by 0.005 per unit of frame speed, so going from 1.25 to
		 * 1.7 takes 90 updates at speed 1. While a speed effect runs, the bonus speed timer is
		 * held, so an enemy boost does not use up a faster or slower bonus. Returns false only
		 * when a free ball passes the bottom of the screen.
		 */
		boolean update(double speed)
		{
			// The ball is no longer new.
			
			mIsNew = false;
			
			// Update blinking timer.
			
			if (mBlinkTimer > 0)
			{
				mBlinkTimer--;
				
				// While blinking, the frame steps every 6 updates over 4 frames, for 100 updates
				// in all.
				if (mBlinkTimer % 6 == 0)
					mBlinkFrame = (mBlinkFrame + 1) % 4;
			}
			
			// Update special effect timer.
			
			if (mSpecialTimeLeft > 0)
			{
				// This is counted in frame speed, so special time does not run down while pause()
				// holds mSpeed at 0.
				mSpecialTimeLeft -= speed;
				
				if (mSpecialTimeLeft <= 0)
					changeType(BallType.NORMAL);
			}
			
			// Only count down the speed timer while there's no speed effect on this ball.
			
			if (mSpeedEffectTimer <= 0)
			{
				// Update speed timer.
				
				if (mSpeedTimer > 0)
				{
					mSpeedTimer -= speed;
					if (mSpeedTimer <= 0)
					{
						mWantedSpeed = NORMAL_BALL_SPEED;
					}
				}
			}
			
			// Interpolate speed to wanted speed.
			
			if (mSpeed > mWantedSpeed)
				mSpeed = Math.max(mSpeed - 0.005 * speed, mWantedSpeed);
			else if (mSpeed < mWantedSpeed)
				mSpeed = Math.min(mSpeed + 0.005 * speed, mWantedSpeed);
			
			// Speed effect.
			
			if (mSpeedEffectTimer > 0)
				mSpeedEffectTimer -= speed;
			else
			{
				// Interpolate speed to normal speed.
				
				if (mSpeedEffect > 1)
					mSpeedEffect = Math.max(mSpeedEffect - 0.02 * speed, 1);
				else if (mSpeedEffect < 1)
					mSpeedEffect = Math.min(mSpeedEffect + 0.02 * speed, 1);
			}
			
			// Check if ball is still on the paddle.
			
			if (mOnPaddle == true)
			{
	
				mBounds.mX = mPaddleX + mOnPaddleDX - mBounds.mWidth*0.5;
				mBounds.mY = mPaddleY - mBounds.mHeight;
			}
			
			// Move ball and check for collisions.
			
			else
			{
				// Paddle, bonus and enemy checks use the position from before this update's move.
				checkPaddleCollision();
				
				checkBonusCollision();
				
				checkEnemyCollision();
				
				move(speed);
				
				// If the bottom of the screen was reached, state that the ball
				// is no longer in play.
				
				if (mBounds.mY > getHeight())
					return false;
			}
			
			return true;
		}
		
		/**
		 * Only a ball moving down can hit the paddle, so a ball already leaving cannot be caught
		 * twice. The offset from the paddle center, divided by half the paddle plus half the ball,
		 * lies in −1..1. Times 1.5 it becomes the x part of an (x, −1) direction: a center hit
		 * goes straight up, an edge hit leaves about 56° from vertical (atan 1.5).
		 */
		void checkPaddleCollision()
		{
			// checkPaddleCollision() checks for collision with the paddle.
			
			double paddleAngle;
			
			double halfWidth = 0.5 * mImage.getCelWidth();
			
			if (mDY > 0)
			{
				paddleAngle = (mBounds.mX + halfWidth - mPaddleX);
				if (Math.abs(paddleAngle) < 0.5 * mPaddleWidth + halfWidth)
				{
					if (mBounds.mY + mImage.getCelHeight() > mPaddleY && mBounds.mY < mPaddleY + mPaddleHeight)
					{
						resetBounces();
						
						// Set the direction depending on where the ball hit the paddle.
						
						setDirection(1.5 * paddleAngle / (0.5 * mPaddleWidth + halfWidth), -1);
						// This pushes the paddle down 4 pixels; updatePaddle eases it back, giving
						// a short dip on every catch.
						mPaddleY += 4;
						
						// Play sound.
						
						playSoundAtX(mPaddleSound, (int) mBounds.centerX());
					}
				}
			}
		}
		
		void checkBonusCollision()
		{
			// checkBonusCollision() checks if the ball has hit a bonus it can catch.
			
			for (int i = 0; i < mBonuses.length; i++)
			{
				Bonus bonus = mBonuses[i];
				if (bonus != null && bonus.mBallCanCatch == true && mBounds.intersects(bonus.mBounds))
				{
					bonusCollected(bonus);
					mBonuses[i] = null;
				}
			}
		}
		
		void checkEnemyCollision()
		{
			// checkEnemyCollision checks if the ball has hit/fallen into an enemy.
			
			for (int i = 0; i < mEnemies.length; i++)
			{
				if (mEnemies[i] != null)
				{
					Enemy enemy = mEnemies[i];
					if (enemy.intersects(mBounds))
					{
						// Only hit an enemy if it's not been hit by this ball yet.
						
						if (mHitEnemies.contains(enemy) == false)
						{
							// The list keeps an enemy from being hit on every update while the
							// ball still overlaps it. The entry is removed once they separate, in
							// the else branch below.
							mHitEnemies.add(enemy);
							enemy.hit(mType);
							
							if (enemy.getEffect() == EnemyEffect.SPEED_UP)
							{
								double speedEffectTimer;
								// Enemies below y 160 give a shorter boost.
								if (enemy.centerY() > 160)
									speedEffectTimer = 40;
								else
									speedEffectTimer = 50;
								
								if (mWantedSpeed > NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.05, speedEffectTimer * 0.75);
								else if (mWantedSpeed < NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.75, speedEffectTimer * 1.25);
								else
									applySpeedEffect(NORMAL_BALL_SPEED * 1.4, speedEffectTimer);
							}
							else if (enemy.getEffect() == EnemyEffect.SMALL_SPEED_UP)
							{
								double speedEffectTimer;
								if (enemy.centerY() > 160)
									speedEffectTimer = 16;
								else
									speedEffectTimer = 20;
								
								if (mWantedSpeed > NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 0.9, speedEffectTimer * 0.75);
								else if (mWantedSpeed < NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.5, speedEffectTimer * 1.25);
								else
									applySpeedEffect(NORMAL_BALL_SPEED * 1.2, speedEffectTimer);
							}
							else if (enemy.getEffect() == EnemyEffect.WEAK)
							{
								// A large ball is not weakened; it loses 100 of its remaining
								// large time instead.
								if (mType == BallType.LARGE)
									decSpecialTimeLeft(100);
								else
								{
									if (mType != BallType.WEAK)
										playSoundAtX(mBallShrinkSound, (int) mBounds.centerX());
									
									changeType(BallType.WEAK);
								}
							}
							else if (enemy.getEffect() == EnemyEffect.WEAK_AND_SPEED_UP)
							{
								if (mType == BallType.LARGE)
									decSpecialTimeLeft(100);
								else
								{
									if (mType != BallType.WEAK)
										playSoundAtX(mBallShrinkSound, (int) mBounds.centerX());
									
									changeType(BallType.WEAK);
								}
								
								if (mWantedSpeed > NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 0.9, 15);
								else if (mWantedSpeed < NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.5, 25);
								else
									applySpeedEffect(NORMAL_BALL_SPEED * 1.2, 20);
							}
							
							if (enemy.getEffect() == EnemyEffect.FAST_DOWN)
							{
								// The vertical part is tripled and forced downward before
								// normalizing, so (0.6, −0.8) becomes (0.6, 2.4), about (0.24,
								// 0.97). The time of 0 makes the boost start fading on the next
								// update.
								setDirection(mDX, Math.abs(mDY * 3));
								
								if (mWantedSpeed > NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.05, 0);
								else if (mWantedSpeed < NORMAL_BALL_SPEED)
									applySpeedEffect(NORMAL_BALL_SPEED * 1.75, 0);
								else
									applySpeedEffect(NORMAL_BALL_SPEED * 1.4, 0);
							}
							else if (enemy.getEffect() == EnemyEffect.BOUNCE_VERT)
							{
								// The ball is moved outside the enemy below, so the enemy leaves
								// the hit list and can be hit again on the next contact.
								mHitEnemies.remove(enemy);
								
								if (mBounds.centerY() < enemy.mBounds.centerY())
								{
									setDirection(mDX, -Math.abs(mDY));
									mBounds.mY = enemy.mBounds.top() - mBounds.mHeight;
								}
								else
								{
									setDirection(mDX, Math.abs(mDY));
									mBounds.mY = enemy.mBounds.bottom();
								}
								
								if (mType == BallType.LARGE)
									decSpecialTimeLeft(100);
								else
								{
									if (mType != BallType.WEAK)
										playSoundAtX(mBallShrinkSound, (int) mBounds.centerX());
									
									changeType(BallType.WEAK);
								}
							}
							else if (enemy.getEffect() == EnemyEffect.BOUNCE_HORIZ)
							{
								// As above, the ball is placed outside the enemy, so it may be hit
								// again on the next contact.
								mHitEnemies.remove(enemy);
								
								if (mBounds.centerX() < enemy.mBounds.centerX())
								{
									setDirection(-Math.abs(mDX), mDY);
									mBounds.mX = enemy.mBounds.left() - mBounds.mWidth;
								}
								else
								{
									setDirection(Math.abs(mDX), mDY);
									mBounds.mX = enemy.mBounds.right();
								}
								
								if (mType == BallType.LARGE)
									decSpecialTimeLeft(100);
								else
								{
									if (mType != BallType.WEAK)
										playSoundAtX(mBallShrinkSound, (int) mBounds.centerX());
									
									changeType(BallType.WEAK);
								}
							}
							else if (enemy.ballShouldBounce() == true)
							{
								// Bounces on the axis with the larger center distance, always
								// pointing away from the enemy.
								double dx = mBounds.centerX() - enemy.mBounds.centerX();
								double dy = mBounds.centerY() - enemy.mBounds.centerY();
								
								// Bounce on the axis where the distance between the centers is largest.
								
								if (Math.abs(dx) > Math.abs(dy))
								{
									if (dx > 0)
										setDirection(Math.abs(mDX), mDY);
									else
										setDirection(-Math.abs(mDX), mDY);
								}
								else
								{
									if (dy > 0)
										setDirection(mDX, Math.abs(mDY));
									else
										setDirection(mDX, -Math.abs(mDY));
								}
							}
						}
					}
					else if (mHitEnemies.contains(enemy) == true)
						mHitEnemies.remove(enemy);
				}
			}
		}
		
		void move(double speed)
		{
			// move(double speed) moves the ball and makes the necessary
			// checkings for collision to occur.
			
			// Work out the distance to move, adjusted by bricks removed and difficulty.
			
			double halfWidth = 0.5 * mImage.getCelWidth();
			double halfHeight = 0.5 * mImage.getCelHeight();
			double tolerance = 1;
			// Step length is frame speed × ball speed × speed effect × (1 + fraction of bricks
			// removed × 0.1) × (1 + adjustment / 100). The bricks factor reaches +10% when all are
			// gone, and the adjustment range of −10..10 gives ×0.9..×1.1. Example: frame speed 1,
			// mSpeed 1.25, no effect, half the bricks gone, adjustment 10 gives 1.25 × 1.05 × 1.1
			// ≈ 1.44 pixels.
			speed = speed * (mSpeed * mSpeedEffect) * (1 + mBricksPercentRemoved * MAX_DIFFICULTY_ADJUSTMENT) * (1 + (mDifficultyAdjustment * MAX_DIFFICULTY_ADJUSTMENT) * MAX_DIFFICULTY_ADJUSTMENT);
			double MX = mDX * speed;
			double MY = mDY * speed;
			// The probes below only choose which cell to damage; the bounce itself follows the
			// blocked side. Upward, the center is probed first, then the left and right edges
			// widened by the step length, stopping at the first non-empty cel. So at most one
			// brick is hit per vertical collision.
			mTilemap.collisionTest(mBounds, MX, MY);
			
			if (mTilemap.collisionUp() == true)
			{
				tolerance = speed;
				
				int col = (int) (mBounds.mX + halfWidth) / mTilemap.getCelWidth();
				int row = (int) (mBounds.mY - halfHeight) / mTilemap.getCelHeight();
				
				if (mTilemap.getCel(col, row) >= 0)
					hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
				else
				{
					col = (int) (mBounds.mX - tolerance) / mTilemap.getCelWidth();
					row = (int) (mBounds.mY - halfHeight) / mTilemap.getCelHeight();
					if (mTilemap.getCel(col, row) >= 0)
						hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					else
					{
						col = (int) (mBounds.mX + (mImage.getCelWidth()) + tolerance) / mTilemap.getCelWidth();
						row = (int) (mBounds.mY - halfHeight) / mTilemap.getCelHeight();
						if (mTilemap.getCel(col, row) >= 0)
							hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					}
				}
				
				// Taking abs() rather than negating keeps the ball heading away from the block
				// even if the same collision is reported twice.
				setDirection(mDX, Math.abs(mDY));
			}
			else if (mTilemap.collisionDown() == true)
			{
				tolerance = speed;
				
				int col = (int) (mBounds.mX + halfWidth) / mTilemap.getCelHeight();
				int row = (int) (mBounds.mY + mImage.getCelHeight() + halfHeight) / mTilemap.getCelHeight();
				
				if (mTilemap.getCel(col, row) >= 0)
					hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
				else
				{
					col = (int) (mBounds.mX - tolerance) / mTilemap.getCelHeight();
					if (mTilemap.getCel(col, row) >= 0)
						hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					else
					{
						col = (int) (mBounds.mX + (mImage.getCelWidth()) + tolerance) / mTilemap.getCelHeight();
						if (mTilemap.getCel(col, row) >= 0)
							hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					}
				}
				
				setDirection(mDX, -Math.abs(mDY));
			}
			
			// Horizontal collisions are tested independently of vertical ones, so a corner can hit
			// one brick on each axis in the same step.
			if (mTilemap.collisionLeft() == true)
			{
				tolerance = speed;
				
				int col = (int) (mBounds.mX - halfWidth) / mTilemap.getCelWidth();
				int row = (int) (mBounds.mY + halfHeight) / mTilemap.getCelHeight();
				
				if (mTilemap.getCel(col, row) >= 0)
					hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
				else
				{
					row = (int) (mBounds.mY - tolerance) / mTilemap.getCelHeight();
					if (mTilemap.getCel(col, row) >= 0)
						hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					else
					{
						row = (int) (mBounds.mY + (mImage.getCelHeight()) + tolerance) / mTilemap.getCelHeight();
						if (mTilemap.getCel(col, row) >= 0)
							hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					}
				}

				setDirection(Math.abs(mDX), mDY);
			}
			else if (mTilemap.collisionRight() == true)
			{
				tolerance = speed;
				
				int col = (int) (mBounds.mX + (mImage.getCelWidth()) + halfWidth) / mTilemap.getCelWidth();
				int row = (int) (mBounds.mY + halfHeight) / mTilemap.getCelHeight();
				
				if (mTilemap.getCel(col, row) >= 0)
					hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
				else
				{
					row = (int) (mBounds.mY - tolerance) / mTilemap.getCelHeight();
					if (mTilemap.getCel(col, row) >= 0)
						hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					else
					{
						row = (int) (mBounds.mY + (mImage.getCelHeight()) + tolerance) / mTilemap.getCelHeight();
						if (mTilemap.getCel(col, row) >= 0)
							hitBrick(col, row, mType, mDX * 0.25, mDY * 0.5);
					}
				}
				
				setDirection(-Math.abs(mDX), mDY);
			}
		}
	}
	
	////////////////////////////////////////
	// Bullet class
	////////////////////////////////////////
	
	class Bullet
	{
		Bounds		mBounds;
		int			mFrame;
		int			mFrameTimer;
		
		Bullet(double x, double y)
		{
			mBounds = new Bounds(mFireBulletImage);
			mBounds.mX = x - 0.5 * mFireBulletImage.getCelWidth();
			mBounds.mY = y;
			
			mFrame = 0;
			mFrameTimer = 0;
		}
		
		boolean update()
		{
			mFrameTimer = (mFrameTimer + 1) % 8;
			
			if (mFrameTimer == 0)
				mFrame = (mFrame + 1) % mFireBulletImage.getCels();
			
			// Fly upwards and check for collision with bricks and enemies.
			
			double speed = 2;
			// Moves 2 pixels up per update, not scaled by frame speed, so bullets keep flying
			// while pause() holds mSpeed at 0.
			mTilemap.collisionTest(mBounds, 0, -speed);
			
			if (mTilemap.collisionUp() == true)
			{
				double x;
				// Probes 8 pixels above the bullet at its center, then its left and right edges.
				// The bullet ends on any blocked move, whether or not a brick was hit.
				double y = mBounds.mY - 8;
				
				x = mBounds.mX + 0.5 * mFireBulletImage.getCelWidth();
				if (mTilemap.getCelAt(x, y) >= 0)
					hitBrick(x, y, BallType.NORMAL, 0, -1);
				else
				{
					x = mBounds.mX;
					if (mTilemap.getCelAt(x, y) >= 0)
						hitBrick(x, y, BallType.NORMAL, 0, -1);
					else
					{
						x = mBounds.mX + mFireBulletImage.getCelWidth();
						if (mTilemap.getCelAt(x, y) >= 0)
							hitBrick(x, y, BallType.NORMAL, 0, -1);
					}
				}
				
				return false;
			}
			else
			{
				for (Enemy enemy : mEnemies)
				{
					// Only the first enemy found is hit, with normal-ball damage.
					if (enemy != null && enemy.intersects(mBounds) == true)
					{
						enemy.hit(BallType.NORMAL);
						return false;
					}
				}
				for (int i = 0; i < mBonuses.length; i++)
				{
					// Catch bonus if shape intersects.
					
					if (mBonuses[i] != null && mBonuses[i].mBallCanCatch == true && mBounds.intersects(mBonuses[i].mBounds))
					{
						bonusCollected(mBonuses[i]);
						mBonuses[i] = null;
						return false;
					}
				}
			}
			
			// The bullet is kept until it is completely above the top edge.
			return (mBounds.mY > -mFireBulletImage.getCelHeight());
		}
		
		void draw(Graphics g)
		{
			g.drawImageCel(mFireBulletImage, (int) Math.round(mBounds.mX), (int) Math.round(mBounds.mY), mFrame);
		}
	}
	
	////////////////////////////////////////
	// Brick class
	////////////////////////////////////////
	
	class Brick
	{
		int			mTileX;
		int			mTileY;
		int			mCel;
		int			mStamina;
		int			mOriginalStamina;
		double		mCenterX;
		double		mCenterY;
		int			mScore;
		BonusType	mBonus = BonusType.NONE;
		Image		mSmokeImage;
		/**
		 * Valid only during a single hitBrick or repairBrick call, which clears it first.
		 */
		boolean		mChecked;
		boolean		mConnectedUp;
		boolean		mConnectedDown;
		boolean		mConnectedLeft;
		boolean		mConnectedRight;
		
		Brick(int col, int row, int cel, int stamina, Image smokeImage)
		{
			// Brick's location in the tilemap.
			
			mTileX = col;
			mTileY = row;
			mCel = cel;
			mStamina = stamina;
			mOriginalStamina = mStamina;
			mSmokeImage = smokeImage;
		}
		
		boolean hit(BallType ballType)
		{
			// A large ball takes 10 stamina, so it destroys any brick in one hit. A weak ball
			// returns before mStamina or mCel change, so the caller redraws the unchanged cel and
			// still reports a crack.
			if (ballType == BallType.NORMAL)
				mStamina = Math.max(mStamina - 1, 0);
			else if (ballType == BallType.LARGE)
				mStamina = Math.max(mStamina - 10, 0);
			else if (ballType == BallType.WEAK)
				return false;
			
			if (mStamina <= 0)
				return true;
			else
			{
				// Each surviving hit moves the brick on by 48 cels, three rows of 16. A stamina-3
				// brick at cel 1 shows cel 49 after one crack and 97 after two. The BuildBricks
				// cels 48–50 and 96–98 are those same looks, starting with lower stamina.
				mCel += 48;
				return false;
			}
		}
		
		int getCel()
		{
			return mCel;
		}
		
		/**
		 * Cel % 16 == 15 is the cel BuildEnemies gives the brick under a spitter. Such bricks are
		 * never reported as broken, so getBrokenBrick and repair() skip them.
		 */
		boolean broken()
		{
			// broken() returns true if this brick is broken but not invisible.
			
			return (mStamina < mOriginalStamina && mCel % 16 != 15);
		}
		
		void repair()
		{
			// repair() sets the cel number to one where the stamina is full.
			
			// Check for broken or invisible bricks.
			
			if (broken() == true)
			{
				// This undoes every crack at once. For example, a stamina-3 brick down to 1 has
				// moved 2 × 48 = 96 cels, so 96 is subtracted; the cel is then written back to the
				// tilemap.
				mCel -= (mOriginalStamina - mStamina) * 48;
				mStamina = mOriginalStamina;
				mTilemap.setCel(mTileX, mTileY, mCel);
			}
		}
		
		void setCenter(double centerX, double centerY)
		{
			// setCenter(double centerX, double centerY) sets the offset from
			// the brick's tile position at which to display score or drop bonus.
			
			mCenterX = centerX;
			mCenterY = centerY;
		}
		
		void setScore(int score)
		{
			// setScore(int score) sets the score this brick will display when destroyed.
			
			mScore = score;
		}
		
		void setBonus(BonusType bonus)
		{
			// setBonus(BonusType bonus) sets the bonus this brick will drop when destroyed.
			
			mBonus = bonus;
		}
	}
}
