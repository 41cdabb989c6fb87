/*
 * Animates stars flying toward the viewer. update moves every star nearer by a fixed depth step
 * and respawns it once it passes depth 0.5. draw projects each star out from the screen center and
 * picks a cel from its depth.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Graphics;
import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public class StarField {
	Image mImage;
	Star[] mStars;

	StarField(int numberOfStars) {
		mImage = Screen.getImage("bg_star.png");
		mImage.setCols(4);

		mStars = new Star[numberOfStars];

		for (int i = 0; i < mStars.length; i++) {
			mStars[i] = new Star();
		}
	}

	void update() {
		for (Star star : mStars) {
			star.update();
		}
	}

	void draw(Graphics g, double opacity) {
		for (Star star : mStars) {
			star.draw(g, opacity);
		}
	}

	class Star {
		double mX;
		double mY;
		double mZ;

		Star() {
			mX = 2.0 * Math.random() - 1.0;
			mY = 2.0 * Math.random() - 1.0;
			mZ = 3.0 * Math.random() + 3.0;
		}

		void update() {
			mZ = mZ - 0.02;

			if (mZ < 0.5) {
				mX = 2.0 * Math.random() - 1.0;
				mY = 2.0 * Math.random() - 1.0;
				// Adding 3 instead of resetting keeps the depths spread, so a star at 0.48 returns
				// at 3.48 and stays hidden until it drops below 3.
				mZ = mZ + 3.0;
			}
		}

		void draw(Graphics g, double opacity) {
			if (mZ >= 0.5 && mZ < 3.0) {
				double factor = 1.0 / mZ;
				double centerX = 0.5 * Screen.getWidth();
				double centerY = 0.5 * Screen.getHeight();

				// Nearer stars get higher cels, minus three times the opacity. At opacity 1.0 only
				// stars at depth 1.0 or less give cel 0; the rest go negative and are skipped.
				int frame = (mZ > 2 ? 0 : (mZ > 1.5 ? 1 : (mZ > 1.0 ? 2 : 3))) - (int) (3.0 * opacity);

				if (frame >= 0) {
					g.drawImageCel(mImage, (int) Math.round(centerX + centerX * mX * factor) - 2, (int) Math.round(centerY + centerY * mY * factor) - 2, frame);
				}
			}
		}
	}
}
