package com.talsalia.engine;

/**
 * A button drawn from an image's cels, or an invisible hotspot. It shows its pressed cel while
 * pressed, if it has one; padding widens the area that takes touches, and the draw offset moves
 * only the drawing.
 */
public class Button {
    final int mId;
    private final Image mImage;
    private int mX;
    private int mY;
    private final int mWidth;
    private final int mHeight;
    private int mNormalCel;
    private int mPressedCel = -1;
    private int mPadding;
    private int mDrawOffsetX;
    private int mDrawOffsetY;
    boolean mPressed;
    int mTouchId;

    public Button(int id, Image image) {
        mId = id;
        mImage = image;
        mWidth = image.getCelWidth();
        mHeight = image.getCelHeight();
    }

    /** An invisible hotspot. */
    public Button(int id, int x, int y, int width, int height) {
        mId = id;
        mImage = null;
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public void setPosition(int x, int y) {
        mX = x;
        mY = y;
    }

    public void setNormalCel(int cel) {
        mNormalCel = cel;
    }

    public void setPressedCel(int cel) {
        mPressedCel = cel;
    }

    /** Sets the cel shown while not pressed, e.g. a checkbox's state. */
    public void setCel(int cel) {
        mNormalCel = cel;
    }

    public void setPadding(int padding) {
        mPadding = padding;
    }

    public void setDrawOffset(int dx, int dy) {
        mDrawOffsetX = dx;
        mDrawOffsetY = dy;
    }

    boolean contains(int x, int y) {
        return x >= mX - mPadding && x < mX + mWidth + mPadding && y >= mY - mPadding && y < mY + mHeight + mPadding;
    }

    void draw(Graphics g) {
        if (mImage != null) {
            int cel = mPressed && mPressedCel >= 0 ? mPressedCel : mNormalCel;
            g.drawImageCel(mImage, mX + mDrawOffsetX, mY + mDrawOffsetY, cel);
        }
    }
}
