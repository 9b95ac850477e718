package game.marblesandstarsrus;

/**
 * One ball of the board, kept in GameloopActivity.tiles. color is its colour: -1 black or cleared,
 * 0 red, 1 green, 2 blue, 3 yellow. isBlack marks a black ball and hasStar a star ball.
 */
public class GameSettings {
    public int color;
    public boolean isBlack;
    public boolean hasStar;
    /**
     * What is drawn for this ball; the view points it at a cellStates entry.
     */
    public SpriteState cell;
    /** Chosen for the running clear. */
    public boolean marked;
    /** Cleared and waiting for a new ball. */
    public boolean removed;
    /** Cleared by a black-ball tap in puzzle mode. */
    public boolean blackCleared;
}
