/*
 * Runs the game on the main thread. createPortraitView sizes a fixed logical frame once the
 * surface appears, and setScreen and onResume start a handler loop whose step updates the screen
 * and its dialog and scales the frame onto the view. Touches are mapped back into logical pixels
 * and routed to the dialog or the screen. Images, sounds and fonts load once per name and stay
 * cached. onPause stops the loop, pauses playing music and saves the time played; onResume
 * restarts them.
 */
package com.talsalia.engine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import ads.AdNetwork;
import playgames.PlayGames;

/**
 * The engine's host activity. It owns the view, the fixed 60 updates a second loop on the main
 * thread, the current screen, the caches of images, sounds and fonts, the preferences, sound and
 * music, and the ad and Play Games services. Screens reach it through {@link #sActivity}.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * One tick, about 16.67 ms, kept as a double so mNextTick does not drift by rounding each
     * tick.
     */
    static final double TICK_MS = 1000.0 / 60.0;
    /**
     * The stored value is mTicksPlayed, counted in ticks, not seconds.
     */
    private static final String TIME_PLAYED_KEY = "time_played";

    /** The running activity; the static members of Screen work on it. */
    static GameActivity sActivity;

    private SurfaceView mView;
    /**
     * Sizing arguments from createPortraitView, read when the surface is created.
     */
    private int mLogicalWidth;
    private int mMinHeight;
    private int mMaxHeight;
    private int mHeightStep;
    /**
     * The logical frame size, fixed at the first surfaceCreated; screens read it through
     * Screen.getWidth and getHeight.
     */
    int mWidth;
    int mHeight;
    /**
     * Scale and offsets place the frame centred in the view; onTouch inverts the same mapping.
     */
    float mScale;
    int mOffsetX;
    int mOffsetY;
    /**
     * Guards the frame bitmap and viewCreated so they happen once, while scale and offsets are
     * recomputed on every surfaceCreated.
     */
    private boolean mViewCreated;

    Screen mScreen;
    Bitmap mFrame;
    private Graphics mGraphics;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mResumed;
    private boolean mRunning;
    /**
     * Uptime in milliseconds at which the next tick is due.
     */
    private double mNextTick;
    private final Runnable mTick = new Runnable() {
        @Override public void run() {
            step();
            // Advancing from the previous target instead of from now keeps the average at 60 ticks
            // a second when one tick runs late.
            mNextTick += TICK_MS;
            long now = SystemClock.uptimeMillis();
            // More than 100 ms behind, for example after a stall, the schedule restarts from now
            // instead of running catch-up ticks back to back.
            if (mNextTick < now - 100) {
                mNextTick = now;
            }
            // Rounded only when posting: a target of 1016.67 posts at 1017, while the next target
            // stays 1033.33.
            mHandler.postAtTime(this, Math.round(mNextTick));
        }
    };

    /**
     * Keyed by asset name; nothing here removes entries, so each asset loads once for the
     * activity's life.
     */
    final HashMap<String, Image> mImages = new HashMap<>();
    private final HashMap<String, SoundEffect> mSounds = new HashMap<>();
    private final HashMap<String, BitmapFont> mFonts = new HashMap<>();
    final Random mRandom = new Random();

    private SharedPreferences mPreferences;
    /**
     * Ticks counted while the current screen counts time, loaded from and saved to preferences.
     */
    private long mTicksPlayed;

    private SoundPool mSoundPool;
    boolean mSoundEnabled = true;
    boolean mMusicEnabled = true;
    MediaPlayer mMusic;
    /**
     * Set only when onPause paused playing music, so onResume restarts that track and not music a
     * screen paused itself.
     */
    private boolean mMusicPausedByActivity;

    AdNetwork mAds;
    final PlayGames mPlayGames = new PlayGames();

    @Override protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so Screen's static helpers reach this activity from here on.
        sActivity = this;
        mPreferences = getSharedPreferences("game", MODE_PRIVATE);
        mTicksPlayed = mPreferences.getLong(TIME_PLAYED_KEY, 0);
        // Up to eight sound effects can play at once.
        mSoundPool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
    }

    /** Starts the ad network stand-in; no ad loads until the game asks for one. */
    protected void initAds() {
        // Until this runs mAds is null, and Screen's ad helpers read it directly.
        mAds = new AdNetwork(mHandler);
    }

    /**
     * Shows the layout and takes the view with viewId as the game view. The logical frame is width
     * pixels wide; its height follows the view's aspect ratio, clamped to minHeight..maxHeight and
     * rounded down to a multiple of heightStep. viewCreated() is called once the surface exists.
     */
    protected void createPortraitView(int layout, int viewId, int width, int minHeight, int maxHeight, int heightStep) {
        setContentView(layout);
        mLogicalWidth = width;
        mMinHeight = minHeight;
        mMaxHeight = maxHeight;
        mHeightStep = heightStep;
        mView = findViewById(viewId);
        // Sizing waits for surfaceCreated; this registers for the surface callbacks.
        mView.getHolder().addCallback(this);
        // Every touch event is consumed and handed to onTouch.
        mView.setOnTouchListener((v, event) -> {
            onTouch(event);
            return true;
        });
    }

    /** Called once the game view's surface exists. */
    public void viewCreated() {
    }

    @Override public void surfaceCreated(SurfaceHolder holder) {
        // When the view has not been laid out yet and reports zero, the display size is used
        // instead.
        int viewWidth = mView.getWidth() > 0 ? mView.getWidth() : getResources().getDisplayMetrics().widthPixels;
        int viewHeight = mView.getHeight() > 0 ? mView.getHeight() : getResources().getDisplayMetrics().heightPixels;
        if (!mViewCreated) {
            // Height at the view's aspect ratio, in long arithmetic: a 1080 by 2340 view with
            // width 240 gives 520.
            int height = (int) ((long) mLogicalWidth * viewHeight / viewWidth);
            height = Math.max(mMinHeight, Math.min(mMaxHeight, height));
            mWidth = mLogicalWidth;
            // Rounded down to a multiple of heightStep: with step 16, 520 becomes 512.
            mHeight = height / mHeightStep * mHeightStep;
            mFrame = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mGraphics = new Graphics(mFrame);
        }
        // The smaller ratio so the whole frame fits: 1080/240 is 4.5 and 2340/512 about 4.57, so
        // the scale is 4.5.
        mScale = Math.min((float) viewWidth / mWidth, (float) viewHeight / mHeight);
        // With scale 4.5 the frame covers 1080 by 2304, so mOffsetX is 0 and mOffsetY is 18.
        mOffsetX = (int) ((viewWidth - mWidth * mScale) / 2);
        mOffsetY = (int) ((viewHeight - mHeight * mScale) / 2);
        if (!mViewCreated) {
            mViewCreated = true;
            viewCreated();
        }
    }

    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** Replaces the current screen. */
    public void setScreen(Screen screen) {
        mScreen = screen;
        // Starts the loop only if none runs and the activity is resumed; otherwise the next step
        // just uses the new screen.
        startLoop();
    }

    @Override protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mMusicPausedByActivity) {
            mMusicPausedByActivity = false;
            resumeMusic();
        }
        if (mScreen != null) {
            mScreen.unpaused();
        }
        startLoop();
    }

    @Override protected void onPause() {
        super.onPause();
        mResumed = false;
        // Clearing mRunning and removing the pending tick stops the loop, so startLoop can later
        // post a fresh chain.
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
            mMusicPausedByActivity = true;
        }
        if (mScreen != null) {
            mScreen.paused();
        }
        // Saves the count here so ticks since the last whole-second save are kept if the process
        // ends.
        saveTimePlayed();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        stopMusic();
        mSoundPool.release();
    }

    @Override public void onBackPressed() {
        if (mScreen == null) {
            return;
        }
        if (mScreen.mDialog != null) {
            mScreen.mDialog.backButtonPressed();
        } else {
            mScreen.backButtonPressed();
        }
    }

    private void startLoop() {
        // Prevents a second tick chain, and running before a screen exists or while paused.
        if (mRunning || !mResumed || mScreen == null) {
            return;
        }
        mRunning = true;
        // Starting from now means time spent paused is not caught up.
        mNextTick = SystemClock.uptimeMillis();
        mHandler.post(mTick);
    }

    /** One update of the current screen and its dialog, then one frame drawn. */
    void step() {
        // Held locally so a setScreen made during update can be detected below.
        Screen screen = mScreen;
        if (screen.mDialog != null) {
            screen.updateIdle();
        } else {
            screen.update();
        }
        // The dialog is updated only if the screen was not replaced and still has a dialog; one
        // opened during update gets its first update in the same tick.
        if (screen == mScreen && screen.mDialog != null) {
            screen.mDialog.update();
        }
        // Checked on the screen current after the update; every 60 counted ticks, one second, the
        // total is written out.
        if (mScreen.mShouldCountTime && ++mTicksPlayed % 60 == 0) {
            saveTimePlayed();
        }
        drawFrame();
    }

    private void drawFrame() {
        // Cleared before the screen and again before the dialog, so neither inherits the other's
        // translation or clip.
        mGraphics.reset();
        mScreen.draw(mGraphics);
        if (mScreen.mDialog != null) {
            mGraphics.reset();
            mScreen.mDialog.draw(mGraphics);
        }
        SurfaceHolder holder = mView.getHolder();
        // Without a valid surface the frame is still drawn into the bitmap; only the copy to the
        // view is skipped.
        if (holder.getSurface() == null || !holder.getSurface().isValid()) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            // Black fills the bars around the scaled frame.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(mFrame, null, new Rect(mOffsetX, mOffsetY, mOffsetX + Math.round(mWidth * mScale),
                    mOffsetY + Math.round(mHeight * mScale)), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /** Touch ids given to screens start at 1; touches go to the dialog while one is open. */
    private void onTouch(MotionEvent event) {
        if (mScreen == null) {
            return;
        }
        int action = event.getActionMasked();
        for (int i = 0; i < event.getPointerCount(); i++) {
            // Only the pointer that went down or up reaches touchBegan or touchEnded; every
            // pointer is reported on a move.
            boolean actionPointer = i == event.getActionIndex();
            // View to logical pixels: with scale 4.5 and mOffsetY 18, a touch at y 468 maps to
            // 100.
            int x = (int) ((event.getX(i) - mOffsetX) / mScale);
            int y = (int) ((event.getY(i) - mOffsetY) / mScale);
            // Plus one so 0, the value Screen stores in Button.mTouchId when clearing a touch,
            // never matches a live pointer.
            int id = event.getPointerId(i) + 1;
            // Chosen per pointer, so a dialog opened while handling one pointer receives the later
            // ones.
            Screen target = mScreen.mDialog != null ? mScreen.mDialog : mScreen;
            if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) && actionPointer) {
                target.touchBegan(x, y, id);
            } else if (action == MotionEvent.ACTION_MOVE) {
                target.touchMoved(x, y, id);
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                    || action == MotionEvent.ACTION_CANCEL) && actionPointer) {
                target.touchEnded(x, y, id);
            }
        }
    }

    // Resources.

    Image getImage(String name) {
        Image image = mImages.get(name);
        if (image == null) {
            image = new Image(this, name);
            mImages.put(name, image);
        }
        return image;
    }

    SoundEffect getSoundEffect(String name) {
        SoundEffect sound = mSounds.get(name);
        if (sound == null) {
            // The descriptor is closed once SoundPool.load has taken it; a missing asset becomes
            // an IllegalArgumentException naming the sound.
            try (AssetFileDescriptor fd = getAssets().openFd(name)) {
                sound = new SoundEffect(mSoundPool.load(fd, 1));
            } catch (IOException e) {
                throw new IllegalArgumentException("No sound " + name, e);
            }
            mSounds.put(name, sound);
        }
        return sound;
    }

    BitmapFont getBitmapFont(String name) {
        BitmapFont font = mFonts.get(name);
        if (font == null) {
            font = new BitmapFont(this, name);
            mFonts.put(name, font);
        }
        return font;
    }

    // Sound and music.

    void playSound(SoundEffect sound, float left, float right) {
        if (mSoundEnabled) {
            // The effect's own volume scales each channel; priority 1, no repeat, normal rate.
            mSoundPool.play(sound.mSoundId, sound.mVolume * left, sound.mVolume * right, 1, 0, 1f);
        }
    }

    void playMusic(String name, boolean loop, float volume) {
        // Any current track is stopped first, so with music disabled the call still ends what was
        // playing.
        stopMusic();
        if (!mMusicEnabled) {
            return;
        }
        mMusic = new MediaPlayer();
        try (AssetFileDescriptor fd = getAssets().openFd(name)) {
            mMusic.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            mMusic.setLooping(loop);
            mMusic.setVolume(volume, volume);
            // prepare runs synchronously, before start.
            mMusic.prepare();
            mMusic.start();
        } catch (IOException e) {
            throw new IllegalArgumentException("No music " + name, e);
        }
    }

    void stopMusic() {
        // Cleared so onResume does not try to restart a track that no longer exists.
        mMusicPausedByActivity = false;
        if (mMusic != null) {
            mMusic.stop();
            mMusic.release();
            mMusic = null;
        }
    }

    void pauseMusic() {
        if (mMusic != null && mMusic.isPlaying()) {
            mMusic.pause();
        }
    }

    void resumeMusic() {
        // Does nothing while music is disabled, so re-enabling music does not restart a stopped
        // track.
        if (mMusic != null && mMusicEnabled && !mMusic.isPlaying()) {
            mMusic.start();
        }
    }

    void setMusicEnabled(boolean enabled) {
        mMusicEnabled = enabled;
        if (!enabled) {
            stopMusic();
        }
    }

    // Preferences.

    SharedPreferences preferences() {
        return mPreferences;
    }

    int timePlayed() {
        // Whole seconds, rounded down: 125 ticks give 2.
        return (int) (mTicksPlayed / 60);
    }

    private void saveTimePlayed() {
        // apply writes asynchronously and does not block the tick.
        mPreferences.edit().putLong(TIME_PLAYED_KEY, mTicksPlayed).apply();
    }

    // Outside the game.

    void openURL(String url) {
        // Opens the URL in whatever app handles it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    void shareMessage(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Always shows the chooser, titled with the subject.
        startActivity(Intent.createChooser(intent, subject));
    }
}
