/*
 * Loads an asset image and divides it into a grid of equal cels, one cel until setCols or setRows
 * change it; Graphics.drawImageCel finds a cel's rectangle from getCols and the cel size.
 */
package com.talsalia.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image from the assets, split into cels by columns and rows. Cels are numbered row by row.
 */
public class Image {
    final Bitmap mBitmap;
    private int mCols = 1;
    private int mRows = 1;

    Image(GameActivity activity, String name) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the file's pixel size instead of scaling for screen density, so cel sizes match
        // the asset.
        options.inScaled = false;
        try (InputStream in = activity.getAssets().open(name)) {
            mBitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalArgumentException("No image " + name, e);
        }
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getHeight() {
        return mBitmap.getHeight();
    }

    public void setCols(int cols) {
        mCols = cols;
    }

    public void setRows(int rows) {
        mRows = rows;
    }

    public int getCols() {
        return mCols;
    }

    public int getCels() {
        return mCols * mRows;
    }

    public int getCelWidth() {
        // Integer division: a 100 pixel wide image in 3 columns gives 33 pixel cels, and the last
        // pixel column lies in no cel.
        return getWidth() / mCols;
    }

    public int getCelHeight() {
        return getHeight() / mRows;
    }
}
