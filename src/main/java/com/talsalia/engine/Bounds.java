package com.talsalia.engine;

/**
 * An axis-aligned rectangle in logical pixels.
 */
public class Bounds {
    public double mX;
    public double mY;
    public double mWidth;
    public double mHeight;

    /** The size of one cel of the image, at x, y. */
    public Bounds(Image image, double x, double y) {
        mX = x;
        mY = y;
        mWidth = image.getCelWidth();
        mHeight = image.getCelHeight();
    }

    public Bounds(Image image) {
        this(image, 0, 0);
    }

    public Bounds(Bounds bounds) {
        mX = bounds.mX;
        mY = bounds.mY;
        mWidth = bounds.mWidth;
        mHeight = bounds.mHeight;
    }

    public double left() {
        return mX;
    }

    public double right() {
        return mX + mWidth;
    }

    public double top() {
        return mY;
    }

    public double bottom() {
        return mY + mHeight;
    }

    public double centerX() {
        return mX + 0.5 * mWidth;
    }

    public double centerY() {
        return mY + 0.5 * mHeight;
    }

    public boolean intersects(Bounds bounds) {
        return intersects(bounds.mX, bounds.mY, bounds.mWidth, bounds.mHeight);
    }

    /** True when the rectangles overlap; touching edges do not. */
    public boolean intersects(double x, double y, double width, double height) {
        return mX < x + width && x < mX + mWidth && mY < y + height && y < mY + mHeight;
    }
}
