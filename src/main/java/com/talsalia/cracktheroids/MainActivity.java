/*
 * Starts the game's Android activity: it sets up ads and a portrait drawing surface, then shows
 * the first screen once the view exists.
 */
package com.talsalia.cracktheroids;

import android.os.Bundle;

import com.talsalia.engine.GameActivity;

public class MainActivity extends GameActivity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAds();
        createPortraitView(R.layout.mainsurfaceview_layout, R.id.surfaceview, 176, 280, 312, 8);
    }


    @Override public void viewCreated() {
        setScreen(new TalsaLiaScreen());
    }
}
