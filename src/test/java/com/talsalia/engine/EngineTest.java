/*
 * Tests that each build a Host before running, then drive Screen, Button, Graphics, Image,
 * Animation and Tilemap directly and check what they return or draw. Recorder subclasses Screen to
 * log button and dialog callbacks into mEvents, so a test can compare the whole sequence of calls
 * as one string. inkColumns reads pixels back from a Graphics bitmap and gives the leftmost and
 * rightmost columns that were drawn into.
 */
package com.talsalia.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The engine's rules for dialogs, buttons, text, cels, tile maps and preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w352dp-h560dp-mdpi")
public class EngineTest {
    /**
     * JUnit makes a fresh instance of the class for each test, so every test starts with an empty
     * list.
     */
    private final ArrayList<String> mEvents = new ArrayList<>();

    private class Recorder extends Screen {
        @Override public void buttonPressed(int id) {
            mEvents.add("pressed " + id);
        }

        @Override public void buttonDepressed(int id) {
            mEvents.add("depressed " + id);
        }

        @Override public void dialogClosed(int message) {
            mEvents.add("closed " + message);
        }
    }

    @Before
    public void startHost() {
        // The instance is not kept; only what its constructor sets up is used by the tests.
        new Host();
    }

    @Test
    public void dialogReplacesItselfInItsParentAndCloseTellsTheParent() {
        Recorder screen = new Recorder();
        Screen first = new Screen();
        Screen second = new Screen();
        screen.setDialog(first);
        // first is the screen's dialog, so giving first a dialog puts second in first's place in
        // the screen.
        first.setDialog(second);
        assertSame(second, screen.mDialog);
        // Closing the innermost dialog clears the screen's slot and calls the screen's
        // dialogClosed with the value 7, once.
        second.close(7);
        assertNull(screen.mDialog);
        assertEquals("[closed 7]", mEvents.toString());
    }

    @Test
    public void buttonsTakePaddedTouchesAndFireOnlyOnReleaseInside() {
        Recorder screen = new Recorder();
        Button button = new Button(3, 20, 20, 40, 10);
        button.setPadding(4);
        screen.addButton(button);
        // With padding 4 around the button at x 20, x 15 misses and x 17 hits.
        assertFalse(screen.touchBegan(15, 20, 1));
        assertTrue(screen.touchBegan(17, 20, 1));
        // Releasing far outside still consumes the touch but fires only "pressed", not
        // "depressed".
        assertTrue(screen.touchEnded(100, 100, 1));
        // y 33 is past the button's height of 10 from y 20 but within the padding.
        assertTrue(screen.touchBegan(30, 33, 2));
        assertTrue(screen.touchEnded(30, 25, 2));
        screen.setButtonsEnabled(false);
        // Once buttons are disabled the touch is refused and no event is logged.
        assertFalse(screen.touchBegan(30, 25, 3));
        assertEquals("[pressed 3, pressed 3, depressed 3]", mEvents.toString());
    }

