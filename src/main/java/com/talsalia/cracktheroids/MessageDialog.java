/*
 * Shows a modal box of text lines with either one OK button or Yes and No buttons, sliding in from
 * the left and out to the right. The constructor picks a background sized to the line count,
 * centres the box and places the buttons. The buttons stay disabled until update() has finished
 * the slide-in. A button press or the back key starts the slide-out, and update() then closes the
 * dialog. It sends the yes message only when the Yes button was chosen.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Button;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class MessageDialog extends Screen {
    /**
     * Button ids passed to Button and later reported to buttonDepressed(); the OK button is also
     * created with id 2, so closing through OK takes the plain close() path.
     */
    private static final int NO_BUTTON = 2;
    private static final int YES_BUTTON = 1;

    enum MessageDialogType {
        OK,
        YES_NO,
    }

    private int mOffsetX;
    /**
     * Above zero means sliding in, zero means shown and idle, below zero means sliding out.
     */
    private int mState;
    /**
     * Passed to close() only when Yes was pressed; defaults to 1 unless setYesMessage() is called.
     */
    private int mYesMessage;
    private int mButtonPressed;
    private int mX;
    private int mY;
    private String[] mLines;
    private Image mBackgroundImage;
    private BitmapFont mFont;
    private SoundEffect mButtonSound;

    MessageDialog(String[] lines, MessageDialogType dialogType) {
        mLines = lines;
        // A null array is treated as no lines, so draw() can always loop over mLines.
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
            // Five or more lines share the largest background, but draw() still writes every line,
            // eight pixels apart.
            default:
                mBackgroundImage = getImage("dialog_5_lines.png");
                break;
        }
        mFont = getBitmapFont("font8b");

        mButtonSound = getSoundEffect("sfx/button.ogg");

        // Location.
        mX = ((getWidth() - mBackgroundImage.getWidth()) / 16) * 8;
        mY = ((getHeight() - mBackgroundImage.getHeight()) / 16) * 8;

        // Button.
        Image buttonImage = getImage("ok_btn.png");
        buttonImage.setRows(2);
        if (dialogType == MessageDialogType.OK) {
            Button okButton = new Button(2, buttonImage);
            okButton.setNormalCel(1);
            okButton.setPressedCel(0);
            okButton.setPadding(4);
            okButton.setPosition(mX + 56, mY + mBackgroundImage.getHeight() - 16);
            addButton(okButton);
        } else {
            Button yesButton = new Button(YES_BUTTON, buttonImage);
            yesButton.setNormalCel(1);
            yesButton.setPressedCel(0);
            yesButton.setPadding(4);
            yesButton.setPosition(mX + 16, mY + mBackgroundImage.getHeight() - 16);
            addButton(yesButton);

            Image cancelButtonImage = getImage("cancel_btn.png");
            cancelButtonImage.setRows(2);
            Button cancelButton = new Button(NO_BUTTON, cancelButtonImage);
            cancelButton.setNormalCel(1);
            cancelButton.setPressedCel(0);
            cancelButton.setPadding(4);
            cancelButton.setPosition(mX + 96, mY + mBackgroundImage.getHeight() - 16);
            addButton(cancelButton);
        }
        // Disabled so no press registers while the box is still moving; update() or
        // skipTransition() turns them back on.
        setButtonsEnabled(false);

        mYesMessage = 1;
        mState = 1;
        // Starts one full box width (176) to the left; at 8 pixels per update, the slide-in takes
        // 22 updates.
        mOffsetX = -176;
    }

    void setYesMessage(int yesMessage) {
        mYesMessage = yesMessage;
    }

    /**
     * Puts the dialog straight into the idle, shown state with buttons live, so it appears without
     * sliding.
     */
    void skipTransition() {
        mOffsetX = 0;
        mState = 0;
        setButtonsEnabled(true);
    }

    @Override
    public void update() {
        if (mState > 0) {
            mOffsetX += 8;
            if (mOffsetX >= 0) {
                mOffsetX = 0;
                mState = 0;
                setButtonsEnabled(true);
            }
        } else if (mState < 0) {
            mOffsetX += 8;
            // Slide-out takes 22 updates from offset 0 to 176 before the dialog is closed.
            if (mOffsetX >= 176) {
                if (mButtonPressed == YES_BUTTON) {
                    close(mYesMessage);
                } else {
                    close();
                }
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        // Snaps the shift to a multiple of 8; offsets that start at -176 or 0 and move by 8
        // already satisfy this.
        int dx = (mOffsetX / 8) * 8;
        g.translate(dx, 0);
        g.drawImage(mBackgroundImage, mX, mY);
        for (int i = 0; i < mLines.length; i++) {
            g.write(mFont, mLines[i], mX + 8, mY + 8 + i * 8, 0xFFFFFFFF);
        }
        // Draws the buttons inside the same translation, so they slide with the box.
        super.draw(g);
        g.clearTranslate();
    }

    @Override
    public void buttonDepressed(int buttonId) {
        // Disabling first stops a second press from overwriting mButtonPressed during the
        // slide-out.
        setButtonsEnabled(false);
        mState = -1;
        mButtonPressed = buttonId;
        playSound(mButtonSound, 0.5f);
    }

    @Override
    public void backButtonPressed() {
        // Only handled while idle, so the back key is ignored while sliding; it counts as No and,
        // unlike a button, plays no sound.
        if (mState == 0) {
            setButtonsEnabled(false);
            mState = -1;
            mButtonPressed = NO_BUTTON;
        }
    }
}
