/*
 * The game's title menu, drawn over a star field with a logo that animates in and then sparkles at
 * random. The constructor reads saved settings and progress, builds the buttons and leaves them
 * disabled. update() then runs a small state machine held in mState and mTransitionParam: slide
 * in, wait idle, slide out. Button presses change settings or open dialogs, and dialogClosed()
 * acts on what each dialog returns. Leaving the menu sets mMessage first, and update() acts on it
 * once the slide-out ends, either opening GetReadyScreen or ending the app.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Animation;
import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Button;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class MainMenuScreen extends Screen {
    // Message constants
    private static final int QUIT_MESSAGE = 1;
    private static final int NEW_GAME_MESSAGE = 2;
    private static final int PLAY_MESSAGE = 3;
    private static final int RATE_MESSAGE = 4;
    private static final int EARN_COINS_MESSAGE = 5;
    private static final int SIGN_IN_TO_GPG_MESSAGE = 6;
    /**
     * These two are package-visible, unlike the other message codes, so a consent dialog built
     * elsewhere can return them to dialogClosed().
     */
    static final int CONSENT_GIVEN_MESSAGE = 7;
    static final int CONSENT_REVOKED_MESSAGE = 8;

    // Button constants
    private static final int NEW_GAME_BUTTON = 1;
    private static final int CONTINUE_BUTTON = 2;
    private static final int HIGHSCORES_BUTTON = 3;
    private static final int MORE_GAMES_BUTTON = 4;
    private static final int PRIVACY_POLICY_BUTTON = 5;
    private static final int QUIT_BUTTON = 6;
    private static final int COINS_BUTTON = 7;
    private static final int GPG_BUTTON = 8;
    private static final int SHARE_BUTTON = 9;
    private static final int SOUND_CHECKBOX = 10;
    private static final int MUSIC_CHECKBOX = 11;

    private static final boolean DISPLAY_MORE_GAMES = false;
    private static final boolean DISPLAY_SHARE_BUTTON = false;
    private static final boolean DISPLAY_RATE_DIALOG = false;

    private boolean mIsConnectedToGPG = false;
    private boolean mShouldShowLeaderboard = false;
    /**
     * Field initializers run before the constructor body, so this flag is already set when the
     * constructor decides whether to load ads.
     */
    private boolean mShouldShowConsentDialog = !loadBoolean("consent");


    private Image mLogoImage;
    private Image mBlingImage;
    private Image mHeartIconImage;
    private Image mCoinIconImage;
    private Image mEarnFreeImage;

    private BitmapFont mFont;
    private BitmapFont mPurpleFont;
    private BitmapFont mSpriteFont;


    private SoundEffect mButtonSound;
    private SoundEffect mCheckboxSound;
    private SoundEffect mCoinSound;
    private SoundEffect mExtraLifeSound;
    private boolean mSoundEnabled;
    private boolean mMusicEnabled;

    private int mScore;

    private int mLives;
    private int mCoins;
    private int mLevel;
    private int mCoinsDisplay;
    private int mCoinsTimer;

    private boolean mShouldPlayCoinRewardSound;

    private boolean mShowStats;

    private int mLogoX;
    private int mLogoY;

    private Button mGPGSignInButton;

    private boolean mShouldShowGameOverTutorial;
    private boolean mShouldShowRateDialog;

    private StarField mStarField;

    private int mState;
    private double mTransitionParam;

    private int mBlingTimer;
    private Animation mBlingAnimation;

    private int mMessage;

    MainMenuScreen(boolean shouldShowGameOverTutorial) {
        // Ads are only requested once a consent answer has been saved. The interstitial also waits
        // until timePlayed() goes above 5 * 60 = 300.
        if (!mShouldShowConsentDialog) {
            loadRewardedAd();
            if (timePlayed() > 5 * 60)
                loadInterstitialAd();
        }

        mLogoImage = getImage("mm_logo.png");
        // The logo is a strip of 5 cels, and draw() picks one from the transition progress.
        mLogoImage.setRows(5);
        mBlingImage = getImage("bling_1.png");
        mBlingImage.setCols(13);
        mHeartIconImage = getImage("heart_icon.png");
        mCoinIconImage = getImage("coin_icon.png");
        mEarnFreeImage = getImage("earn_free.png");

        mFont = getBitmapFont("font8b");
        mPurpleFont = getBitmapFont("font8b_purple");
        mSpriteFont = getBitmapFont("font8b_sprite");

        mButtonSound = getSoundEffect("sfx/button.ogg");
        mCheckboxSound = getSoundEffect("sfx/checkbox.ogg");
        mCoinSound = getSoundEffect("sfx/coin.ogg");
        mExtraLifeSound = getSoundEffect("sfx/1up.ogg");

        mSoundEnabled = loadBoolean("sfx", true);
        mMusicEnabled = loadBoolean("music", true);
        setSoundEnabled(mSoundEnabled);
        setMusicEnabled(mMusicEnabled);

        mScore = loadInteger("highscore");

        mIsConnectedToGPG = isConnectedToGPG();

        // A saved level above 40 means the last run is over. The saved run and these fields are
        // reset to a fresh start, so the menu does not show or continue it.
        if (loadInteger("level") > 40) {
            saveInteger("lives", 3);
            saveInteger("score", 0);
            saveInteger("level", 1);
            saveInteger("coins", 0);
            saveInteger("diff", 0);
            saveBoolean("started", false);
            mLives = 3;
            mCoins = 0;
            mLevel = 1;
        } else {
            mLives = loadInteger("lives", 3);
            mCoins = loadInteger("coins");
            mLevel = loadInteger("level", 1);
        }

        // The shown coin count starts equal to the real count, so update() has nothing to count up
        // until a reward arrives.
        mCoinsDisplay = mCoins;

        // This centres a 112-pixel column and rounds down to a multiple of 8. For a width of 176:
        // (176 - 112) / 16 * 8 = 4 * 8 = 32.
        int x = (getWidth() - 112) / 16 * 8;
        int y;

        if (loadBoolean("started", false)) {
            // Buttons start at half the screen height rounded down to 8 pixels. A height of 280
            // gives 17 * 8 = 136. Each button after this is 16 pixels lower.
            y = (getHeight() / 16) * 8;

            // With no top score the score text is not drawn, so the buttons move up 8 pixels into
            // that space.
            if (mScore == 0)
                y -= 8;

            Image continueImage = getImage("mm_continue_btn.png");
            continueImage.setRows(2);
            Button continueButton = new Button(CONTINUE_BUTTON, continueImage);
            continueButton.setPressedCel(1);
            continueButton.setPosition(x, y);
            continueButton.setPadding(4);
            addButton(continueButton);
            y += 16;

            // The lives and coins bar in draw() is shown only when a run can be continued.
            mShowStats = true;
        } else {
            y = (getHeight() / 16) * 8;

            if (mScore == 0)
                y -= 8;

            mShowStats = false;
        }

        mLogoX = (getWidth() - mLogoImage.getCelWidth()) / 2;
        mLogoY = getHeight() / 4 - mLogoImage.getCelHeight() / 2;
        // The logo's Y position is rounded down to a multiple of 8, to match the button grid.
        mLogoY = (mLogoY / 8) * 8;

        Image startNewImage = getImage("mm_start_new_game_btn.png");
        startNewImage.setRows(2);
        Button startNewButton = new Button(NEW_GAME_BUTTON, startNewImage);
        startNewButton.setPressedCel(1);
        startNewButton.setPosition(x, y);
        startNewButton.setPadding(4);
        addButton(startNewButton);
        y += 16;

        Image highscoresImage = getImage("mm_highscores_btn.png");
        highscoresImage.setRows(2);
        Button highscoresButton = new Button(HIGHSCORES_BUTTON, highscoresImage);
        highscoresButton.setPressedCel(1);
        highscoresButton.setPosition(x, y);
        highscoresButton.setPadding(4);
        addButton(highscoresButton);
        y += 16;

        Image privacyPolicyImage = getImage("mm_privacy_policy.png");
        privacyPolicyImage.setRows(2);
        Button privacyPolicyButton = new Button(PRIVACY_POLICY_BUTTON, privacyPolicyImage);
        privacyPolicyButton.setPressedCel(1);
        privacyPolicyButton.setPosition(x, y);
        privacyPolicyButton.setPadding(4);
        addButton(privacyPolicyButton);
        y += 16;

        Image quitImage = getImage("mm_quit_btn.png");
        quitImage.setRows(2);
        Button quitButton = new Button(QUIT_BUTTON, quitImage);
        quitButton.setPressedCel(1);
        quitButton.setPosition(x, y);
        quitButton.setPadding(4);
        addButton(quitButton);

        // Add the Google SignIn button on the bottom left
        Image gpgButtonImage = getImage("mm_gpg_button.png");
        // Cels 0 and 1 are the signed-out normal and pressed images; cels 2 and 3 are the
        // signed-in ones. update() switches between the pairs.
        gpgButtonImage.setRows(4);

        int gpgX = 0;
        int gpgY = getHeight() - gpgButtonImage.getCelHeight();
        Button gpgButton = new Button(GPG_BUTTON, gpgButtonImage);
        if (mIsConnectedToGPG) {
            gpgButton.setNormalCel(2);
            gpgButton.setPressedCel(3);
        } else {
            gpgButton.setNormalCel(0);
            gpgButton.setPressedCel(1);
        }
        gpgButton.setPosition(gpgX, gpgY);
        addButton(gpgButton);
        mGPGSignInButton = gpgButton;

        // The sound and music checkboxes sit one above the other in the bottom-right corner, 16
        // pixels apart.
        int checkboxY = getHeight() - 32;
        int checkboxX = getWidth() - 64;

        Image soundCbImage = getImage("mm_sound_cb.png");
        soundCbImage.setRows(2);

        Button soundCbButton = new Button(SOUND_CHECKBOX, soundCbImage);
        soundCbButton.setPosition(checkboxX, checkboxY);
        soundCbButton.setPadding(4);
        addButton(soundCbButton);

        Image musicCbImage = getImage("mm_music_cb.png");
        musicCbImage.setRows(2);

        Button musicCbButton = new Button(MUSIC_CHECKBOX, musicCbImage);
        musicCbButton.setPosition(checkboxX, checkboxY + 16);
        musicCbButton.setPadding(4);
        addButton(musicCbButton);

        if (mShowStats && loadBoolean("tut_extra_life")) {
            // This is an imageless 42x32 touch area over the coin counter at the top right. draw()
            // shows the earn-free image under it while it exists.
            Button coinsButton = new Button(COINS_BUTTON, getWidth() - 42, 0, 42, 32);
            coinsButton.setPadding(4);
            addButton(coinsButton);
        }

        // Buttons stay disabled until the slide-in in update() finishes, so nothing can be pressed
        // while the menu is still moving.
        updateCheckboxes();
        setButtonsEnabled(false);

        // The game-over tutorial is shown at most once, because update() saves tut_game_over when
        // it shows it.
        if (shouldShowGameOverTutorial && !loadBoolean("tut_game_over"))
            mShouldShowGameOverTutorial = true;

        mStarField = new StarField(32);

        // mState 1 means sliding in, 0 means idle and -1 means sliding out. mTransitionParam goes
        // from 1 (off screen) to 0 (in place).
        mState = 1;
        mTransitionParam = 1.0;
        mBlingTimer = 100;
        mBlingAnimation = null;

        playMusic("music/title.ogg", true);
    }


    private void updateCheckboxes() {
        // Cel 1 is the checked image.
        getButton(SOUND_CHECKBOX).setCel(mSoundEnabled ? 1 : 0);
        getButton(MUSIC_CHECKBOX).setCel(mMusicEnabled ? 1 : 0);
    }


    @Override public void update() {
        // Items stay fully off screen (176 pixels) until mTransitionParam drops to 0.5, then slide
        // in. For example, 0.3 gives 0.6 * 176 = 105, rounded down to 104.
        int offsetX = (int)(Math.min(mTransitionParam * 2.0, 1.0) * 176);
        offsetX = (offsetX / 8) * 8;

        // Update the GPG sign in state
        if (mIsConnectedToGPG) {
            if (!isConnectedToGPG()) {
                mIsConnectedToGPG = false;
                mGPGSignInButton.setNormalCel(0);
                mGPGSignInButton.setPressedCel(1);
            }
        } else {
            if (isConnectedToGPG()) {
                mIsConnectedToGPG = true;
                mGPGSignInButton.setNormalCel(2);
                mGPGSignInButton.setPressedCel(3);

                submitGPGScore(mScore);

                if (mShouldShowLeaderboard) {
                    mShouldShowLeaderboard = false;
                    if (mState == 0)
                        showGPGLeaderboard();
                }
            }
        }

        // The shown coin count goes up by one every 10th update. Reaching 25 turns 25 coins into a
        // life. For example, 20 coins plus a reward of 10 counts 21 to 25, then adds a life and
        // leaves 5 shown and 5 real.
        mCoinsTimer = (mCoinsTimer + 1) % 10;
        if (mCoinsTimer == 0) {
            if (mCoinsDisplay < mCoins) {
                mCoinsDisplay++;

                if (mCoinsDisplay >= 25) {
                    mLives++;
                    playSound(mExtraLifeSound);
                    mCoinsDisplay -= 25;
                    mCoins -= 25;
                }

                // Coins and lives are saved only once the count-up catches up. The coin sound
                // plays only if rewardedAdCompleted() found the reward would not reach a life.
                if (mCoinsDisplay == mCoins) {
                    saveInteger("coins", mCoins);
                    saveInteger("lives", mLives);

                    if (mShouldPlayCoinRewardSound)
                        playSound(mCoinSound);
                }
            }
        }

        // Menu buttons slide out to the left, and the corner buttons slide down, by the same
        // offset. The continue and share buttons may not exist.
        Button continueButton = getButton(CONTINUE_BUTTON);
        if (continueButton != null)
            continueButton.setDrawOffset(-offsetX, 0);

        getButton(NEW_GAME_BUTTON).setDrawOffset(-offsetX, 0);
        getButton(HIGHSCORES_BUTTON).setDrawOffset(-offsetX, 0);

        getButton(PRIVACY_POLICY_BUTTON).setDrawOffset(-offsetX, 0);
        getButton(QUIT_BUTTON).setDrawOffset(-offsetX, 0);

        Button shareButton = getButton(SHARE_BUTTON);
        if (shareButton != null)
            shareButton.setDrawOffset(0, offsetX);

        getButton(GPG_BUTTON).setDrawOffset(0, offsetX);

        getButton(SOUND_CHECKBOX).setDrawOffset(0, offsetX);
        getButton(MUSIC_CHECKBOX).setDrawOffset(0, offsetX);

        mStarField.update();

        // At 0.01 per update, sliding in or out takes 100 updates.
        if (mState == 1) {
            mTransitionParam -= 0.01;
            if (mTransitionParam <= 0.0) {
                mTransitionParam = 0.0;
                mState = 0;

                // When the slide-in ends, at most one dialog opens, in this order of priority:
                // consent, then the game-over tutorial, then the rating request.
                setButtonsEnabled(true);

                if (mShouldShowConsentDialog) {
                    mShouldShowConsentDialog = false;
                    setDialog(new ConsentDialog(ConsentDialog.Type.CONSENT, 50));
                } else if (mShouldShowGameOverTutorial) {
                    mShouldShowGameOverTutorial = false;
                    final String gameOverTutorial[] = { "You can continue", "from where you", "were, but your", "score has been",
                                                        "reset." };
                    setDialog(new TutorialDialog(gameOverTutorial));
                    saveBoolean("tut_game_over", true);
                } else if (mShouldShowRateDialog) {
                    final String rateMessage[] = { "Do you enjoy this",
                                                   "game?",
                                                   "  Please support",
                                                   "us by rating it on",
                                                   "Google Play!"
                                                 };
                    MessageDialog messageDialog = new MessageDialog(rateMessage, MessageDialog.MessageDialogType.YES_NO);
                    messageDialog.setYesMessage(RATE_MESSAGE);
                    setDialog(messageDialog);

                    // rate_dlg is saved when the dialog opens, not when it is answered.
                    saveBoolean("rate_dlg", true);
                }
            }
        } else if (mState == -1) {
            mTransitionParam += 0.01;
            if (mTransitionParam >= 1.0) {
                mTransitionParam = 1.0;

                stopMusic();

                // Only PLAY_MESSAGE and QUIT_MESSAGE are set before a slide-out. The return skips
                // this frame's sparkle update once the screen has changed.
                if (mMessage == PLAY_MESSAGE) {
                    setScreen(new GetReadyScreen());
                } else if (mMessage == QUIT_MESSAGE) {
                    terminate();
                }
                return;
            }
        } else {
            --mBlingTimer;
            if (mBlingTimer <= 0) {
                // The next sparkle comes after 100, 150, 200 or 250 updates.
                mBlingTimer = 100 + (int)(Math.random() * 4) * 50;
                addBling();
            }
        }

        if (mBlingAnimation != null)
            mBlingAnimation.update();
    }


    /**
     * The star field and sparkle keep moving while the screen is idle.
     */
    @Override public void updateIdle() {
        mStarField.update();
        if (mBlingAnimation != null)
            mBlingAnimation.update();
    }


    private void addBling() {
        // Math.random() is below 1, so r is 0 to 20. The default case covers r == 20. Each offset
        // is measured from the logo's top-left corner.
        int r = (int)(Math.random() * 21);
        int x = 0;
        int y = 0;
        switch(r) {
            case 0:
                x = 5;
                y = 5;
                break;

            case 1:
                x = 19;
                y = 3;
                break;

            case 2:
                x = 37;
                y = 5;
                break;

            case 3:
                x = 53;
                y = 5;
                break;

            case 4:
                x = 67;
                y = 3;
                break;

            case 5:
                x = 84;
                y = 2;
                break;

            case 6:
                x = 95;
                y = 3;
                break;

            case 7:
                x = 113;
                y = 5;
                break;

            case 8:
                x = 127;
                y = 3;
                break;

            case 9:
                x = 135;
                y = 3;
                break;

            case 10:
                x = 153;
                y = 5;
                break;

            case 11:
                x = 14;
                y = 22;
                break;

            case 12:
                x = 26;
                y = 14;
                break;

            case 13:
                x = 42;
                y = 15;
                break;

            case 14:
                x = 62;
                y = 22;
                break;

            case 15:
                x = 74;
                y = 10;
                break;

            case 16:
                x = 102;
                y = 14;
                break;

            case 17:
                x = 118;
                y = 18;
                break;

            case 18:
                x = 130;
                y = 22;
                break;

            case 19:
                x = 142;
                y = 18;
                break;

            default:
                x = 151;
                y = 19;
                break;
        }

        // A single sparkle animation is created once, then moved and restarted for each new
        // sparkle.
        if (mBlingAnimation == null)
            mBlingAnimation = new Animation(mBlingImage, mLogoX + x, mLogoY + y, 8, true);
        else {
            mBlingAnimation.setPosition(mLogoX + x, mLogoY + y, true);
            mBlingAnimation.reset();
        }
    }


    @Override public void draw(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fill();

        mStarField.draw(graphics, mTransitionParam);

        // The logo cel index falls with mTransitionParam and reaches cel 0 when the menu is idle.
        graphics.drawImageCel(mLogoImage, mLogoX, mLogoY, (int)(mTransitionParam * mLogoImage.getCels()));

        if (mScore > 0) {
            int offsetX = (int)(Math.min(mTransitionParam * 2.0, 1.0) * 176);
            offsetX = (offsetX / 8) * 8;

            // The label and the score slide in from opposite sides, using the same rounded offset
            // as the buttons.
            graphics.write(mFont, "Your top score", (getWidth() / 2) - offsetX, mLogoY + 40, 0);
            graphics.write(mPurpleFont, mScore, (getWidth() / 2) + offsetX, mLogoY + 56, 6, 0);
        }

        if (getButton(CONTINUE_BUTTON) != null) {
            double p = mTransitionParam * 2.0;

            // This offset is not capped, unlike the one for the buttons, so the stats bar slides
            // in over the whole transition.
            int offsetX = (int)(p * getWidth());

            graphics.drawImage(mHeartIconImage, 0 - offsetX, 0);
            graphics.write(mSpriteFont, "*", 16 - offsetX, 4, -1);
            graphics.write(mSpriteFont, mLives, 24 - offsetX, 4, -1);

            int coinsX = getWidth() - 32 - 2;
            // The coin icon moves 8 pixels left for a second digit. The width check uses mCoins,
            // not the shown count.
            if (mCoins > 9)
                coinsX -= 8;

            coinsX += offsetX;
            graphics.drawImage(mCoinIconImage, coinsX, 0);

            if (getButton(COINS_BUTTON) != null)
                graphics.drawImage(mEarnFreeImage, getWidth() - mEarnFreeImage.getWidth() - 2 + offsetX, 15);

            graphics.write(mSpriteFont, "*", coinsX + 16, 4, -1);
            graphics.write(mSpriteFont, mCoinsDisplay, coinsX + 24, 4, -1);
        }

        if (mBlingAnimation != null)
            mBlingAnimation.draw(graphics);

        // The base screen draws last, so what it draws sits on top of the menu graphics.
        super.draw(graphics);
    }


    @Override public void buttonPressed(int id) {
        // For sound, the click plays before turning sound off and after turning it on, so the
        // change is heard either way. The checkbox images are updated after the flag is saved.
        if (id == SOUND_CHECKBOX) {
            if (mSoundEnabled) {
                playSound(mCheckboxSound, 0.5f);
            }

            mSoundEnabled = !mSoundEnabled;

            setSoundEnabled(mSoundEnabled);

            if (mSoundEnabled) {
                playSound(mCheckboxSound, 0.5f);
            }

            saveBoolean("sfx", mSoundEnabled);

            updateCheckboxes();
        } else if (id == MUSIC_CHECKBOX) {
            mMusicEnabled = !mMusicEnabled;

            setMusicEnabled(mMusicEnabled);
            saveBoolean("music", mMusicEnabled);

            // Turning music back on restarts the title track.
            if (mMusicEnabled) {
                playMusic("music/title.ogg", true);
            }

            updateCheckboxes();

            playSound(mCheckboxSound, 0.5f);
        } else {
            playSound(mButtonSound, 0.5f);
        }
    }


    @Override public void buttonDepressed(int id) {
        // Pressing any button cancels a leaderboard request still waiting for sign-in.
        mShouldShowLeaderboard = false;

        if (id == NEW_GAME_BUTTON) {
            // With a continuable run, the player must confirm in a dialog, which is handled in
            // dialogClosed(). Otherwise a fresh run is saved and the menu slides out straight
            // away.
            if (getButton(CONTINUE_BUTTON) != null) {
                final String newGameMessage[] = { "Your progress will", "be lost!  Do you", "really want to", "start a new game?" };
                MessageDialog messageDialog = new MessageDialog(newGameMessage, MessageDialog.MessageDialogType.YES_NO);
                messageDialog.setYesMessage(NEW_GAME_MESSAGE);
                setDialog(messageDialog);
            } else {
                mState = -1;
                mMessage = PLAY_MESSAGE;

                saveBoolean("started", true);
                saveInteger("level", 1);
                saveInteger("score", 0);
                saveInteger("lives", 3);
                saveInteger("coins", 0);

                setButtonsEnabled(false);
            }
        } else if (id == CONTINUE_BUTTON) {
            mState = -1;
            mMessage = PLAY_MESSAGE;

            setButtonsEnabled(false);
        } else if (id == GPG_BUTTON) {
            if (isConnectedToGPG())
                signOutFromGPG();
            else
                signInToGPG();
        } else if (id == SHARE_BUTTON) {
            shareMessage("Crack the Roids",
                         "https://play.google.com/store/apps/details?id=com.talsalia.cracktheroids");
        } else if (id == HIGHSCORES_BUTTON) {
            if (isConnectedToGPG())
                showGPGLeaderboard();
            else {
                final String signInMessage[] = { "Would you like to", "sign in with", "Google?" };
                MessageDialog messageDialog = new MessageDialog(signInMessage, MessageDialog.MessageDialogType.YES_NO);
                messageDialog.setYesMessage(SIGN_IN_TO_GPG_MESSAGE);
                setDialog(messageDialog);
            }
        } else if (id == MORE_GAMES_BUTTON) {
            openURL("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
        } else if (id == PRIVACY_POLICY_BUTTON) {
            setDialog(new ConsentDialog(ConsentDialog.Type.REVOKE, 0));
        } else if (id == QUIT_BUTTON) {
            showQuitDialog();
        } else if (id == COINS_BUTTON) {
            // If no rewarded ad is ready, one is requested and a RewardedAdDialog is shown in the
            // meantime. Both paths can return EARN_COINS_MESSAGE, which plays the ad.
            if (rewardedAdReady())
                RewardedAdDialog.showReadyDialog(this, EARN_COINS_MESSAGE);
            else {
                loadRewardedAd();
                setDialog(new RewardedAdDialog(EARN_COINS_MESSAGE));
            }
        }
    }


    @Override public void rewardedAdCompleted() {
        resumeMusic();
        // Resetting mCoinsTimer restarts the 10-update count-up cycle. The coin sound is allowed
        // only when the new total stays under 25, since reaching 25 plays the extra-life sound.
        mCoins += 10;
        mCoinsTimer = 0;
        mShouldPlayCoinRewardSound = mCoins < 25;
    }


    @Override public void rewardedAdDismissed() {
        resumeMusic();
    }


    /**
     * The back button cancels a waiting leaderboard request and asks the player to confirm
     * quitting.
     */
    @Override public void backButtonPressed() {
        mShouldShowLeaderboard = false;
        showQuitDialog();
    }


    /**
     * Each dialog result is acted on here. Starting a new game and quitting both begin the
     * slide-out, and update() finishes them.
     */
    @Override public void dialogClosed(int dialogReturnMessage) {
        if (dialogReturnMessage == QUIT_MESSAGE) {
            mState = -1;
            mMessage = QUIT_MESSAGE;
            setButtonsEnabled(false);
        } else if (dialogReturnMessage == NEW_GAME_MESSAGE) {
            mState = -1;
            mMessage = PLAY_MESSAGE;
            saveInteger("level", 1);
            saveInteger("score", 0);
            saveInteger("lives", 3);
            saveInteger("coins", 0);
            // A coin count-up still running must not save the old run over the new one.
            mLives = 3;
            mCoins = 0;
            setButtonsEnabled(false);
        } else if (dialogReturnMessage == RATE_MESSAGE) {
            saveBoolean("rate", true);
            openURL("market://details?id=com.talsalia.cracktheroids");
        } else if (dialogReturnMessage == EARN_COINS_MESSAGE) {
            pauseMusic();
            showRewardedAd(this);
        } else if (dialogReturnMessage == SIGN_IN_TO_GPG_MESSAGE) {
            mShouldShowLeaderboard = true;
            signInToGPG();
        } else if (dialogReturnMessage == CONSENT_GIVEN_MESSAGE) {
            saveBoolean("consent", true);
        } else if (dialogReturnMessage == CONSENT_REVOKED_MESSAGE) {
            // Revoking consent saves the change and opens the consent dialog again right away.
            saveBoolean("consent", false);
            setDialog(new ConsentDialog(ConsentDialog.Type.CONSENT, 100));
        }
    }


    /**
     * A yes answer returns QUIT_MESSAGE to dialogClosed(), which starts the slide-out that ends
     * the app.
     */
    private void showQuitDialog() {
        final String quitMessage[] = { "Do you really want", "to quit the game?" };
        MessageDialog messageDialog = new MessageDialog(quitMessage, MessageDialog.MessageDialogType.YES_NO);
        messageDialog.setYesMessage(QUIT_MESSAGE);
        setDialog(messageDialog);
    }
}
