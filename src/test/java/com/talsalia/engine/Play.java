package com.talsalia.engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/**
 * Starts the game with Robolectric as the host and plays a script:
 * mvn -q test -Dtest=Play -Dplay.script=FILE. The commands, one a line ('#' starts a comment):
 * wait N (frames, 60 a second), tap X Y, drag X1 Y1 X2 Y2 [FRAMES], back, pause, resume,
 * save NAME (writes target/play/NAME.png, scaled up 3 times). Coordinates are the game's
 * logical pixels (176 wide).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w352dp-h560dp-mdpi")
public class Play {
    @Test
    public void play() throws Exception {
        String script = System.getProperty("play.script");
        if (script == null) {
            throw new IllegalArgumentException("Give the script with -Dplay.script=FILE");
        }
        ShadowLog.stream = System.out;
        Host host = new Host();
        int frame = 0;
        for (String line : Files.readAllLines(new File(script).toPath())) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            }
            switch (words[0]) {
                case "wait": host.frames(Integer.parseInt(words[1])); frame += Integer.parseInt(words[1]); break;
                case "tap": host.tap(Integer.parseInt(words[1]), Integer.parseInt(words[2])); frame += 3; break;
                case "drag":
                    int steps = words.length > 5 ? Integer.parseInt(words[5]) : 10;
                    host.drag(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]), steps);
                    frame += steps + 1;
                    break;
                case "back": host.back(); frame++; break;
                case "pause": host.pause(); break;
                case "resume": host.resume(); frame++; break;
                case "save": host.save(new File("target/play/" + words[1] + ".png"), 3); break;
                default: throw new IllegalArgumentException("Unknown command: " + line);
            }
            Screen dialog = host.dialog();
            System.out.println("[frame " + frame + "] " + line.trim() + " -> " + host.screen().getClass().getSimpleName()
                    + (dialog != null ? " + " + dialog.getClass().getSimpleName() : ""));
        }
    }
}
