/*
 * Four movement directions plus NONE for no movement.
 */
package com.talsalia.cracktheroids;

enum Direction {NONE, LEFT, RIGHT, UP, DOWN}
