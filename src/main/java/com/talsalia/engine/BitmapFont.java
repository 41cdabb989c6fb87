package com.talsalia.engine;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An 8 pixel monospace font from assets/fonts/NAME.ttf. The font file holds no colour:
 * font8b_purple draws in purple, the others in white.
 */
public class BitmapFont {
    static final int SIZE = 8;
    final Paint mPaint = new Paint();

    BitmapFont(GameActivity activity, String name) {
        mPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/" + name + ".ttf"));
        mPaint.setTextSize(9f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(name.equals("font8b_purple") ? 0xFFC070FF : Color.WHITE);
    }

    public int stringWidth(String text) {
        return text.length() * SIZE;
    }

    public int stringWidth(int number) {
        return stringWidth(String.valueOf(number));
    }

    public int height() {
        return SIZE;
    }
}
