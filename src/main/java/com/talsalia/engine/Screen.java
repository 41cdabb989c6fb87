package com.talsalia.engine;

import java.util.ArrayList;

import ads.AdNetwork;

/**
 * A screen or a dialog of the game. The activity updates and draws the current screen 60 times a
 * second; a screen may hold one dialog, which is updated and drawn on top of it and takes the
 * touches and the back button while it is open. The static members reach the running activity.
 */
public class Screen {
    Screen mDialog;
    private Screen mParent;
    boolean mShouldCountTime;
    private final ArrayList<Button> mButtons = new ArrayList<>();
    private boolean mButtonsEnabled = true;

    // Called by the engine; screens override what they need.

    public void update() {
    }

    /** Called instead of update() while this screen has a dialog. */
    public void updateIdle() {
    }

    /** Draws the buttons. */
    public void draw(Graphics g) {
        for (Button button : mButtons) {
            button.draw(g);
        }
    }

    public void backButtonPressed() {
    }

    public void paused() {
    }

    public void unpaused() {
    }

    public void buttonPressed(int id) {
    }

    public void buttonDepressed(int id) {
    }

    public void dialogClosed(int message) {
    }

    public void rewardedAdCompleted() {
    }

    public void rewardedAdDismissed() {
    }

    /** A press on an enabled button presses it; returns true when a button took the touch. */
    public boolean touchBegan(int x, int y, int id) {
        if (!mButtonsEnabled) {
            return false;
        }
        for (Button button : mButtons) {
            if (button.contains(x, y)) {
                button.mTouchId = id;
                button.mPressed = true;
                buttonPressed(button.mId);
                return true;
            }
        }
        return false;
    }

    /** The pressed button shows as pressed only while the touch stays on it. */
    public boolean touchMoved(int x, int y, int id) {
        for (Button button : mButtons) {
            if (button.mTouchId == id) {
                button.mPressed = button.contains(x, y);
                return true;
            }
        }
        return false;
    }

    /** Releasing on the pressed button calls buttonDepressed. */
    public boolean touchEnded(int x, int y, int id) {
        for (Button button : mButtons) {
            if (button.mTouchId == id) {
                button.mTouchId = 0;
                button.mPressed = false;
                if (button.contains(x, y)) {
                    buttonDepressed(button.mId);
                }
                return true;
            }
        }
        return false;
    }

    // Buttons.

    public void addButton(Button button) {
        mButtons.add(button);
    }

    public Button getButton(int id) {
        for (Button button : mButtons) {
            if (button.mId == id) {
                return button;
            }
        }
        return null;
    }

    /** Disabled buttons take no touches and lose any press in progress. */
    public void setButtonsEnabled(boolean enabled) {
        mButtonsEnabled = enabled;
        if (!enabled) {
            for (Button button : mButtons) {
                button.mTouchId = 0;
                button.mPressed = false;
            }
        }
    }

    // Screens and dialogs.

    public static void setScreen(Screen screen) {
        GameActivity.sActivity.setScreen(screen);
    }

    /** Sets this screen's one dialog; on a dialog, replaces that dialog in its parent. */
    public void setDialog(Screen dialog) {
        Screen owner = mParent != null ? mParent : this;
        owner.mDialog = dialog;
        dialog.mParent = owner;
    }

    public void close() {
        close(0);
    }

    /** Removes this dialog, then tells its parent with the message. */
    public void close(int message) {
        Screen parent = mParent;
        if (parent == null) {
            return;
        }
        if (parent.mDialog == this) {
            parent.mDialog = null;
        }
        mParent = null;
        parent.dialogClosed(message);
    }

    /** Seconds on screens that count time add to timePlayed(). */
    public void setShouldCountTime(boolean shouldCountTime) {
        mShouldCountTime = shouldCountTime;
    }

    public static int timePlayed() {
        return GameActivity.sActivity.timePlayed();
    }

    public static void terminate() {
        GameActivity.sActivity.finish();
    }

    public static void openURL(String url) {
        GameActivity.sActivity.openURL(url);
    }

    public static void shareMessage(String subject, String text) {
        GameActivity.sActivity.shareMessage(subject, text);
    }

    // Frame and resources.

    public static int getWidth() {
        return GameActivity.sActivity.mWidth;
    }

    public static int getHeight() {
        return GameActivity.sActivity.mHeight;
    }

    /** A random number from 0 to n - 1. */
    public static int randomInt(int n) {
        return GameActivity.sActivity.mRandom.nextInt(n);
    }

    /** Images are cached by name, so a cel layout set once holds for every later getImage. */
    public static Image getImage(String name) {
        return GameActivity.sActivity.getImage(name);
    }

