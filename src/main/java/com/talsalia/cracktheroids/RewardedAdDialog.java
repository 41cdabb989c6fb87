/*
 * Shows a loading box with an animated spinner and a blinking "Please wait!" while a rewarded ad
 * loads. After a fixed 100-update minimum wait, it polls the ad state every update. Once the ad is
 * ready or loading has stopped, it hides the spinner for 50 updates. It then either replaces
 * itself with a Yes/No offer dialog or shows a "could not find" notice.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

// Wait for rewarded video ads to finish loading. When the
// ad is ready, switch to a "confirm ad" dialog.
public class RewardedAdDialog extends Screen {
    private static final int NO_BUTTON = 2;
    private static final int YES_BUTTON = 1;

    private int mOffsetX;
    private int mState;
    private int mYesMessage;
    private int mButtonPressed;
    private int mX;
    private int mY;
    private Image mBackgroundImage;
    private Image mLoaderImage;
    private int mLoaderFrame;
    private int mLoaderFrameTimer;
    private int mWaitTimer;
    private int mBlackTimer;
    private int mBlinkTimer;
    private BitmapFont mPurpleFont;

    /**
     * Builds the three-line Yes/No offer and shows it at once without a slide; choosing Yes makes
     * it close with yesMessage.
     */
    static void showReadyDialog(Screen screen, int yesMessage) {
        String[] lines = {"Would you like to", "watch an ad and", "earn 10 coins?"};
        MessageDialog messageDialog = new MessageDialog(lines, MessageDialog.MessageDialogType.YES_NO);
        messageDialog.setYesMessage(yesMessage);
        messageDialog.skipTransition();
        screen.setDialog(messageDialog);
    }

    RewardedAdDialog(int yesMessage) {
        mYesMessage = yesMessage;

        mBackgroundImage = getImage("dialog_3_lines.png");

        mLoaderImage = getImage("loader.png");
        mLoaderImage.setCols(4);
        mLoaderImage.setRows(2);

        mPurpleFont = getBitmapFont("font8b_purple");

        // Location.
        mX = ((getWidth() - mBackgroundImage.getWidth()) / 16) * 8;
        mY = ((getHeight() - mBackgroundImage.getHeight()) / 16) * 8;

        // Minimum number of updates before the ad state is first checked.
        mWaitTimer = 100;
    }

    @Override
    public void update() {
        // The spinner advances one cel every 4 updates and wraps after 8 cels.
        mLoaderFrameTimer += 1;
        mLoaderFrameTimer %= 4;
        if (mLoaderFrameTimer == 0) {
            mLoaderFrame += 1;
            mLoaderFrame %= 8;
        }

        mBlinkTimer += 1;
        // 100-update cycle; draw() shows the text only in its second half, so it blinks on for 50
        // and off for 50.
        mBlinkTimer %= 100;

        if (mState > 0) {
            mOffsetX += 8;
            if (mOffsetX >= 0) {
                mOffsetX = 0;
                mState = 0;
            }
        }

        if (mWaitTimer > 0) {
            mWaitTimer -= 1;
        } else if (mBlackTimer > 0) {
            mBlackTimer -= 1;
            if (mBlackTimer == 0) {
                if (rewardedAdReady()) {
                    RewardedAdDialog.showReadyDialog(this, mYesMessage);
                } else if (!rewardedAdLoading()) {
                    String[] lines = {"Could not find a", "rewarded video ad.", "Try again later!"};
                    TutorialDialog tutorialDialog = new TutorialDialog(lines);
                    tutorialDialog.skipTransition();
                    setDialog(tutorialDialog);
                }
            }
        } else if (!rewardedAdReady() && rewardedAdLoading()) {
            // Keep waiting until the ad is loaded.
        } else {
            // Reached when the ad is ready or loading has stopped, starting the 50-update hidden
            // phase.
            mBlackTimer = 50;
        }
    }

    @Override
    public void draw(Graphics g) {
        int dx = (mOffsetX / 8) * 8;
        g.translate(dx, 0);
        g.drawImage(mBackgroundImage, mX, mY);
        if (mBlackTimer == 0) {
            g.drawImageCel(mLoaderImage, (getWidth() - mLoaderImage.getCelWidth()) / 2, mY + 16, mLoaderFrame);
            if (mBlinkTimer >= 50) {
                g.write(mPurpleFont, "Please wait!", getWidth() / 2, mY + 40, 0);
            }
        }
        g.clearTranslate();
    }
}
