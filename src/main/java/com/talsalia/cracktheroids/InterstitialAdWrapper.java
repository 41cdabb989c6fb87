/*
 * Shows an interstitial ad over a black screen, then closes with the given message and requests
 * the next ad once the ad stops showing.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Graphics;
import com.talsalia.engine.Screen;

public class InterstitialAdWrapper extends Screen {

	private int mMessage;
	
	InterstitialAdWrapper(int message) {
		mMessage = message;
		showInterstitialAd();
	}
	
	@Override
	public void update() {
		
		if (!interstitialAdShowing()) {
			close(mMessage);
			loadInterstitialAd();
		}
		
	}

	@Override
	public void draw(Graphics g) {
		g.setColor(0, 0, 0);
		g.fill();
	}

}
