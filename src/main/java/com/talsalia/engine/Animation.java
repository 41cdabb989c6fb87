package com.talsalia.engine;

/**
 * Plays an image's cels once, one cel every delay updates. Nothing is drawn once it has played
 * through, nor while a pause set with setPause runs.
 */
public class Animation {
    private final Image mImage;
    private final int mDelay;
    private int mX;
    private int mY;
    private int mCel;
    private int mTimer;
    private int mPause;
    private boolean mDone;

    public Animation(Image image, int x, int y, int delay) {
        this(image, x, y, delay, false);
    }

    /** centred places the cel's centre at x, y instead of its top left corner. */
    public Animation(Image image, int x, int y, int delay, boolean centred) {
        mImage = image;
        mDelay = delay;
        setPosition(x, y, centred);
    }

    public void setPosition(int x, int y, boolean centred) {
        mX = centred ? x - mImage.getCelWidth() / 2 : x;
        mY = centred ? y - mImage.getCelHeight() / 2 : y;
    }

    /** Hidden and still for the next pause updates. */
    public void setPause(int pause) {
        mPause = pause;
    }

    public void reset() {
        mCel = 0;
        mTimer = 0;
        mDone = false;
    }

    /** Returns false once the last cel has been shown. */
    public boolean update() {
        if (mDone) {
            return false;
        }
        if (mPause > 0) {
            mPause--;
            return true;
        }
        if (++mTimer >= mDelay) {
            mTimer = 0;
            if (++mCel >= mImage.getCels()) {
                mDone = true;
                return false;
            }
        }
        return true;
    }

    public void draw(Graphics g) {
        if (!mDone && mPause == 0) {
            g.drawImageCel(mImage, mX, mY, mCel);
        }
    }
}
