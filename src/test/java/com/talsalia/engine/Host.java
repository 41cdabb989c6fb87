/*
 * Builds the whole game once in its constructor; every other method either reads the game's state
 * (screen, dialog, music, frame) or pushes input and then advances the main looper's clock. Time
 * moves only through frames, which converts a tick count to a duration and runs what falls due in
 * it. Input is given in logical pixels and mapped to view pixels through the game's offset and
 * scale. tap, drag, back and resume each end with frames so the game handles the input before the
 * caller looks.
 */
package com.talsalia.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talsalia.cracktheroids.MainActivity;
import com.talsalia.cracktheroids.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Plays the Android host's part under Robolectric and no more: builds MainActivity, fires the
 * SurfaceView holder's callbacks, tells the media player what the media are, advances the main
 * looper a frame at a time and feeds touches, back and pause/resume in logical coordinates.
 */
public class Host {
    public final ActivityController<MainActivity> mController;
    public final MainActivity mActivity;
    private final GameActivity mGame;
    private final SurfaceView mView;

    public Host() {
        // Every media source is reported as one hour long (3,600,000 ms) with no preparation
        // delay, so music starts without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        // setup runs the activity through create, start and resume and makes it visible.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // MainActivity is a GameActivity; the engine's package-private fields are read through
        // this reference.
        mGame = mActivity;
        mView = mActivity.findViewById(R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(mView).getFakeSurfaceHolder();
        // The fake holder never calls its callbacks itself, so they are fired here in the order a
        // real surface would use: created, then changed with the view's size.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, mView.getWidth(), mView.getHeight());
        }
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("game", Context.MODE_PRIVATE);
    }

    public Screen screen() {
        return mGame.mScreen;
    }

    public Screen dialog() {
        return mGame.mScreen.mDialog;
    }

    public android.media.MediaPlayer music() {
        return mGame.mMusic;
    }

    public Bitmap frame() {
        return mGame.mFrame;
    }

    public void frames(int count) {
        // Rounding to whole nanoseconds keeps a fractional TICK_MS from being truncated away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.round(count * GameActivity.TICK_MS * 1e6)));
    }

    /** Waits up to limit frames for the condition; returns whether it came true. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, int limit) {
        // The condition is checked before each frame, so one that already holds costs no frames.
        for (int i = 0; i < limit && !condition.getAsBoolean(); i++) {
            frames(1);
        }
        return condition.getAsBoolean();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Adding 0.5 aims at the centre of the logical pixel: with scale 2 and offset 0, x 17
        // becomes 35, which maps back to 17.5 and truncates to 17.
        MotionEvent event = MotionEvent.obtain(now, now, action, mGame.mOffsetX + (x + 0.5f) * mGame.mScale,
                mGame.mOffsetY + (y + 0.5f) * mGame.mScale, 0);
        mView.dispatchTouchEvent(event);
        event.recycle();
    }

    public void down(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(int x, int y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
    }

    public void up(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void tap(int x, int y) {
        down(x, y);
        // Two frames between down and up let the game see the press before the release, for three
        // frames in all.
        frames(2);
        up(x, y);
        frames(1);
    }

    public void drag(int x1, int y1, int x2, int y2, int steps) {
        down(x1, y1);
        for (int i = 1; i <= steps; i++) {
            frames(1);
            // Integer division truncates each step; the last step (i = steps) lands exactly on x2,
            // y2.
            move(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        up(x2, y2);
        frames(1);
    }

    public void back() {
        mActivity.onBackPressed();
        frames(1);
    }

    public void pause() {
        // No frames are advanced, because the game is paused.
        mController.pause();
    }

    public void resume() {
        mController.resume();
        frames(1);
    }

    /** Writes the current frame as a PNG, scaled up by scale. */
    public void save(File file, int scale) throws IOException {
        // filter false scales nearest-neighbour, so each game pixel becomes a sharp scale-by-scale
        // block.
        Bitmap big = Bitmap.createScaledBitmap(frame(), frame().getWidth() * scale, frame().getHeight() * scale, false);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
