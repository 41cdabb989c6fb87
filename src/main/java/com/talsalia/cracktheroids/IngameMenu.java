/*
 * Pause menu that slides open from the screen's horizontal midline, offers resume and quit buttons
 * plus sound and music checkboxes, and slides shut before closing. mState drives its life cycle: 1
 * while opening, 0 while idle, and -1 while closing. In each state update moves mOffsetY by 4 in
 * the matching direction, and draw splits the content around the midline by that offset. Buttons
 * are disabled whenever the menu is moving, so presses only land while it is fully open. The
 * checkbox settings are read on construction and written back just before close(mMessage) is
 * called.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Button;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;

public class IngameMenu extends Screen {

	// Form
	private Image mBackgroundImage;
	private Image mHeadlineImage;
	
	// Layout
	private int mX, mY;
	/**
	 * Counts 0 to 99, one step per update; the headline is drawn only during the first 50 of every
	 * 100.
	 */
	private int mBlinkTimer;
	/**
	 * Value passed to close. It stays 0 for resume and the back button, and quit sets it to 1.
	 */
	private int mMessage;
	
	/**
	 * Pixel distance each half of the menu is pushed toward the midline: half the background
	 * height means fully hidden, and 0 means fully open.
	 */
	private int mOffsetY;
	private int mState;
	
	private boolean mSoundEnabled;
	private boolean mMusicEnabled;
	
	private SoundEffect mButtonSound;
	private SoundEffect mCheckboxSound;

	private final static int RESUME_BUTTON = 1;
	private final static int QUIT_BUTTON = 2;
	private final static int SOUND_CHECKBOX = 3;
	private final static int MUSIC_CHECKBOX = 4;
	
	IngameMenu() {
		
		// Preloads an interstitial ad only once timePlayed() exceeds 300.
		if (timePlayed() > 300) {
			loadInterstitialAd();
		}
		
		// Load form
		mBackgroundImage = getImage("ig_menu.png");
		mHeadlineImage = getImage("ig_menu_headline.png");
		
		// Layout
		mX = (int)(((getWidth() - mBackgroundImage.getWidth() + 8) / 16) * 8);
		mY = (int)(((getHeight() - mBackgroundImage.getHeight() + 8) / 16) * 8);
		
		// Load settings
		mSoundEnabled = loadBoolean("sfx", true);
		mMusicEnabled = loadBoolean("music", true);
		
		// Load SFX
		mButtonSound = getSoundEffect("sfx/button.ogg");
		mCheckboxSound = getSoundEffect("sfx/checkbox.ogg");

		// Resume button
		Image resumeButton = getImage("ig_menu_resume_btn.png");
		resumeButton.setRows(2);
		
		Button resume = new Button(RESUME_BUTTON, resumeButton);
		resume.setPressedCel(1);
		resume.setPosition(mX + 32, mY + 48);
		resume.setPadding(4);
		addButton(resume);
		
		// Quit button
		Image quitButton = getImage("ig_menu_quit_btn.png");
		quitButton.setRows(2);
		
		Button quit = new Button(QUIT_BUTTON, quitButton);
		quit.setPressedCel(1);
		quit.setPosition(mX + 32, mY + 64);
		quit.setPadding(4);
		addButton(quit);
		
		// Sound checkbox
		Image checkbox = getImage("ig_menu_sound_cb.png");
		checkbox.setRows(2);
		
		Button check = new Button(SOUND_CHECKBOX, checkbox);
		check.setPosition(mX + 24, mY + 88);
		check.setPadding(4);
		addButton(check);
		
		// Music checkbox
		checkbox = getImage("ig_menu_music_cb.png");
		checkbox.setRows(2);
		
		check = new Button(MUSIC_CHECKBOX, checkbox);
		check.setPosition(mX + 24, mY + 104);
		check.setPadding(4);
		addButton(check);
		
		// Must follow the addButton calls, since it looks the checkboxes up by id.
		updateCheckboxes();
		
		// Disable hidden buttons
		setButtonsEnabled(false);
		
		// Slide in
		mState = 1;
		mOffsetY = mBackgroundImage.getHeight() / 2;
		
	}
	
	private void updateCheckboxes() {
		
		Button b;
		
		b = getButton(SOUND_CHECKBOX);
		b.setCel(mSoundEnabled ? 1 : 0);
		
		b = getButton(MUSIC_CHECKBOX);
		b.setCel(mMusicEnabled ? 1 : 0);
		
	}

	@Override
	public void update() {

		mBlinkTimer = (mBlinkTimer + 1) % 100;
		
		if (mState == 1) { // Slide in 
			
			mOffsetY -= 4;
			
			// Clamped at 0 because the 4-pixel steps can overshoot; only then are the buttons
			// enabled.
			if (mOffsetY <= 0) {
				mOffsetY = 0;
				mState = 0;
				setButtonsEnabled(true);
			}
			
		} else if (mState == -1) { // Slide out
			
			mOffsetY += 4;

			if (mOffsetY >= mBackgroundImage.getHeight() / 2) {
				
				saveBoolean("sfx", mSoundEnabled);
				saveBoolean("music", mMusicEnabled);
				
				close(mMessage);
			}
		}
		
	}

	@Override
	public void draw(Graphics g) {
		
		if (mState == 0) {
			drawContent(g);
		} else {

			// Midline rounded down to a multiple of 8. The upper half is drawn shifted down and
			// the lower half shifted up, each clipped to its own side. The offset is also snapped
			// to 8, so 12 draws as 8.
			int h = getHeight() / 16 * 8;

			g.setClipRect(0, 0, getWidth(), h);
			g.translate(0, (mOffsetY / 8) * 8);
			
			drawContent(g);

			g.clearTranslate();
			g.setClipRect(0, h, getWidth(), getHeight() + h - h);
			g.translate(0, -(mOffsetY / 8) * 8);
			
			drawContent(g);
			
			g.clearTranslate();
			g.clearClipRect();
			
		}

	}
	
	private void drawContent(Graphics g) {

		g.drawImage(mBackgroundImage, mX, mY);

		if (mBlinkTimer < 50) {
			g.drawImage(mHeadlineImage, mX + 32, mY + 24);
		}
		
		// Draws the buttons added in the constructor on top of the background and headline.
		super.draw(g);
		
	}
	
	@Override
	public void buttonPressed(int id) {
		
		if (id == SOUND_CHECKBOX) {
			
			// The click plays before switching off and after switching on, so it is heard in both
			// directions.
			if (mSoundEnabled) {
				playSound(mCheckboxSound, 0.5f);
			}
			
			mSoundEnabled = !mSoundEnabled;
			setSoundEnabled(mSoundEnabled);
			
			if (mSoundEnabled) {
				playSound(mCheckboxSound, 0.5f);
			}
			
			updateCheckboxes();
			
		} else if (id == MUSIC_CHECKBOX) {
			
			mMusicEnabled = !mMusicEnabled;
			setMusicEnabled(mMusicEnabled);
			
			if (mMusicEnabled) {
				// Restarts the in-game track when music is switched back on.
				playMusic("music/ig.ogg", true, 0.75f);
			}
			
			updateCheckboxes();
			
			playSound(mCheckboxSound, 0.5f);
			
		} else {
			// Resume and quit only click on press; their action runs on release, in
			// buttonDepressed.
			playSound(mButtonSound, 0.5f);
		}
	}
	
	@Override
	public void buttonDepressed(int id) {
		
		if (id == RESUME_BUTTON) {
			setButtonsEnabled(false);
			mState = -1; // Start sliding out
		} else if (id == QUIT_BUTTON) {
			setButtonsEnabled(false);
			mState = -1; // Start sliding out
			mMessage = 1; // Quit and go back to main menu
		}
		
	}

	@Override
	public void backButtonPressed() {
		// Ignored while sliding, so the back button cannot interrupt or restart a slide.
		if (mState == 0) { // Close menu
			setButtonsEnabled(false);
			mState = -1;
		}
	}

}
