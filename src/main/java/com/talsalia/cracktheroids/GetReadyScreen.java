/*
 * Shows "STAGE" with the stored level (default 1) and a "Get ready!" line blinking every 50
 * updates, then switches to the game screen.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BitmapFont;
import com.talsalia.engine.Graphics;
import com.talsalia.engine.Screen;

public class GetReadyScreen extends Screen {

	private BitmapFont mFont;
	private BitmapFont mPurpleFont;

	private int mLevel;
	private int mBlinkTimer;
	private int mTimer;

	GetReadyScreen()
	{
		mFont = getBitmapFont("font8b");
		mPurpleFont = getBitmapFont("font8b_purple");

		mLevel = loadInteger("level", 1);

		mTimer = 200;
	}

	@Override
	public void update()
	{
		mTimer--;

		// mTimer starts at 200 and is decremented first, so the switch happens on the 201st
		// update.
		if (mTimer < 0)
			setScreen(new GameScreen());

		mBlinkTimer++;
		mBlinkTimer %= 100;
	}

	@Override
	public void draw(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fill();

		g.write(mFont, "STAGE", getWidth() / 2 - 32, getHeight() / 2 - 16, -1);
		g.write(mFont, mLevel, getWidth() / 2 - 32 + 48, getHeight() / 2 - 16, 2, -1);

		if (mBlinkTimer >= 50)
			g.write(mPurpleFont, "Get ready!", getWidth() / 2, getHeight() / 2, 0);
	}
}
