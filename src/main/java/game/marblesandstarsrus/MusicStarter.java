package game.marblesandstarsrus;

import android.media.MediaPlayer;

/**
 * Ends the start screen: creates the menu music (playing it when music is on) and shows the main
 * menu.
 */
public class MusicStarter implements Runnable {
    private final SaveStar menu;

    public MusicStarter(SaveStar menu) {
        this.menu = menu;
    }

    @Override
    public void run() {
        if (menu.isFinishing() || menu.isDestroyed()) {
            return;
        }
        menu.musicPlayer = MediaPlayer.create(menu, R.raw.menumusic);
        menu.musicPlayer.setLooping(true);
        if (SaveStar.musicEnabled) {
            menu.musicPlayer.start();
        }
        menu.setScreen(1);
    }
}
