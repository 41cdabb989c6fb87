package com.talsalia.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws into a bitmap in logical pixels: the frame, or an offscreen one made with
 * Graphics(width, height). Drawing is moved by translate() and limited by setClipRect().
 */
public class Graphics {
    final Bitmap mBitmap;
    private final Canvas mCanvas;
    private final Paint mPaint = new Paint();
    private final Rect mSource = new Rect();
    private final Rect mTarget = new Rect();
    private int mTranslateX;
    private int mTranslateY;
    private final int mBaseSave;

    /** An offscreen bitmap of this size. */
    public Graphics(int width, int height) {
        this(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    Graphics(Bitmap bitmap) {
        mBitmap = bitmap;
        mCanvas = new Canvas(bitmap);
        mBaseSave = mCanvas.save();
        mPaint.setColor(Color.BLACK);
    }

    /** Clears translation and clip before each frame. */
    void reset() {
        clearTranslate();
        clearClipRect();
    }

    public void setColor(int r, int g, int b) {
        mPaint.setColor(0xFF000000 | (r << 16) | (g << 8) | b);
    }

    /** Fills the whole bitmap, within the clip, with the colour. */
    public void fill() {
        mCanvas.drawRect(0, 0, mBitmap.getWidth(), mBitmap.getHeight(), mPaint);
    }

    public void translate(int dx, int dy) {
        mTranslateX += dx;
        mTranslateY += dy;
    }

    public void clearTranslate() {
        mTranslateX = 0;
        mTranslateY = 0;
    }

    /** Limits drawing to the rectangle at x, y of this width and height. */
    public void setClipRect(int x, int y, int width, int height) {
        mCanvas.restoreToCount(mBaseSave);
        mCanvas.save();
        mCanvas.clipRect(x, y, x + width, y + height);
    }

    public void clearClipRect() {
        mCanvas.restoreToCount(mBaseSave);
        mCanvas.save();
    }

    public void drawImage(Image image, int x, int y) {
        mCanvas.drawBitmap(image.mBitmap, x + mTranslateX, y + mTranslateY, null);
    }

    /** Draws one cel; a cel outside the image draws nothing. */
    public void drawImageCel(Image image, int x, int y, int cel) {
        if (cel < 0 || cel >= image.getCels()) {
            return;
        }
        int width = image.getCelWidth();
        int height = image.getCelHeight();
        int left = cel % image.getCols() * width;
        int top = cel / image.getCols() * height;
        mSource.set(left, top, left + width, top + height);
        mTarget.set(x + mTranslateX, y + mTranslateY, x + mTranslateX + width, y + mTranslateY + height);
        mCanvas.drawBitmap(image.mBitmap, mSource, mTarget, null);
    }

    /** Draws another Graphics' bitmap at x, y. */
    public void drawGraphics(Graphics graphics, int x, int y) {
        mCanvas.drawBitmap(graphics.mBitmap, x + mTranslateX, y + mTranslateY, null);
    }

    /** align -1 starts the text at x, 0 centres it on x, 1 ends it at x. */
    public void write(BitmapFont font, String text, int x, int y, int align) {
        int left = x + mTranslateX;
        if (align == 0) {
            left -= font.stringWidth(text) / 2;
        } else if (align > 0) {
            left -= font.stringWidth(text);
        }
        int baseline = y + mTranslateY + BitmapFont.SIZE - 1;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            float glyphX = left + i * BitmapFont.SIZE + (BitmapFont.SIZE - font.mPaint.measureText(c)) / 2;
            mCanvas.drawText(c, glyphX, baseline, font.mPaint);
        }
    }

    public void write(BitmapFont font, int number, int x, int y, int align) {
        write(font, String.valueOf(number), x, y, align);
    }

    /** Pads the number with zeros to the given digits. */
    public void write(BitmapFont font, int number, int x, int y, int digits, int align) {
        write(font, String.format("%0" + digits + "d", number), x, y, align);
    }
}
