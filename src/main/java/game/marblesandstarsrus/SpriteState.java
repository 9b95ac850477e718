package game.marblesandstarsrus;

import android.graphics.Bitmap;

/**
 * What is drawn at one slot of the board, kept in GameloopActivity.cellStates.
 */
public class SpriteState {
    public Bitmap image;
    public boolean hidden;
    /** Fading out during a clear. */
    public boolean shrinking;
    /** Growing in during a refill. */
    public boolean growing;
}
