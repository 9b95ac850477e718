/*
 * Robolectric tests of the board rules at 800x480 landscape. They drive GameloopActivity through a
 * Device and read and set its static fields directly. Each test starts a game from the menu and
 * sets a fixed board; Game.settle then runs frames until no clear, refill or match check is
 * running. Each test then acts by calling the rotate methods, by marking balls and running frames,
 * or by pressing the screen. Its checks compare ring strings, score differences, bonusStars,
 * noMovesLeft and the time left on the bar.
 */
package game.marblesandstarsrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the board rests on: turning, scoring, the no-moves scan, black balls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardRulesTest {
    /** No match, no yellow, and the black ball is a move. */
    private static final String[] PLAIN = {"RGRGRGRG", "BGBGBGBG", "KRBRBRBR"};
    /**
     * Each test uses its own Device, whose frames advance the main looper clock that runs the
     * game.
     */
    private final Device device = new Device();

    @Before
    public void touchControlsNoSound() {
        // Saves touch controls on and sound off before each test; the launch inside Game.start
        // reads them.
        Game.options(true, false);
    }

    private void board(String... rings) {
        Game.board(rings);
        Game.settle(device);
    }

    /** Clears the first count balls, ring by ring; returns what the clear scored. */
    private int clear(int count) {
        return clear(device, count);
    }

    /**
     * Balls are taken in index order, so ball 9 is tiles[1][1]. Setting marked and shrinking, then
     * clearing, makes the game finish a clear as if it had found one. There is no frame limit, so
     * the game itself must reset clearing.
     */
    private static int clear(Device device, int count) {
        int score = GameloopActivity.score;
        for (int ball = 0; ball < count; ball++) {
            GameSettings tile = GameloopActivity.tiles[ball / 8][ball % 8];
            tile.marked = true;
            tile.cell.shrinking = true;
        }
        GameloopActivity.clearing = true;
        while (GameloopActivity.clearing) {
            device.frame();
        }
        return GameloopActivity.score - score;
    }

    @Test
    public void rotateRingWrapsBothWaysAndPuzzleChargesTheShorterWay() {
        Game.start(device, Game.PUZZLE);
        board(PLAIN);
        GameloopActivity.bonusStars = 9;
        // PLAIN ring 2 "KRBRBRBR" turned 90 moves each ball two of the eight slots forward,
        // putting K at index 2. Turning -135 moves it three slots back, wrapping K to index 7, and
        // 360 leaves the ring unchanged.
        GameloopActivity.rotateRing(90, 2);
        assertEquals("BRKRBRBR", Game.ring(2));
        GameloopActivity.rotateRing(-135, 2);
        assertEquals("RBRBRBRK", Game.ring(2));
        GameloopActivity.rotateRing(360, 2);
        assertEquals("RBRBRBRK", Game.ring(2));
        // In puzzle mode 90 costs 2, -135 costs 3 and 360 costs nothing: 9-2-3 = 4. Turning 270
        // costs 2, the 90 of the shorter way, giving 2. Three single steps then take it to -1, so
        // direct calls are not stopped at zero.
        assertEquals(9 - 2 - 3, GameloopActivity.bonusStars);
        GameloopActivity.rotateRing(270, 0);
        assertEquals("RGRGRGRG", Game.ring(0));
        assertEquals(2, GameloopActivity.bonusStars);
        GameloopActivity.rotateRingClockwise(2);
        assertEquals("KRBRBRBR", Game.ring(2));
        GameloopActivity.rotateRingCounterClockwise(2);
        GameloopActivity.rotateRingCounterClockwise(2);
        assertEquals("BRBRBRKR", Game.ring(2));
        assertEquals(-1, GameloopActivity.bonusStars);
    }

    @Test
    public void clearsScoreByTheCountTableWithYellowExtraAndStarsUpToNine() {
        Game.start(device, Game.SURVIVAL);
        // Each row is {balls cleared, points}; a new PLAIN board each time keeps yellow and stars
        // out of the count.
        int[][] table = {{1, 5}, {3, 25}, {4, 35}, {9, 110}, {10, 120}, {21, 350}, {22, 400}, {24, 500}};
        for (int[] row : table) {
            board(PLAIN);
            assertEquals("clear of " + row[0], row[1], clear(row[0]));
        }
        board("YGRGRGRG", "bGbGBGBG", "KRBRBRBR");
        // The first three balls are Y, G and R; 125 against the plain 25 makes the yellow ball
        // worth 100 extra.
        assertEquals(125, clear(3));
        GameloopActivity.bonusStars = 7;
        board("YGRGRGRG", "bGbGBGBG", "KRBRBRBR");
        // Eleven balls cover ring 0 and three of ring 1, taking in the star balls at indexes 8 and
        // 10: 7 + 2 = 9. The repeat starts at 9 and stays at the cap.
        clear(11);
        assertEquals(9, GameloopActivity.bonusStars);
        board("YGRGRGRG", "bGbGBGBG", "KRBRBRBR");
        clear(11);
        assertEquals(9, GameloopActivity.bonusStars);
    }

    @Test
    public void clearsBuyTimeInSurvivalButNotInTimeAttack() {
        Game.start(device, Game.SURVIVAL);
        board(PLAIN);
        int before = Game.timeLeft();
        clear(3);
        // Three balls buy about 900 ms each; the 100 ms tolerance allows for the frames the clear
        // runs.
        assertEquals(before + 3 * 900, Game.timeLeft(), 100);
        // A new launch needs its own Device, and clear must use it so that its frames reach the
        // new activity.
        Device another = new Device();
        Game.start(another, Game.TIME_ATTACK);
        Game.board(PLAIN);
        Game.settle(another);
        before = Game.timeLeft();
        assertEquals(25, clear(another, 3));
        assertEquals(before, Game.timeLeft(), 100);
    }

    @Test
    public void puzzleClearsEarnMovesByLevelLessBlackBallColumnsUpToNine() {
        Game.start(device, Game.PUZZLE);
        assertEquals(3, GameloopActivity.bonusStars);
        board(PLAIN);
        GameloopActivity.bonusStars = 5;
        clear(7);
        // From 5 moves a seven-ball clear adds 3 to reach 8. The next one is held at 9.
        assertEquals(5 + 3, GameloopActivity.bonusStars);
        board(PLAIN);
        clear(7);
        assertEquals(9, GameloopActivity.bonusStars);
        board(PLAIN);
        GameloopActivity.bonusStars = 2;
        // The press at x 400, y 44 lands on the black ball at ring 2 slot 0. The clear it starts
        // leaves the move count at 2.
        device.press(400, 240 - 196, 100);
        while (GameloopActivity.clearing) {
            device.frame();
        }
        assertEquals(2, GameloopActivity.bonusStars);
    }

    @Test
    public void noMovesScanLooksForAColourOnEveryRingOrABlackBall() {
        Game.start(device, Game.SURVIVAL);
        GameloopActivity.bonusStars = 0;
        // G sits on all three rings here; the next case has a black ball and the one after has a
        // star in hand. Only the last board has none of these: R and B are missing from ring 1 and
        // ring 0.
        board("RGRGRGRG", "BGBGBGBG", "GBRBRBRB");
        assertFalse(GameloopActivity.noMovesLeft);
        board("RGRGRGRG", "BGBGBGBG", "KBRBRBRB");
        assertFalse(GameloopActivity.noMovesLeft);
        GameloopActivity.bonusStars = 1;
        board("RGRGRGRG", "BGBGBGBG", "RBRBRBRB");
        assertFalse(GameloopActivity.noMovesLeft);
        GameloopActivity.bonusStars = 0;
        board("RGRGRGRG", "BGBGBGBG", "RBRBRBRB");
        assertTrue(GameloopActivity.noMovesLeft);
    }

    @Test
    public void blackBallStarCostStopsAtZeroAndArmageddonMarksAllAndDropsStars() {
        Game.start(device, Game.SURVIVAL);
        board("rGRGRGRG", "BGBGBGBG", "KRBRBRBR");
        GameloopActivity.bonusStars = 0;
        // Pressing the black ball with no stars leaves bonusStars at 0, counts one in starBombed
        // and removes the star from tiles[0][0].
        device.press(400, 240 - 196, 100);
        assertEquals(0, GameloopActivity.bonusStars);
        assertEquals(1, GameloopActivity.starBombed);
        assertFalse(GameloopActivity.tiles[0][0].hasStar);
        // There is no settle call here: the loop waits for the clear that the three black balls at
        // slot 0 start. All 24 tiles must be marked and starless, and the stars are not added once
        // the clear ends.
        Game.board("KgRgRgRg", "KGBGBGBG", "KRBRBRBR");
        while (!GameloopActivity.clearing) {
            device.frame();
        }
        for (GameSettings[] ring : GameloopActivity.tiles) {
            for (GameSettings tile : ring) {
                assertTrue(tile.marked && !tile.hasStar);
            }
        }
        while (GameloopActivity.clearing) {
            device.frame();
        }
        assertEquals(0, GameloopActivity.bonusStars);
    }
}
