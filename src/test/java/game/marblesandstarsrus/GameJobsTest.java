/*
 * Drives the game activity on an 800x480 screen and checks its static state, the sounds sent to
 * the shadowed SoundPool and pixels read back from the drawn screen. Each test sets options,
 * starts a survival game, forces a board with Game.board (one string of eight letters per ring,
 * ring 0 first) and then moves time on with frames, waits, taps, presses or drags.
 * GameloopActivity keeps tiles, score, counters and flags in static fields, so the tests read them
 * and sometimes set them directly. pixel and assertPictureMatches map a ring slot to a screen
 * point, so the picture can be compared with the tile model.
 */
package game.marblesandstarsrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scoreloop.client.android.ui.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 to 17: games started from the menu, on an 800x480 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {
    /**
     * Indexed by GameSettings.color, so the order must follow the game's colour numbers.
     */
    private static final int[] COLOURS = {Color.rgb(224, 32, 32), Color.rgb(32, 176, 48), Color.rgb(32, 80, 224),
            Color.rgb(240, 224, 32)};
    /**
     * Distance in pixels from the screen centre (400, 240) to each ring's balls; index 0 is the
     * inner ring and index 2 the outer one, which is why the tests press at 240 - 196.
     */
    private static final int[] RADII = {82, 138, 196};
    /** No match, and the black ball is a move. */
    private static final String[] STILL = {"RGRGRGRG", "BYBYBYBY", "KRGBRGBR"};
    private final Device device = new Device();

    /**
     * Slot 0 is at the top and slots go clockwise 45 degrees apart, since x adds the sine and y
     * subtracts the cosine; for example ring 2, slot 2 is 90 degrees, giving (596, 240). The int
     * casts truncate toward zero.
     */
    private int pixel(int ring, int slot) {
        double angle = Math.toRadians(slot * 45);
        return device.screen().getPixel(400 + (int) (RADII[ring] * Math.sin(angle)),
                240 - (int) (RADII[ring] * Math.cos(angle)));
    }

    /** Each slot of the ring shows the colour of the tile that the game holds there. */
    private void assertPictureMatches(int ring) {
        for (int slot = 0; slot < 8; slot++) {
            GameSettings tile = GameloopActivity.tiles[ring][slot];
            // A black tile is expected to be drawn black whatever its colour field holds.
            assertEquals("slot " + slot, tile.isBlack ? Color.BLACK : COLOURS[tile.color], pixel(ring, slot));
        }
    }

    /**
     * The board must hold a match: the first loop runs frames until a clear begins, and the second
     * until it ends, so this returns just after one clear is over.
     */
    private void clearOnce() {
        while (!GameloopActivity.clearing) {
            device.frame();
        }
        while (GameloopActivity.clearing) {
            device.frame();
        }
    }

    @Test
    public void ringOfOneColourIsClearedScoredWithSoundBannerAndRefilled() {
        Game.options(true, true);
        Game.start(device, Game.SURVIVAL);
        // Ring 0 is all red, a match; the other two rings alternate colours, so they hold none.
        Game.board("RRRRRRRR", "GBGBGBGB", "BGBGBGBG");
        // The centre is sampled before the clear so that the banner's coming and going can be told
        // from the background.
        int background = device.screen().getPixel(400, 240);
        clearOnce();
        assertEquals(85, GameloopActivity.score);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.soundred));
        // After the clear, every ring 0 tile is refilled: growing, shown, and neither removed nor
        // marked.
        for (GameSettings tile : GameloopActivity.tiles[0]) {
            assertTrue(tile.cell.growing && !tile.cell.hidden && !tile.removed && !tile.marked);
        }
        // The banner covers the centre 400 ms after the clear and is gone again 2000 ms later.
        device.waitMs(400);
        assertNotEquals(background, device.screen().getPixel(400, 240));
        device.waitMs(2000);
        assertEquals(background, device.screen().getPixel(400, 240));
    }

    @Test
    public void buttonsPickARingAndTurnItWithThePicture() {
        Game.options(false, true);
        Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        Game.settle(device);
        Game.tap(device, GameloopActivity.ring1Button);
        Game.tap(device, GameloopActivity.clockwiseButton);
        // One step clockwise moves each letter one slot on, with the last wrapping to the front:
        // RGRGRGRG becomes GRGRGRGR.
        assertEquals("GRGRGRGR", Game.ring(0));
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.rotateright));
        // The picture is compared only after 1200 ms, so the turn animation has time to finish.
        device.waitMs(1200);
        assertPictureMatches(0);
        Game.tap(device, GameloopActivity.ring3Button);
        Game.tap(device, GameloopActivity.counterClockwiseButton);
        // Counter-clockwise moves each letter back one slot: KRGBRGBR becomes RGBRGBRK, the black
        // ball wrapping to the end.
        assertEquals("RGBRGBRK", Game.ring(2));
        device.waitMs(1200);
        assertPictureMatches(2);
    }

    @Test
    public void draggingARingTurnsItBySnappedSteps() {
        Game.options(true, false);
        Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        Game.settle(device);
        // From the outer ring's slot 1 to its slot 3, a little past: two steps clockwise.
        device.drag(400 + 139, 240 - 139, 400 + 150, 240 + 128, 800);
        // Two steps clockwise bring the last two letters, BR, to the front of KRGBRGBR.
        assertEquals("BRKRGBRG", Game.ring(2));
        device.waitMs(1200);
        assertPictureMatches(2);
        // The inner ring is checked too, so the drag must not have moved it.
        assertPictureMatches(0);
    }

    @Test
    public void tappingABlackBallClearsItsColumnAndThreeSetOffArmageddon() {
        Game.options(true, true);
        Game.start(device, Game.SURVIVAL);
        // The outer ring's slot 0 is black; the lowercase r gives the inner slot 0 tile a star, as
        // the recreation test shows through hasStar.
        Game.board("rGRGRGRG", "BYBYBYBY", "KRGBRGBR");
        Game.settle(device);
        // Set to 1 so the bomb's effect is seen: afterwards bonusStars is expected at 0 and
        // starBombed at 1.
        GameloopActivity.bonusStars = 1;
        // (400, 44) is slot 0 of the outer ring, the black ball, held for 100 ms.
        device.press(400, 240 - 196, 100);
        assertEquals(1, GameloopActivity.bombScore);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.bomb));
        assertEquals(1, GameloopActivity.starBombed);
        assertEquals(0, GameloopActivity.bonusStars);
        for (int ring = 0; ring < 3; ring++) {
            // Only column 0 is marked in each ring; slot 1 stays unmarked.
            assertTrue(GameloopActivity.tiles[ring][0].marked && !GameloopActivity.tiles[ring][1].marked);
        }
        Game.settle(device);
        // A black ball at slot 0 of all three rings; clearing them sets off Armageddon, which must
        // add exactly 500 to the score read just before.
        Game.board("KGRGRGRG", "KBGBGBGB", "KRGBRGBR");
        int score = GameloopActivity.score;
        clearOnce();
        assertEquals(1, GameloopActivity.arrageddonScore);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.armageddonsound));
        assertEquals(score + 500, GameloopActivity.score);
    }

    @Test
    public void starBallEarnsABonusStarThatTheCentreSpends() {
        Game.options(true, true);
        Game.start(device, Game.SURVIVAL);
        // Slot 0 is red in all three rings and the inner one carries a star, so the first clear
        // earns a bonus star.
        Game.board("rGBGBGBG", "RYGYGYGY", "RBYBYBYB");
        clearOnce();
        assertEquals(1, GameloopActivity.bonusStars);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.savestar));
        // The refill may line up another star ball, so the count is taken once the board settles.
        Game.settle(device);
        int held = GameloopActivity.bonusStars;
        // A tap on the centre spends one bonus star and starts a clear.
        device.tap(400, 240);
        assertEquals(held - 1, GameloopActivity.bonusStars);
        assertTrue(GameloopActivity.bonusUsed && GameloopActivity.clearing);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.savestaractivated));
    }

    @Test
    public void noMovesLeftShowsTheStarWhichGivesABonusStarWhenCaught() {
        Game.options(true, false);
        Game.start(device, Game.SURVIVAL);
        GameloopActivity.bonusStars = 0;
        Game.board("RGRGRGRG", "BYBYBYBY", "RGRGRGRG");
        Game.settle(device);
        assertTrue(GameloopActivity.noMovesLeft);
        // The tap lands 52 pixels right of and below the stored star position.
        device.tap(GameloopActivity.bonusStarX + 52, GameloopActivity.bonusStarY + 52);
        assertFalse(GameloopActivity.noMovesLeft);
        assertEquals(1, GameloopActivity.bonusStars);
        assertEquals(1, GameloopActivity.starScore);
        device.waitMs(60);
        // 60 ms after the catch, slot 0 of ring 0 shows the red tile from the board.
        assertEquals(COLOURS[0], pixel(0, 0));
    }

    @Test
    public void survivalRunsOutOnTheGameOverScreenWithTheNewRecordBadge() {
        Game.options(true, true);
        Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        GameloopActivity.score = 30;
        // The survival timer runs 20 s, so the checks at 18 s and at 20.5 s bracket its end.
        assertEquals(20000, GameloopActivity.timeScroller.getDuration());
        device.waitMs(18000);
        assertFalse(GameloopActivity.gameFinished);
        device.waitMs(2500);
        assertTrue(GameloopActivity.gameFinished);
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.gameover));
        // The badge colour at the right edge must appear at game over and must still be there 500
        // ms later.
        assertEquals(Color.rgb(224, 176, 0), device.screen().getPixel(800 - 52, 240));
        assertEquals(Color.rgb(42, 32, 64), device.screen().getPixel(20, 240));
        device.waitMs(500);
        assertEquals(Color.rgb(224, 176, 0), device.screen().getPixel(800 - 52, 240));
    }

    @Test
    public void backPausesResumeKeepsTheTimeAndMainMenuLeaves() {
        Game.options(true, true);
        Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        device.waitMs(2000);
        // Read before pausing; after 5 s paused it may drop by less than 100 ms.
        int timeLeft = Game.timeLeft();
        device.back();
        assertTrue(GameloopActivity.paused);
        // Pausing plays the rotateleft sound, and the pause screen shows green at (400, 30).
        assertTrue(shadowOf(GameloopActivity.soundPool).wasResourcePlayed(R.raw.rotateleft));
        assertEquals(Color.rgb(32, 160, 64), device.screen().getPixel(400, 30));
        device.waitMs(5000);
        Game.tap(device, GameloopActivity.resumeButton);
        assertFalse(GameloopActivity.paused);
        int resumedLeft = Game.timeLeft();
        assertTrue(timeLeft + " " + resumedLeft, timeLeft - resumedLeft < 100);
        device.back();
        Game.tap(device, GameloopActivity.mainMenuButton);
        device.waitMs(100);
        assertEquals(SaveStar.class, device.top().getClass());
        // Back on the menu activity, one more tap, a wait and two backs must leave SaveStar on
        // top.
        Game.tap(device, SaveStar.secondButtonBounds);
        device.waitMs(1100);
        device.back();
        device.back();
        assertEquals(SaveStar.class, device.top().getClass());
    }

    @Test
    public void recreationInANewProcessRestoresTheGamePaused() {
        Game.options(true, false);
        Game.start(device, Game.SURVIVAL);
        Game.board("rGRGRGRG", "BYBYBYBY", "KRGBRGBR");
        Game.settle(device);
        GameloopActivity.score = 1234;
        GameloopActivity.bonusStars = 2;
        // The lambda runs during recreation and clears the static board, as a new process would,
        // so the tiles and images must be rebuilt from saved state.
        device.recreate(() -> {
            GameloopActivity.tiles = null;
            GameloopActivity.cellStates = null;
        });
        assertTrue(GameloopActivity.paused);
        // The starred tile is read back as a plain R, and the rings keep their letters.
        assertEquals("RGRGRGRG BYBYBYBY KRGBRGBR", Game.ring(0) + " " + Game.ring(1) + " " + Game.ring(2));
        assertTrue(GameloopActivity.tiles[0][0].hasStar);
        // The star ball's image must match the decoded resource pixel for pixel.
        assertTrue(BitmapFactory.decodeResource(device.top().getResources(), R.drawable.ball_red_star_medium)
                .sameAs(GameloopActivity.cellStates[0][0].image));
        assertEquals(1234, GameloopActivity.score);
        assertEquals(2, GameloopActivity.bonusStars);
        Game.tap(device, GameloopActivity.resumeButton);
        assertFalse(GameloopActivity.paused);
    }

    @Test
    public void gameOverOfflineKeepsTheScoreLocallyAndGrantsAchievements() {
        Game.options(true, false);
        GameloopActivity game = Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        Game.settle(device);
        // A score above 20000 and a forced end of the timer finish the game within one 60 ms wait.
        GameloopActivity.score = 20001;
        GameloopActivity.timeScroller.forceFinished(true);
        device.waitMs(60);
        assertTrue(GameloopActivity.gameFinished);
        // Offline while leaving, the score goes to the local table and to BS1 in
        // SaveStarPrefsFile.
        device.setOnline(false);
        device.back();
        assertEquals("You get Survivor achievement!", device.newToast());
        assertTrue(game.isDestroyed());
        assertTrue(a_2.a().b("savestar.award.survivor").isAchieved());
        assertEquals(20001, game.getSharedPreferences("SaveStarPrefsFile", 0).getInt("BS1", 0));
        assertTrue(ShadowToast.showedToast("No Internet connection found. HighScore saved locally."));
        device.back();
        // The second menu button opens the highscores screen and its third button opens the local
        // table.
        Game.tap(device, SaveStar.secondButtonBounds);
        Game.tap(device, SaveStar.thirdButtonBounds);
        ViewGroup content = device.top().findViewById(android.R.id.content);
        // LeaderboardsScreenActivity's content is a ScrollView around a single TextView; each line
        // gives the place, the score and the name of the score's mode.
        String table = ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
        assertTrue(table, table.contains("1. 20001 - Выживание"));
    }

    @Test
    public void soundOffMakesNoSoundPool() {
        // soundPool is static and may still hold a pool from an earlier start, so it is cleared
        // first.
        GameloopActivity.soundPool = null;
        Game.options(false, false);
        Game.start(device, Game.SURVIVAL);
        Game.board(STILL);
        Game.tap(device, GameloopActivity.ring1Button);
        Game.tap(device, GameloopActivity.clockwiseButton);
        device.waitMs(1200);
        // With both options off no pool is made, yet the ring still turns.
        assertNull(GameloopActivity.soundPool);
        assertEquals("GRGRGRGR", Game.ring(0));
    }
}
