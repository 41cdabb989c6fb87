/*
 * Shows a modal panel whose buttons depend on Type: CONSENT offers privacy-policy and accept
 * buttons, while REVOKE offers privacy-policy, cancel and revoke, and can also be dismissed by a
 * tap outside the panel or by the back button. The constructor centres the panel, adds its buttons
 * disabled and starts in the slide-in state. update moves mOffsetY 4 pixels per frame, down to 0
 * to open and back up to half the image height to close, and on closing passes mMessage to close.
 * draw shifts the screen's top and bottom halves apart by the offset, so the panel opens and
 * closes from the middle.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Button;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class ConsentDialog extends Screen {
    private static final int CONSENT_BUTTON = 1;

    private static final int REVOKE_BUTTON = 2;

    private static final int PRIVACY_POLICY_BUTTON = 3;

    private static final int CANCEL_BUTTON = 4;
    
    enum Type {CONSENT, REVOKE}
    private Type mType;
    
    private Image mBackgroundImage;

    private int mX;
    
    private int mY;

    private int mOffsetY;

    // 1 = sliding in, 0 = shown, -1 = sliding out
    private int mState;

    private int mCloseTouch;

    private int mMessage;

    private int mPauseTimer;

    private SoundEffect mButtonSound;

    ConsentDialog(Type type, int pauseTimer) {
        mType = type;
        mPauseTimer = pauseTimer;
        
        if (mType == Type.CONSENT) {
            mBackgroundImage = getImage("consent_give.png");
        } else {
            mBackgroundImage = getImage("consent_revoke.png");
        }
        // Centres the panel and rounds the margin half up to a multiple of 8: a 320-wide screen
        // with a 200-wide image gives (120 + 8) / 16 * 8 = 64, which is 60 rounded to 64.
        mX = ((getWidth() - mBackgroundImage.getWidth() + 8) / 16) * 8;
        mY = ((getHeight() - mBackgroundImage.getHeight() + 8) / 16) * 8;

        mButtonSound = getSoundEffect("sfx/button.ogg");

        if (mType == Type.CONSENT) {
            Image privacyPolicyImage = getImage("consent_privacy_policy_button.png", 1, 2);
            Button privacyPolicyButton = new Button(PRIVACY_POLICY_BUTTON, privacyPolicyImage);
            privacyPolicyButton.setPressedCel(1);
            privacyPolicyButton.setPosition(mX + 24, mY + 176);
            privacyPolicyButton.setPadding(4);
            addButton(privacyPolicyButton);

            Image acceptImage = getImage("consent_accept_button.png", 1, 2);
            Button acceptButton = new Button(CONSENT_BUTTON, acceptImage);
            acceptButton.setPressedCel(1);
            acceptButton.setPosition(mX + 56, mY + 192);
            acceptButton.setPadding(4);
            addButton(acceptButton);
        } else {
            Image privacyPolicyImage = getImage("consent_privacy_policy_button.png", 1, 2);
            Button privacyPolicyButton = new Button(PRIVACY_POLICY_BUTTON, privacyPolicyImage);
            privacyPolicyButton.setPressedCel(1);
            privacyPolicyButton.setPosition(mX + 24, mY + 136);
            privacyPolicyButton.setPadding(4);
            addButton(privacyPolicyButton);

            Image cancelImage = getImage("consent_cancel_button.png", 1, 2);
            Button cancelButton = new Button(CANCEL_BUTTON, cancelImage);
            cancelButton.setPressedCel(1);
            cancelButton.setPosition(mX + 96, mY + 152);
            cancelButton.setPadding(4);
            addButton(cancelButton);

            Image revokeImage = getImage("consent_revoke_button.png", 1, 2);
            Button revokeButton = new Button(REVOKE_BUTTON, revokeImage);
            revokeButton.setPressedCel(1);
            revokeButton.setPosition(mX + 16, mY + 152);
            revokeButton.setPadding(4);
            addButton(revokeButton);
        }

        // Buttons stay off during the pause and the slide-in, and update turns them on once
        // mOffsetY reaches 0.
        setButtonsEnabled(false);
        
        mState = 1;
        // Starting at half the image height pushes each half of a centred panel past the centre
        // line, where its clip hides it, so the panel appears to open from the middle.
        mOffsetY = mBackgroundImage.getHeight() / 2;
    }

    @Override
    public void update() {
        // Nothing moves while the pause timer runs, but the frame on which it reaches 0 already
        // begins the slide-in.
        if (mPauseTimer > 0) {
            --mPauseTimer;
            if (mPauseTimer > 0) {
                return;
            }
        }

        if (mState == 1) {
            mOffsetY -= 4;
            if (mOffsetY <= 0) {
                mOffsetY = 0;
                mState = 0;
                setButtonsEnabled(true);
            }
        } else if (mState == -1) {
            mOffsetY += 4;
            // Closes once the offset is back at its starting value, handing the message chosen by
            // the button to close.
            if (mOffsetY >= mBackgroundImage.getHeight() / 2) {
                close(mMessage);
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        if (mPauseTimer > 0) {
            return;
        }

        if (mState == 0) {
            drawContent(g);
        } else {
            // The split line is half the screen height, rounded down to a multiple of 8. The top
            // copy is clipped above it and moved down, and the bottom copy is clipped below it and
            // moved up, each by the offset floored to 8 pixels; an offset of 13 shifts by 8.
            int half = (getHeight() / 16) * 8;

            g.setClipRect(0, 0, getWidth(), half);
            g.translate(0, (mOffsetY / 8) * 8);
            drawContent(g);
            g.clearTranslate();

            g.setClipRect(0, half, getWidth(), getHeight() + half - half);
            g.translate(0, -(mOffsetY / 8) * 8);
            drawContent(g);
            g.clearTranslate();
            g.clearClipRect();
        }
    }

    /**
     * The background is drawn before super.draw so that whatever the base screen renders lands on
     * top of it in both halves.
     */
    private void drawContent(Graphics g) {
        g.drawImage(mBackgroundImage, mX, mY);
        
        super.draw(g);
    }

    @Override
    public void buttonPressed(int id) {
        // A press only plays a sound, and the action waits for the release in buttonDepressed.
        playSound(mButtonSound, 0.5f);
    }

    @Override
    public void buttonDepressed(int id) {
        // Consent, revoke and cancel each disable the buttons and start the slide-out, and each
        // sets a different message value for close. The privacy-policy button opens a page and
        // leaves the dialog open.
        if (id == CONSENT_BUTTON) {
            setButtonsEnabled(false);
            mState = -1;
            mMessage = 7;
        } else if (id == REVOKE_BUTTON) {
            setButtonsEnabled(false);
            mState = -1;
            mMessage = 8;
        }  else if (id == PRIVACY_POLICY_BUTTON) {
            openURL("https://android.game-studio.example/ctr_privacy_policy.html");
        }  else if (id == CANCEL_BUTTON) {
            setButtonsEnabled(false);
            mState = -1;
            mMessage = 0;
        }
    }

    /**
     * True when the point lies outside the panel rectangle, whose right and bottom edges are taken
     * 8 pixels in from the image size.
     */
    private boolean outsideTouch(int x, int y) {
        if (x >= mX && x <= mX + mBackgroundImage.getWidth() - 8
                && y >= mY && y <= mY + mBackgroundImage.getHeight() - 8) {
            return false;
        }
        return true;
    }

    @Override
   public boolean touchBegan(int x, int y, int id) {
        // In REVOKE mode, a touch that the base screen does not consume and that starts outside
        // the panel is remembered by its id, but only while no close touch is already tracked.
        // Returning true swallows every touch.
        if (!super.touchBegan(x, y, id) && mType == Type.REVOKE
                && mCloseTouch == 0 && outsideTouch(x, y)) {
            mCloseTouch = id;
        }

        return true;
   }

    @Override
    public boolean touchEnded(int x, int y, int id) {
        // used is true only when the base screen handled the release and the point is outside the
        // panel.
        boolean used = super.touchEnded(x, y, id) && outsideTouch(x, y);

        // Dismisses only when the same touch that began outside also ends outside, and mMessage is
        // left as it is.
        if (mType == Type.REVOKE && mCloseTouch == id) {
            mCloseTouch = 0;
            if (!used && outsideTouch(x, y)) {
                setButtonsEnabled(false);
                mState = -1;
            }
        }
        return true;
    }

    @Override
    public void backButtonPressed() {
        // Back closes only a REVOKE dialog, and only once it is fully shown, so it cannot
        // interrupt a slide.
        if (mType == Type.REVOKE) {
            if (mState == 0) {
                setButtonsEnabled(false);
                mState = -1;
            }
        }
    }
}
