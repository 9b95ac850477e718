package game.marblesandstarsrus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher and plays a script of input, one command a line:
 * wait MS, tap X Y, press X Y MS, drag X1 Y1 X2 Y2 MS, back, home, recreate, offline, online,
 * shot NAME (to target/play/NAME.png). Run: mvn -q test -Dtest=Play -Dplay=play/example.txt
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
    @Test
    public void play() throws Exception {
        File script = new File(System.getProperty("play", "play/example.txt"));
        Device device = new Device();
        device.launch();
        report("start", device);
        for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
            String[] word = line.trim().split("\\s+");
            switch (word[0]) {
                case "wait": device.waitMs(Integer.parseInt(word[1])); break;
                case "tap": device.tap(number(word[1]), number(word[2])); break;
                case "press": device.press(number(word[1]), number(word[2]), Integer.parseInt(word[3])); break;
                case "drag":
                    device.drag(number(word[1]), number(word[2]), number(word[3]), number(word[4]),
                            Integer.parseInt(word[5]));
                    break;
                case "back": device.back(); break;
                case "home": device.home(); break;
                case "recreate": device.recreate(); break;
                case "offline": device.setOnline(false); break;
                case "online": device.setOnline(true); break;
                case "shot": device.shot(new File("target/play/" + word[1] + ".png")); break;
                default: continue; // blank lines and # comments
            }
            report(line.trim(), device);
            if (device.top() == null) {
                break;
            }
        }
    }

    private static float number(String word) {
        return Float.parseFloat(word);
    }

    private static void report(String step, Device device) {
        String top = device.top() == null ? "(app closed)" : device.top().getClass().getSimpleName();
        String toast = device.newToast();
        System.out.println(step + " -> " + top + (toast == null ? "" : "  [toast: " + toast + "]"));
    }
}
