/*
 * Holds shared paddle and cannon images in static fields so other classes can use them without
 * loading them again. The fields stay null until loadResources() has run, so it must be called
 * before any of them are read.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.Image;
import com.talsalia.engine.Screen;

public final class Res {
    static Image IMAGE_PADDLE_1;
    static Image IMAGE_PADDLE_2;
    static Image IMAGE_PADDLE_3;
    static Image IMAGE_PADDLE_4;
    static Image IMAGE_PADDLE_5;
    static Image IMAGE_PADDLE_6;

    static Image IMAGE_CANNON_LEFT;
    static Image IMAGE_CANNON_RIGHT;

    static void loadResources() {
        IMAGE_PADDLE_1 = Screen.getImage("paddle_1.png");
        IMAGE_PADDLE_2 = Screen.getImage("paddle_2.png");
        IMAGE_PADDLE_3 = Screen.getImage("paddle_3.png");
        IMAGE_PADDLE_4 = Screen.getImage("paddle_4.png");
        IMAGE_PADDLE_5 = Screen.getImage("paddle_5.png");
        IMAGE_PADDLE_6 = Screen.getImage("paddle_6.png");
        IMAGE_CANNON_LEFT = Screen.getImage("cannon_left.png");
        IMAGE_CANNON_RIGHT = Screen.getImage("cannon_right.png");
    }
}
