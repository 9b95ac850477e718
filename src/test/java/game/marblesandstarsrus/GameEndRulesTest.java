/*
 * Robolectric tests of how a game's time runs out, how GameloopActivity saves and restores its
 * state, and what is recorded when a game ends. Most games are ended by setting static fields such
 * as score and gameFinished and then pressing back. The results are then read from the preferences
 * file, from the toasts shown and from the stored Score objects and achievements. Every game uses
 * a new Device and a new launch, while totals in the preferences carry over from one game to the
 * next within a test.
 */
package game.marblesandstarsrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The rules of a game's time, its recreation and its end. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameEndRulesTest {
    private static final String[] PLAIN = {"RGRGRGRG", "BGBGBGBG", "KRBRBRBR"};
    /**
     * The names as they appear in the toast text "You get <name> achievement!"; granted() lists
     * them in this order.
     */
    private static final String[] ACHIEVEMENTS = {"Horseman of the Apocalypse", "Expoder", "Star Collector",
            "SaveStar Love", "Star Destroyer", "SaveStar Professional", "TriStar", "Survivor", "Time Master", "Brainy"};

    private static SharedPreferences prefs() {
        // The same file that Game.options writes; mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SaveStarPrefsFile", 0);
    }

    /** Starts a game of a mode from a new launch, on a board with no match. */
    private static Device play(int mode) {
        Device device = new Device();
        Game.start(device, mode);
        // PLAIN has no match, so settle leaves the set board as it is.
        Game.board(PLAIN);
        Game.settle(device);
        return device;
    }

    /** Plays a game of a mode to its end with a score, then backs out of it. */
    private static void finish(int mode, int score, boolean online) {
        Device device = play(mode);
        // The game is marked finished with the chosen score, and the checks that follow find
        // scores and achievements stored once back has been pressed.
        GameloopActivity.score = score;
        GameloopActivity.gameFinished = true;
        // The tests expect an online end to put its score in the non-local list and an offline end
        // to put it in the local one.
        device.setOnline(online);
        device.back();
    }

    /** The achievements whose toast was shown since the last call. */
    private static String granted() {
        StringBuilder granted = new StringBuilder();
        for (String name : ACHIEVEMENTS) {
            // showedToast matches exact text among all toasts since the last reset. The reset
            // below means the next call sees only the next game's toasts.
            if (ShadowToast.showedToast("You get " + name + " achievement!")) {
                granted.append(granted.length() == 0 ? "" : ", ").append(name);
            }
        }
        ShadowToast.reset();
        return granted.toString();
    }

    private static int modeOf(boolean local, double result) {
        // Returns the mode of the first score with exactly this result, or -1 when the list has
        // none.
        for (Score score : a_2.a().scores(local)) {
            if (score.getResult() == result) {
                return score.getMode();
            }
        }
        return -1;
    }

    @Test
    public void timeAttackRunsTwoMinutesAndPuzzleEndsWhenItsMovesRunOut() {
        Device device = new Device();
        Game.start(device, Game.TIME_ATTACK);
        Game.board(PLAIN);
        // Time attack gives a 120000 ms bar, and 25 s of frames do not end it.
        assertEquals(120000, GameloopActivity.timeScroller.getDuration());
        device.waitMs(25000);
        assertFalse(GameloopActivity.gameFinished);
        // The options are read at the next launch, so the puzzle game gets button controls. It is
        // played by tapping ring1Button and clockwiseButton.
        Game.options(false, false);
        device = new Device();
        Game.start(device, Game.PUZZLE);
        Game.board(PLAIN);
        Game.settle(device);
        assertEquals(3, GameloopActivity.bonusStars);
        Game.tap(device, GameloopActivity.ring1Button);
        for (int move = 0; move < 3; move++) {
            Game.tap(device, GameloopActivity.clockwiseButton);
        }
        // Three rotations spend all three moves. The end is not immediate but comes within the
        // next 1500 ms of frames.
        assertEquals(0, GameloopActivity.bonusStars);
        assertFalse(GameloopActivity.gameFinished);
        device.waitMs(1500);
        assertTrue(GameloopActivity.gameFinished);
    }

    @Test
    public void saveInstanceStateToOnCreateRestoresTheBoardScoresAndTimePaused() {
        Device device = new Device();
        GameloopActivity game = Game.start(device, Game.SURVIVAL);
        Game.board("rGRgRGRG", "BYBYBYbY", "KRGBRGBK");
        Game.settle(device);
        GameloopActivity.score = 1234;
        GameloopActivity.starScore = 3;
        GameloopActivity.bombScore = 4;
        GameloopActivity.arrageddonScore = 1;
        GameloopActivity.starBombed = 2;
        GameloopActivity.triStar = true;
        GameloopActivity.bonusStars = 5;
        Bundle state = new Bundle();
        // After the save, TimeLeft is overwritten with 7777, and the board and the counters are
        // scrambled so that only the restore can bring the values back.
        game.onSaveInstanceState(state);
        state.putInt("TimeLeft", 7777);
        Game.board("GGGGGGGG", "GGGGGGGG", "GGGGGGGG");
        GameloopActivity.score = GameloopActivity.starScore = GameloopActivity.bombScore = 0;
        GameloopActivity.arrageddonScore = GameloopActivity.starBombed = GameloopActivity.bonusStars = 0;
        GameloopActivity.triStar = GameloopActivity.paused = false;
        // The new instance reads its statics from the bundle. Star balls are checked apart from
        // colour: tiles 0 and 3 come from r and g in ring 0, and tile 14 from b in ring 1.
        Robolectric.buildActivity(GameloopActivity.class, game.getIntent()).setup(state);
        assertTrue(GameloopActivity.paused);
        assertEquals("RGRGRGRG BYBYBYBY KRGBRGBK", Game.ring(0) + " " + Game.ring(1) + " " + Game.ring(2));
        for (int tile = 0; tile < 24; tile++) {
            assertEquals(tile == 0 || tile == 3 || tile == 14, GameloopActivity.tiles[tile / 8][tile % 8].hasStar);
        }
        assertEquals("1234 3 4 1 2 true 5", GameloopActivity.score + " " + GameloopActivity.starScore + " "
                + GameloopActivity.bombScore + " " + GameloopActivity.arrageddonScore + " " + GameloopActivity.starBombed
                + " " + GameloopActivity.triStar + " " + GameloopActivity.bonusStars);
        // The restored bar runs for the saved 7777 ms and starts at the saved TimeLeftX.
        GameloopActivity.beginScroll();
        assertEquals(7777, GameloopActivity.timeScroller.getDuration());
        assertEquals(state.getInt("TimeLeftX"), GameloopActivity.timeScroller.getStartX());
    }

    @Test
    public void scoresGoOutWithTheirModeAndEachModeKeepsItsBest() {
        // The stored best of 5000 beats survival's 3001, so BS1 keeps it. BS2 and BS3 take the
        // time attack and puzzle scores.
        prefs().edit().putInt("BS1", 5000).commit();
        finish(Game.SURVIVAL, 3001, true);
        finish(Game.TIME_ATTACK, 3002, false);
        finish(Game.PUZZLE, 3003, true);
        // The modes match Game's constants 1, 0 and 2; offline 3002 is only in the local list and
        // online 3001 is not in it.
        assertEquals(1, modeOf(false, 3001));
        assertEquals(0, modeOf(true, 3002));
        assertEquals(2, modeOf(false, 3003));
        assertEquals(-1, modeOf(true, 3001));
        assertEquals("5000 3002 3003", prefs().getInt("BS1", 0) + " " + prefs().getInt("BS2", 0) + " "
                + prefs().getInt("BS3", 0));
    }

    @Test
    public void runningTotalsGrantTheirAchievementsOnlyInTheGameThatCrossesThem() {
        // Each total is set just below its threshold. The first game takes Armageddon to 10, Bomb
        // to 102, Star to 100, StarBombed to 110 and GameScore to 1000000, granting five
        // achievements. SaveStarLoveScore reaches 100 only in the second game, which grants
        // nothing else.
        prefs().edit().putInt("ArmageddonScore", 9).putInt("BombScore", 95).putInt("StarScore", 99)
                .putInt("SaveStarLoveScore", 98).putInt("StarBombed", 50).putInt("GameScore", 999990).commit();
        ShadowToast.reset();
        for (int game = 0; game < 2; game++) {
            Device device = play(Game.SURVIVAL);
            GameloopActivity.arrageddonScore = 1;
            GameloopActivity.bombScore = 7;
            GameloopActivity.starScore = 1;
            GameloopActivity.starBombed = 60;
            GameloopActivity.score = 10;
            GameloopActivity.gameFinished = true;
            device.back();
            assertEquals(game == 0 ? "Horseman of the Apocalypse, Expoder, Star Collector, Star Destroyer, "
                    + "SaveStar Professional" : "SaveStar Love", granted());
        }
        // The second game adds again without repeating a toast: 9 + 1 + 1 = 11 and 50 + 60 + 60 =
        // 170.
        assertEquals(11, prefs().getInt("ArmageddonScore", 0));
        assertEquals(170, prefs().getInt("StarBombed", 0));
        assertEquals(100, prefs().getInt("SaveStarLoveScore", 0));
        // Besides its toast, Star Destroyer is stored as achieved under its id.
        assertTrue(a_2.a().b("savestar.award.stardestroyer").isAchieved());
    }

    @Test
    public void perGameAchievementsAtTheirLimits() {
        // Each pair of games straddles a limit: Survivor at 20000 but not 19999, Time Master at
        // 5001 but not 5000, Brainy at 10000 but not 9999.
        int[][] games = {{Game.SURVIVAL, 19999}, {Game.SURVIVAL, 20000}, {Game.TIME_ATTACK, 5000},
                {Game.TIME_ATTACK, 5001}, {Game.PUZZLE, 9999}, {Game.PUZZLE, 10000}};
        String[] expected = {"", "Survivor", "", "Time Master", "", "Brainy"};
        ShadowToast.reset();
        for (int i = 0; i < games.length; i++) {
            finish(games[i][0], games[i][1], true);
            assertEquals(expected[i], granted());
        }
        Device device = play(Game.SURVIVAL);
        // A star ball at slot 0 of each ring sets triStar during settle, and ending that game
        // grants only TriStar.
        Game.board("rGRGRGRG", "rGBGBGBG", "rRBRBRBR");
        Game.settle(device);
        assertTrue(GameloopActivity.triStar);
        GameloopActivity.gameFinished = true;
        device.back();
        assertEquals("TriStar", granted());
    }
}