    /**
     * Returns {first, last} drawn columns, or {-1, -1} when every pixel is 0.
     */
    private static int[] inkColumns(Graphics g) {
        int first = -1;
        int last = -1;
        for (int x = 0; x < g.mBitmap.getWidth(); x++) {
            for (int y = 0; y < g.mBitmap.getHeight(); y++) {
                if (g.mBitmap.getPixel(x, y) != 0) {
                    // Columns are scanned left to right, so first is set once and last keeps
                    // moving right.
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
        }
        return new int[] { first, last };
    }

    @Test
    public void writeAlignsEightPixelCharactersAndPadsNumbers() {
        BitmapFont font = Screen.getBitmapFont("font8b");
        // Text anchored at x 40 and three 8-pixel characters wide (24 pixels): align -1 starts at
        // 40, align 0 at 40 - 12 = 28, align 1 at 40 - 24 = 16.
        int[] expected = { 40, 28, 16 };
        for (int align = -1; align <= 1; align++) {
            Graphics g = new Graphics(100, 8);
            g.write(font, 7, 40, 0, 3, align);
            int[] ink = inkColumns(g);
            int left = expected[align + 1];
            assertTrue(ink[0] >= left && ink[0] < left + 8);
            // Ink in the third character cell shows that the single digit 7 was padded out to
            // three characters.
            assertTrue(ink[1] >= left + 16 && ink[1] < left + 24);
        }
    }

    @Test
    public void celsAreNumberedRowByRowAndOutsideCelsDrawNothing() {
        Image image = Screen.getImage("mm_gpg_button.png");
        image.setRows(4);
        // The same name returns the same Image, so setRows changes it for every later user.
        assertSame(image, Screen.getImage("mm_gpg_button.png"));
        Graphics g = new Graphics(image.getCelWidth(), image.getCelHeight());
        // With 4 rows the cels are 0 to 3; cel 4 lies outside and must leave the bitmap empty.
        g.drawImageCel(image, 0, 0, 4);
        assertEquals(-1, inkColumns(g)[0]);
        g.drawImageCel(image, 0, 0, 2);
        // Cel 2 starts two cel heights down in the source, so output pixel (4, 8) matches source
        // pixel (4, 2h + 8).
        assertEquals(image.mBitmap.getPixel(4, 2 * image.getCelHeight() + 8), g.mBitmap.getPixel(4, 8));
    }

    @Test
    public void animationPlaysOnceAfterItsPause() {
        Image image = Screen.getImage("bling_1.png");
        image.setCols(13);
        Animation animation = new Animation(image, 10, 10, 2, true);
        animation.setPause(5);
        int updates = 0;
        while (animation.update()) {
            updates++;
        }
        // With a pause of 5 and 13 cels at 2 updates each, 5 + 26 - 1 = 30 updates return true
        // before update returns false.
        assertEquals(5 + 13 * 2 - 1, updates);
        Graphics g = new Graphics(40, 40);
        animation.draw(g);
        assertEquals(-1, inkColumns(g)[0]);
    }

    @Test
    public void tilemapLoadsLayersAndAnswersOutsideTheMap() {
        Tilemap map = new Tilemap("levels/2.txt");
        assertEquals(11, map.getCols());
        assertEquals(0, map.getCel(2, 2));
        assertEquals(1, map.getFlagA(3, 4));
        // Outside the grid getCel gives -1, while getFlagA gives 0.
        assertEquals(-1, map.getCel(-1, 2));
        assertEquals(-1, map.getCelAt(-1.0, 40.0));
        assertEquals(0, map.getFlagA(11, 4));
        // Growing the map to 24 rows keeps the loaded cells; the new rows read -1.
        map.changeSize(11, 24);
        assertEquals(0, map.getCel(2, 2));
        assertEquals(-1, map.getCel(2, 20));
        assertEquals(0, new Tilemap("levels/bg2.txt").getFlagB(3, 3));
    }

    @Test
    public void collisionTestStopsAtObstaclesAndEdgesButNotTheBottom() {
        Tilemap map = new Tilemap("levels/2.txt");
        map.setObstacle(0, true);
        Bounds bounds = new Bounds(Screen.getImage("ball.png", 4, 1), 40, 50);
        map.collisionTest(bounds, 0, -4);
        assertTrue(map.collisionUp());
        // Moving up 4 from y 50 is stopped at y 48.
        assertEquals(48.0, bounds.mY, 0);

        bounds.mX = 170;
        map.collisionTest(bounds, 3, 0);
        assertTrue(map.collisionRight());
        // The map is 176 wide and the ball cel 8 wide, so x 170 + 3 is held at 168.
        assertEquals(176.0 - 8, bounds.mX, 0);

        bounds.mX = 1;
        map.collisionTest(bounds, -3, 0);
        assertTrue(map.collisionLeft());
        // Moving left from x 1 by 3 is clamped to the left edge, 0.
        assertEquals(0.0, bounds.mX, 0);

        bounds.mY = 400;
        map.collisionTest(bounds, 0, 5);
        assertFalse(map.collisionDown());
        // The bottom edge does not stop movement, so y 400 + 5 reaches 405.
        assertEquals(405.0, bounds.mY, 0);
    }

    @Test
    public void saveMaxIntegerKeepsTheLargerAndTimeCountsOnCountingScreens() {
        Screen.saveMaxInteger("best", 30);
        Screen.saveMaxInteger("best", 20);
        assertEquals(30, Screen.loadInteger("best"));
        Screen screen = new Screen();
        screen.setShouldCountTime(true);
        Screen.setScreen(screen);
        int before = Screen.timePlayed();
        for (int i = 0; i < 120; i++) {
            GameActivity.sActivity.step();
        }
        // 120 steps on a counting screen add 2 to timePlayed, one per 60 steps.
        assertEquals(before + 2, Screen.timePlayed());
    }
}
