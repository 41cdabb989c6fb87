/*
 * An enemy that flies along random cubic Bezier curves between tiles and repairs broken bricks.
 * Each leg ends in a pause of 50 units over a broken brick or 200 otherwise. After the pause it
 * starts a 100-unit fix if the brick is still broken, or else picks a new destination, preferring
 * a broken brick that no fixer has as its tile. If its brick loses stamina during a pause, the
 * fixer takes a normal hit; during a fix, it is sent to a random tile instead. It has three
 * stamina, and each hit drops a shorter-paddle bonus while it survives or a longer-paddle bonus
 * when it dies.
 */
package com.talsalia.cracktheroids;

import com.talsalia.engine.BezierCurve;
import com.talsalia.engine.Bounds;
import com.talsalia.engine.Screen;
import com.talsalia.engine.SoundEffect;
import com.talsalia.engine.Tilemap;

public class Fixer extends Enemy {
    private int mBrickStamina;

    private int mStamina;

    private int mTileX;
    
    private int mTileY;

    private BezierCurve mCurve;

    private double mParam;

    private double mSpeed;

    private double mPauseTimer;

    private double mFixTimer;

    private SoundEffect mHitSound;

    private SoundEffect mFixSound;

    private GameScreen mGameScreen;

    Fixer(Tilemap tilemap, GameScreen gameScreen, int tileX, int tileY) {
        super(tilemap);

        mGameScreen = gameScreen;

        mImage = Screen.getImage("fixer.png");
        mImage.setCols(6);
        mImage.setRows(4);
        mShadowImage = Screen.getImage("fixer_shadow.png");
        mShadowImage.setCols(6);
        mShadowImage.setRows(2);
        // Centres the sprite within tile (tileX, tileY), using integer division for the margin.
        mBounds = new Bounds(mImage, 
            (double)(tileX * mTilemap.getCelWidth() + (mTilemap.getCelWidth() - mImage.getCelWidth()) / 2), 
            (double)(tileY * mTilemap.getCelHeight() + (mTilemap.getCelHeight() - mImage.getCelHeight()) / 2));

        mCurve = new BezierCurve();
        mCurve.setPoint(3, mBounds.mX, mBounds.mY);

        findNewDestination(false);
        mFrame = Screen.randomInt(mImage.getCols());
        mHitFrameOffset = 12;
        mFrameDelay = 16;

        mStamina = 3;
        mScore = 500;

        mHitSound = Screen.getSoundEffect("sfx/enemy_hit1.ogg");
        mFixSound = Screen.getSoundEffect("sfx/fixer2.ogg");
        mFixSound.setVolume(0.8f);
    }

    /**
     * With findTarget false the destination is always a random tile. With true it asks for a
     * broken brick and drops it if any fixer, this one included, already has that tile.
     */
    private void findNewDestination(boolean findTarget) {
        GameScreen.Brick target = null;

        if (findTarget) {
            target = mGameScreen.getBrokenBrick();
            if (target != null) {
                // Skip bricks that another fixer is already heading for
                Enemy[] enemies = mGameScreen.getEnemies();
                for (int i = 0; i < enemies.length; ++i) {
                    if (enemies[i] instanceof Fixer) {
                        Fixer fixer = (Fixer)enemies[i];
                        if (fixer.mTileX == target.mTileX && fixer.mTileY == target.mTileY) {
                            target = null;
                            break;
                        }
                    }
                }
            }
        }

        if (target == null) {
            mTileX = (int)(Math.random() * mTilemap.getCols());
            // Random destinations are limited to the top six rows.
            mTileY = (int)(Math.random() * 6.0); 
        } else {
            mTileX = target.mTileX;
            mTileY = target.mTileY;
        }

        double sx = mBounds.mX;
        double sy = mBounds.mY;
        double ex = mTileX * mTilemap.getCelWidth();
        double ey = mTileY * mTilemap.getCelHeight();

        // Shifts the end point half a tile toward each connected side; a brick connected right and
        // down ends half a tile right of and below its own tile.
        if (target != null) {
            if (target.mConnectedDown) {
                ey += 0.5 * mTilemap.getCelHeight();
            }
            if (target.mConnectedUp) {
                ey -= 0.5 * mTilemap.getCelHeight();
            }
            if (target.mConnectedRight) {
                ex += 0.5 * mTilemap.getCelWidth();
            }
            if (target.mConnectedLeft) {
                ex -= 0.5 * mTilemap.getCelWidth();
            }
        }

        mCurve.setPoint(0, sx, sy);
        // Both control points are random points inside the rectangle spanned by start and end, so
        // the curve bends but stays within that rectangle.
        mCurve.setPoint(1, sx + Math.random() * (ex - sx), sy + Math.random() * (ey - sy));
        mCurve.setPoint(2, sx + Math.random() * (ex - sx), sy + Math.random() * (ey - sy));
        mCurve.setPoint(3, ex, ey);

        mParam = 0.0;

        // The parameter step per unit of delta is 1/dist toward a target and 0.5/dist when
        // wandering, so a 100-pixel leg takes 100 or 200 units. A zero-length leg finishes in one
        // step.
        double dist = Math.sqrt((ex - sx) * (ex - sx) + (ey - sy) * (ey - sy));
        if (dist > 0.0) {
            if (target != null) {
                mSpeed = 1.0 / dist;
            } else {
                mSpeed = 0.5 / dist;
            }
        } else {
            mSpeed = 1.0;
        }

        mParam = 0.0;

        mPauseTimer = 0.0;
        mFixTimer = 0.0;
        mBaseFrame = 0;
        mFrameDelay = 16;
    }

