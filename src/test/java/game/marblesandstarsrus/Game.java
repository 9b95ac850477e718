package game.marblesandstarsrus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: reaching a game through the menu as a player does, and setting the board.
 */
final class Game {
    static final int SURVIVAL = 1, TIME_ATTACK = 0, PUZZLE = 2;

    private Game() {
    }

    static void tap(Device device, Rect button) {
        device.tap(button.exactCenterX(), button.exactCenterY());
    }

    /** Saves the options as the Options screen would, for the next start. */
    static void options(boolean touch, boolean sound) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SaveStarPrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("TouchMode", touch).putBoolean("sound", sound).commit();
    }

    /** Launches the app and waits out the start screen. */
    static SaveStar menu(Device device) {
        SaveStar menu = (SaveStar) device.launch();
        device.waitMs(4100);
        return menu;
    }

    /**
     * Starts a game in a mode from the Games screen after a launch. Its first frame is drawn; the game loop
     * starts a second later, so a board set now is the one that it plays.
     */
    static GameloopActivity start(Device device, int mode) {
        menu(device);
        tap(device, SaveStar.startButtonBounds);
        tap(device, mode == TIME_ATTACK ? SaveStar.startButtonBounds
                : mode == SURVIVAL ? SaveStar.secondButtonBounds : SaveStar.thirdButtonBounds);
        device.waitMs(100);
        return (GameloopActivity) device.top();
    }

    /**
     * Sets the board, one string a ring from the innermost: R G B Y for the colours, r g b for
     * their star balls, K for a black ball. Each tile is drawn at its own slot; a running clear or
     * refill is dropped, and the board is checked for matches on the next frame.
     */
    static void board(String... rings) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 8; col++) {
                char ball = rings[row].charAt(col);
                GameSettings tile = new GameSettings();
                tile.color = "RGBY".indexOf(Character.toUpperCase(ball));
                tile.hasStar = Character.isLowerCase(ball);
                tile.isBlack = ball == 'K';
                tile.cell = new SpriteState();
                tile.cell.image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                        ball == 'K' ? R.drawable.ball_black_medium : new int[] {R.drawable.ball_red_medium,
                                R.drawable.ball_green_medium, R.drawable.ball_blue_medium,
                                R.drawable.ball_yellow_medium}[tile.color]);
                GameloopActivity.tiles[row][col] = tile;
                GameloopActivity.cellStates[row][col] = tile.cell;
            }
        }
        GameloopActivity.noMovesLeft = GameloopActivity.clearing = GameloopActivity.refilling = false;
        GameloopActivity.checkMatches = true;
    }

    /** The time left on the bar, in ms. */
    static int timeLeft() {
        return GameloopActivity.timeScroller.getDuration() - GameloopActivity.timeScroller.timePassed();
    }

    /** Frames until the board has no clear, refill or match check running. */
    static void settle(Device device) {
        for (int frame = 0; frame < 200 && (GameloopActivity.clearing || GameloopActivity.refilling
                || GameloopActivity.checkMatches); frame++) {
            device.frame();
        }
    }

    /** The colour of a tile as text, to compare boards. */
    static String ring(int row) {
        StringBuilder ring = new StringBuilder();
        for (GameSettings tile : GameloopActivity.tiles[row]) {
            ring.append(tile.isBlack ? 'K' : "RGBY".charAt(tile.color));
        }
        return ring.toString();
    }
}
