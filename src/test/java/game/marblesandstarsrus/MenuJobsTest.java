/*
 * Launches the app through the Device helper and drives the SaveStar menu by tapping its static
 * button rectangles, checking SaveStar.currentScreen, the view in the content frame, the music
 * player and the activities started. Screen numbers seen here are 0 (start), 1 (menu), 2 (games),
 * 3 (highscores), 4 (options), 5 (how to play) and 6 (credits). Most tests begin from Game.menu,
 * which leaves the menu on screen 1 with its music running.
 */
package game.marblesandstarsrus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 1 to 6: the menu, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {
    private final Device device = new Device();

    private void tap(Rect button) {
        Game.tap(device, button);
    }

    /**
     * The class of the first child of the activity's content frame, which tells MenuView screens
     * from the ScrollView text screens.
     */
    private static Class<?> content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getClass();
    }

    @Test
    public void startScreenIgnoresInputThenShowsMenuWithMusic() {
        SaveStar menu = (SaveStar) device.launch();
        // The tap and the home press fall within the start screen's 4 s; after 3900 ms it is still
        // screen 0 with no player, and by 4100 ms the menu plays looping music.
        device.tap(400, 160);
        device.home();
        device.waitMs(3900);
        assertEquals(0, SaveStar.currentScreen);
        assertNull(menu.musicPlayer);
        device.waitMs(200);
        assertEquals(1, SaveStar.currentScreen);
        assertTrue(menu.musicPlayer.isPlaying());
        assertTrue(menu.musicPlayer.isLooping());
    }

    @Test
    public void menuNavigationAndBackToExit() {
        SaveStar menu = Game.menu(device);
        Rect[] buttons = {SaveStar.startButtonBounds, SaveStar.secondButtonBounds, SaveStar.thirdButtonBounds,
                SaveStar.creditsButtonBounds};
        // Screens reached from the menu by start, second, third and credits, in that order; back
        // from each returns to screen 1.
        int[] screens = {2, 3, 4, 6};
        for (int i = 0; i < 4; i++) {
            tap(buttons[i]);
            assertEquals(screens[i], SaveStar.currentScreen);
            device.back();
            assertEquals(1, SaveStar.currentScreen);
            assertEquals(MenuView.class, content(menu));
        }
        tap(SaveStar.creditsButtonBounds);
        assertEquals(ScrollView.class, content(menu));
        device.back();
        // The first back leaves credits; the second exits, destroying the activity and leaving the
        // player in END state with nothing on top.
        device.back();
        assertTrue(SaveStar.exitRequested);
        assertTrue(menu.isDestroyed());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(menu.musicPlayer).getState());
        assertNull(device.top());
    }

    @Test
    public void eachModeStartsTheGameWithItsExtrasAndTheMusicPlaysAgainBackInTheMenu() {
        SaveStar menu = Game.menu(device);
        // a player's call in the wrong state fails as on a device
        shadowOf(menu.musicPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        tap(SaveStar.startButtonBounds);
        Rect[] buttons = {SaveStar.secondButtonBounds, SaveStar.thirdButtonBounds, SaveStar.startButtonBounds};
        // Pairs of TimeAttack and PuzzleMode: the second button opens neither mode, the third
        // opens puzzle and start opens time attack. Each extra's default is the opposite value, so
        // a missing extra fails.
        boolean[][] flags = {{false, false}, {false, true}, {true, false}};
        for (int i = 0; i < 3; i++) {
            tap(buttons[i]);
            Intent intent = device.top().getIntent();
            assertEquals(GameloopActivity.class, device.top().getClass());
            assertEquals(flags[i][0], intent.getBooleanExtra("TimeAttack", !flags[i][0]));
            assertEquals(flags[i][1], intent.getBooleanExtra("PuzzleMode", !flags[i][1]));
            assertTrue(intent.getBooleanExtra("SoundOn", false));
            assertTrue(intent.getBooleanExtra("PushActivation", false));
            // The music stops while a game runs and plays again after the two backs bring the menu
            // to the top.
            assertFalse(menu.musicPlayer.isPlaying());
            device.back();
            device.back();
            assertEquals(menu, device.top());
            assertTrue(menu.musicPlayer.isPlaying());
        }
    }

    @Test
    public void howToPlayReturnsToGamesByBackAndOnRestart() {
        SaveStar menu = Game.menu(device);
        tap(SaveStar.startButtonBounds);
        // On the games screen the credits button opens how to play, screen 5, which back leaves
        // for screen 2.
        tap(SaveStar.creditsButtonBounds);
        assertEquals(5, SaveStar.currentScreen);
        assertEquals(ScrollView.class, content(menu));
        device.back();
        assertEquals(2, SaveStar.currentScreen);
        assertEquals(MenuView.class, content(menu));
        tap(SaveStar.creditsButtonBounds);
        // Home while how to play is shown brings the games screen back when the menu returns.
        device.home();
        assertEquals(2, SaveStar.currentScreen);
        assertEquals(MenuView.class, content(menu));
    }

    @Test
    public void highscoresOpenTheGlobalTableOnlyOnlineAndTheLocalTableAlways() {
        Game.menu(device);
        tap(SaveStar.secondButtonBounds);
        device.setOnline(false);
        // Offline, the global table is refused with a toast and the menu stays on top.
        tap(SaveStar.secondButtonBounds);
        assertEquals("Нет соединения с Интернет. Глобальная таблица недоступна :(", device.newToast());
        assertEquals(SaveStar.class, device.top().getClass());
        device.setOnline(true);
        tap(SaveStar.secondButtonBounds);
        assertEquals(LeaderboardsScreenActivity.class, device.top().getClass());
        assertTrue(device.top().getIntent().hasExtra("mode"));
        device.back();
        device.setOnline(false);
        // The local table opens even offline, started with leaderboard 3.
        tap(SaveStar.thirdButtonBounds);
        assertEquals(LeaderboardsScreenActivity.class, device.top().getClass());
        assertEquals(3, device.top().getIntent().getIntExtra("leaderboard", 0));
    }

    @Test
    public void optionsToggleSaveShowAndReadBack() {
        SaveStar menu = Game.menu(device);
        tap(SaveStar.thirdButtonBounds);
        Rect[] buttons = {SaveStar.startButtonBounds, SaveStar.secondButtonBounds, SaveStar.thirdButtonBounds};
        for (Rect button : buttons) {
            // Each option starts on, green at its top-left corner, and turns grey once tapped.
            assertEquals(Color.rgb(32, 160, 64), device.screen().getPixel(button.left + 2, button.top + 2));
            tap(button);
            assertEquals(Color.rgb(110, 110, 110), device.screen().getPixel(button.left + 2, button.top + 2));
        }
        assertFalse(SaveStar.touchModeEnabled || SaveStar.musicEnabled || SaveStar.soundEnabled);
        assertFalse(menu.musicPlayer.isPlaying());
        // Sorting the entries in a TreeMap fixes the key order, so the saved preferences compare
        // as one string.
        assertEquals("{TouchMode=false, music=false, sound=false}", new java.util.TreeMap<>(menu
                .getSharedPreferences("SaveStarPrefsFile", Context.MODE_PRIVATE).getAll()).toString());
        SaveStar.touchModeEnabled = SaveStar.musicEnabled = SaveStar.soundEnabled = true;
        // A new launch reloads the flags from the saved preferences, overwriting the true values
        // set just before.
        new Device().launch();
        assertFalse(SaveStar.touchModeEnabled || SaveStar.musicEnabled || SaveStar.soundEnabled);
    }
}
