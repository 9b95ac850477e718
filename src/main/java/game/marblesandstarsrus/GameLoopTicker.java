package game.marblesandstarsrus;

/**
 * Drives the game: the board only advances in GameBoardView.onDraw, so each run asks for a redraw
 * and posts itself again a frame later. Once the game is finished the last frame (the game-over
 * screen) stays as drawn. When the game is stopped it closes the activity, back to the menu.
 */
public class GameLoopTicker implements Runnable {
    private static final int FRAME_DELAY = 30;
    private final GameloopActivity activity;

    public GameLoopTicker(GameloopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (GameloopActivity.stopped) {
            activity.finish();
            return;
        }
        if (!GameloopActivity.gameFinished) {
            activity.gameView.invalidate();
        }
        activity.handler.postDelayed(this, FRAME_DELAY);
    }
}
