/*
 * A floating label centred on a point, showing either a string or a number. It rises at a speed
 * that starts at 0.5 and drops by 0.005 on each update. It expires on the 100th update, after 99
 * visible steps and about 24.75 pixels of travel.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;

public class FlyingText {
    private BitmapFont mFont;

    private int mX;

    private double mY;

    private String mString;
    
    private int mNumber;

    private double mSpeed;

    FlyingText(BitmapFont font, double x, double y, String s) {
        mFont = font;
        mString = s;
        // Centres horizontally on x and vertically on y using the font's measured width and
        // height.
        mX = (int)Math.round(x) - mFont.stringWidth(mString) / 2;
        mY = y - 0.5 * mFont.height();
        mSpeed = 0.5;
    }

    FlyingText(BitmapFont font, double x, double y, int number) {
        mFont = font;
        mNumber = number;
        mX = (int)Math.round(x) - mFont.stringWidth(mNumber) / 2;
        mY = y - 0.5 * mFont.height();
        mSpeed = 0.5;
    }

    boolean update() {
        mSpeed -= 0.005;
        if (mSpeed <= 0.0) {
            return false;
        }
        mY -= mSpeed; 

        return true;
    }

    void draw(Graphics g) {
        // mString is null only for the number constructor, which selects the numeric write.
        if (mString != null) {
            g.write(mFont, mString, mX, (int)mY, -1);
        } else {
            g.write(mFont, mNumber, mX, (int)mY, -1);
        }
    }
}