    private void updatePosition() {
        mBounds.mX = mCurve.x(mParam);
        mBounds.mY = mCurve.y(mParam);
    }

    @Override
    public boolean update(double delta) {
        // A dead fixer returns false without animating.
        if (mStamina == 0) {
            return false;
        }

        updateAnim(delta);

        updatePosition();

        if (mPauseTimer > 0.0) {
            GameScreen.Brick brick = mGameScreen.getBrick(mTileX, mTileY); 
            // The stamina recorded on arrival detects damage: if the brick is gone or has lost
            // stamina since then, the fixer is hit once and the record is cleared so the same
            // damage cannot hit it again.
            if (mBrickStamina > 0 && (brick == null || brick.mStamina < mBrickStamina)) {
                hit(BallType.NORMAL);
                mBrickStamina = 0;
            } else {
                mPauseTimer -= delta;
                if (mPauseTimer <= 0.0) {
                    // Repairs only a brick that is still broken after the pause, and otherwise
                    // looks for another broken brick.
                    if (brick != null && brick.broken()) {
                        mFixTimer = 100.0;
                        mBaseFrame = 6;
                        mFrameDelay = 4;
                        Screen.playSoundAtX(mFixSound, (int)centerX());
                    } else {
                        findNewDestination(true);
                    }
                }
            }
        } else if (mFixTimer > 0.0) {
            GameScreen.Brick brick = mGameScreen.getBrick(mTileX, mTileY); 
            if (mBrickStamina > 0 && (brick == null || brick.mStamina < mBrickStamina)) {
                // A WEAK hit costs no stamina and only sends the fixer to a random tile.
                hit(BallType.WEAK);
                mBrickStamina = 0;
            } else {
			    if (brick == null) {
				    mFixTimer = 0.0;
				    findNewDestination(true);
                    mBaseFrame = 0;
                    mFrameDelay = 16;
                } else {
                    mFixTimer -= delta;
                    if (mFixTimer <= 0.0) {
					    mGameScreen.repairBrick(mTileX, mTileY);
                        // After a repair, the next leg goes to a random tile, not to another
                        // broken brick.
                        findNewDestination(false);
                        mBaseFrame = 0;
                        mFrameDelay = 16;
                    }

                }
            }
        } else {
            mParam += mSpeed * delta;
            // Clamping to 1.0 keeps updatePosition at the curve's end point for the whole pause.
            if (mParam > 1.0) {
                mParam = 1.0;

                GameScreen.Brick brick = mGameScreen.getBrick(mTileX, mTileY);
                if (brick != null) {
                    mBrickStamina = brick.mStamina;
                } else {
                    mBrickStamina = 0;
                }
                if (brick != null && brick.broken()) {
                    mPauseTimer = 50.0;
                } else {
                    mPauseTimer = 200.0;
                }
            }
        }

        return true;
    }

    @Override
    public void hit(BallType ballType) {
        // Ignored while the hit flash runs or after death, so one collision costs at most one
        // stamina.
        if (mHitTimer > 0.0 || mStamina == 0) {
            return;
        }

        if (ballType == BallType.WEAK) {
            findNewDestination(false);
        } else {
            mHitTimer = DEFAULT_HIT_TIMER;

            // A LARGE ball kills outright, and any other non-weak ball takes one stamina, never
            // going below 0.
            if (ballType == BallType.LARGE) {                
                mStamina = 0;
            } else {
                mStamina = Math.max(mStamina - 1, 0);
            }
            if (mStamina > 0) {
                mGameScreen.addBonus(new FallingBonus(Bonus.BonusType.SHORTER_PADDLE, 
                    mBounds.centerX(), mBounds.centerY(), 0.0, 0.5));
                findNewDestination(true);

                Screen.playSoundAtX(mHitSound, (int)centerX());
            } else {
                mGameScreen.addBonus(new FallingBonus(Bonus.BonusType.LONGER_PADDLE, 
                    mBounds.centerX(), mBounds.centerY(), 0.0, 0.5));
            }
        }
    }
}
