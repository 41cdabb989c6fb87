/*
 * Names five ball kinds: normal, weak, large, fire and ice.
 */
package com.talsalia.cracktheroids;

enum BallType {
    NORMAL,
    WEAK,
    LARGE,
    FIRE,
    ICE
}