    public static Image getImage(String name, int cols, int rows) {
        Image image = getImage(name);
        image.setCols(cols);
        image.setRows(rows);
        return image;
    }

    public static SoundEffect getSoundEffect(String name) {
        return GameActivity.sActivity.getSoundEffect(name);
    }

    public static BitmapFont getBitmapFont(String name) {
        return GameActivity.sActivity.getBitmapFont(name);
    }

    // Preferences.

    public static int loadInteger(String key) {
        return loadInteger(key, 0);
    }

    public static int loadInteger(String key, int defaultValue) {
        return GameActivity.sActivity.preferences().getInt(key, defaultValue);
    }

    public static boolean loadBoolean(String key) {
        return loadBoolean(key, false);
    }

    public static boolean loadBoolean(String key, boolean defaultValue) {
        return GameActivity.sActivity.preferences().getBoolean(key, defaultValue);
    }

    public static void saveInteger(String key, int value) {
        GameActivity.sActivity.preferences().edit().putInt(key, value).apply();
    }

    /** Saves the value only when it is larger than the one saved. */
    public static void saveMaxInteger(String key, int value) {
        if (value > loadInteger(key)) {
            saveInteger(key, value);
        }
    }

    public static void saveBoolean(String key, boolean value) {
        GameActivity.sActivity.preferences().edit().putBoolean(key, value).apply();
    }

    // Sound and music.

    public static void playSound(SoundEffect sound) {
        playSound(sound, 1f);
    }

    public static void playSound(SoundEffect sound, float volume) {
        GameActivity.sActivity.playSound(sound, volume, volume);
    }

    /** Pans the sound by x across the logical width. */
    public static void playSoundAtX(SoundEffect sound, int x) {
        float pan = Math.max(0f, Math.min(1f, (float) x / getWidth()));
        GameActivity.sActivity.playSound(sound, Math.min(1f, 2f * (1f - pan)), Math.min(1f, 2f * pan));
    }

    public static void setSoundEnabled(boolean enabled) {
        GameActivity.sActivity.mSoundEnabled = enabled;
    }

    public static void playMusic(String name, boolean loop) {
        playMusic(name, loop, 1f);
    }

    /** Replaces the current track; nothing plays while music is off. */
    public static void playMusic(String name, boolean loop, float volume) {
        GameActivity.sActivity.playMusic(name, loop, volume);
    }

    public static void stopMusic() {
        GameActivity.sActivity.stopMusic();
    }

    public static void pauseMusic() {
        GameActivity.sActivity.pauseMusic();
    }

    public static void resumeMusic() {
        GameActivity.sActivity.resumeMusic();
    }

    public static void setMusicEnabled(boolean enabled) {
        GameActivity.sActivity.setMusicEnabled(enabled);
    }

    // Ads (the ad network stand-in).

    public static void loadRewardedAd() {
        GameActivity.sActivity.mAds.load(GameActivity.sActivity.mAds.mRewarded);
    }

    public static boolean rewardedAdReady() {
        return GameActivity.sActivity.mAds.mRewarded.isReady();
    }

    public static boolean rewardedAdLoading() {
        return GameActivity.sActivity.mAds.mRewarded.isLoading();
    }

    /** A rewarded ad watched to the end calls the screen's rewardedAdCompleted(). */
    public static void showRewardedAd(Screen screen) {
        AdNetwork ads = GameActivity.sActivity.mAds;
        if (!ads.show(ads.mRewarded, screen::rewardedAdCompleted)) {
            screen.rewardedAdDismissed();
        }
    }

    public static void loadInterstitialAd() {
        GameActivity.sActivity.mAds.load(GameActivity.sActivity.mAds.mInterstitial);
    }

    public static boolean interstitialAdReady() {
        return GameActivity.sActivity.mAds.mInterstitial.isReady();
    }

    public static boolean interstitialAdShowing() {
        return GameActivity.sActivity.mAds.mInterstitial.isShowing();
    }

    public static void showInterstitialAd() {
        AdNetwork ads = GameActivity.sActivity.mAds;
        ads.show(ads.mInterstitial, () -> { });
    }

    // Google Play Games (the Play Games stand-in).

    public static boolean isConnectedToGPG() {
        return GameActivity.sActivity.mPlayGames.isSignedIn();
    }

    public static void signInToGPG() {
        GameActivity.sActivity.mPlayGames.signIn();
    }

    public static void signOutFromGPG() {
        GameActivity.sActivity.mPlayGames.signOut();
    }

    public static void submitGPGScore(int score) {
        GameActivity.sActivity.mPlayGames.submitScore(score);
    }

    public static void showGPGLeaderboard() {
        GameActivity.sActivity.mPlayGames.showLeaderboard();
    }
}
