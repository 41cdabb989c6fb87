package com.talsalia.cracktheroids;

import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class TalsaLiaScreen extends Screen {
    private Letter[] mLetters;
    private boolean mDone;
    private int mTimer;

    private class Letter {
        private Image mImage;
        private int mX;
        private int mY;
        private int mCel;
        private int mPause;
        /**
         * 1 while stepping cels up, 0 while holding the last cel, -1 while stepping back down.
         */
        private int mState;
        private int mTimer;
        private int mDuration;

        Letter(Image image, int x, int y, int pause) {
            mImage = image;
            mCel = 0;
            mX = x;
            mY = y;
            mPause = pause;

            mState = 1;
            mTimer = 0;
            mDuration = 75;
        }

        void setDuration(int duration) {
            mDuration = duration;
        }

        /**
         * Returns false once the letter has stepped below cel 0. Timing for the first letter: 16
         * paused, 30 rising (one cel per 10 updates to cel 3), 75 held and 40 falling, 161 updates
         * in all.
         */
        boolean update() {
            if (mPause > 0) {
                mPause--;
            } else if (mState == 1) {
                mTimer += 1;
                mTimer %= 10;
                if (mTimer == 0) {
                    mCel += 1;
                    if (mCel == 3) {
                        mState = 0;
                        mTimer = mDuration;
                    }
                }
            } else if (mState == 0) {
                // The hold lasts exactly mDuration updates; a duration of 0 would count down past
                // zero and never reach the falling state.
                mTimer -= 1;
                if (mTimer == 0) {
                    mState = -1;
                }
            } else {
                mTimer += 1;
                mTimer %= 10;
                if (mTimer == 0) {
                    mCel -= 1;
                    if (mCel < 0) {
                        return false;
                    }
                }
            }
            return true;
        }

        void draw(Graphics g) {
            // Letters stay invisible until their stagger pause ends.
            if (mPause > 0) {
                return;
            }
            g.drawImageCel(mImage, mX, mY, mCel);
        }
    }

    TalsaLiaScreen() {
        Image n_image = getImage("n.png", 4, 1);
        Image a_image = getImage("a.png", 4, 1);
        Image l_image = getImage("l.png", 4, 1);
        Image c_image = getImage("copyright.png", 1, 4);

        // Centres a 148 by 22 block for the word; each letter starts 3 pixels after the previous
        // cel's right edge.
        int l = (getWidth() - 148) / 2;
        int t = (getHeight() - 22) / 2;
        int x;
        int y = t;
        mLetters = new Letter[7];
        x = l;
        mLetters[0] = new Letter(n_image, x, y, 16);
        x += n_image.getCelWidth() + 3;
        mLetters[1] = new Letter(a_image, x, y, 32);
        x += a_image.getCelWidth() + 3;
        mLetters[2] = new Letter(a_image, x, y, 48);
        x += a_image.getCelWidth() + 3;
        mLetters[3] = new Letter(l_image, x, y, 64);
        x += l_image.getCelWidth() + 3;
        mLetters[4] = new Letter(a_image, x, y, 80);
        x += a_image.getCelWidth() + 3;
        mLetters[5] = new Letter(a_image, x, y, 96);
        mLetters[6] = new Letter(c_image, (getWidth() - c_image.getCelWidth()) / 2, getHeight() - c_image.getCelHeight() * 2, 16);
        // A 155-update hold makes it end at 16 + 30 + 155 + 40 = 241, the same update as the last
        // letter (96 + 145).
        mLetters[6].setDuration(155);

        mDone = false;
        mTimer = 50;
    }

    @Override
    public void update() {
        if (!mDone) {
            // done stays true only if every slot was already null at the start of the pass, so
            // mDone becomes true one update after the last letter is removed.
            boolean done = true;
            for (int i = 0; i < mLetters.length; i++) {
                if (mLetters[i] != null) {
                    boolean lettterDone = !mLetters[i].update();
                    if (lettterDone) {
                        mLetters[i] = null;
                    }
                    done = false;
                }
            }
            mDone = done;
        }
        if (mDone) {
            // The screen changes once mTimer drops below zero, 51 updates after mDone is set.
            mTimer--;
            if (mTimer < 0) {
                setScreen(new MainMenuScreen(false));
            }
        }
    }

    @Override
    public void draw(Graphics g) {
        g.setColor(0, 0, 0);
        g.fill();
        g.setColor(255, 255, 255);
        // Once mDone is set, only the black fill is drawn.
        if (!mDone) {
            for (Letter letter : mLetters) {
                if (letter != null) {
                    letter.draw(g);
                }
            }
        }
    }
}
