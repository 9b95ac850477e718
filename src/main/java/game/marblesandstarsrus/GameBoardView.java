/*
 * Draws and runs a board of three concentric rings of eight balls, with scoring, a countdown bar,
 * a bonus-star counter and a game-over screen, and turns touches into ring turns and ball taps.
 * Game state lives in static GameloopActivity fields such as tiles, cellStates and the clearing,
 * refilling, checkMatches, noMovesLeft and paused flags, which this view both reads and writes.
 * onSizeChanged must run first: it sets sizes, decodes bitmaps while startingUp is set and builds
 * the backgrounds and button rects. Touches mark balls or start Scroller-driven rotations; each
 * onDraw advances the scrollers, settles clears into score and refill, and checks for matches once
 * every ring is still.
 */
package game.marblesandstarsrus;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Per-view animation state lives in instance fields, but decoded bitmaps, built backgrounds and
 * the scratch rect are static, so they outlive the view and are shared by every later
 * GameBoardView in the process.
 */
public final class GameBoardView extends View {
    /**
     * Purple 5 px stroke, used for the selected-ring outline and for the countdown bar while its
     * half width is above 20 px.
     */
    private Paint ringPaint;
    /**
     * Red copy of ringPaint, used for the countdown bar in its last stretch.
     */
    private Paint redRingPaint;
    /**
     * Its alpha is overwritten for each shrinking ball in onDraw, so no value carries over from
     * one ball to the next.
     */
    private Paint fadePaint;
    /**
     * Alpha for the rising bonus-star and combo texts, set from the running overlay scroller on
     * each frame.
     */
    private Paint alphaPaint;
    /**
     * Drawn first as a 4 px white stroke under textPaint's purple fill at the same spot, which
     * gives the score an outline; onSizeChanged gives both paints the same text size.
     */
    private Paint outlinePaint;
    private Paint textPaint;
    /**
     * 25 px white text for the held-star count drawn over the centre badge.
     */
    private Paint smallTextPaint;
    /**
     * Shared scratch rect: getBallBounds returns it and onDraw reuses it for growing and shrinking
     * balls, so any result must be used before the next call fills it again.
     */
    private static Rect ballRect;
    /**
     * Square of side 2 * bonusHalfSize centred on the view, set in onSizeChanged; the held-star
     * badge is drawn into it.
     */
    private Rect bonusRect;
    /**
     * Static cache, set at the first game over and kept for the process, so the view height at
     * that moment picks the image size for every later game over.
     */
    private static BitmapDrawable gameOverDrawable;
    /**
     * Last finger angle in whole degrees, measured as in the drag maths of onTouchEvent.
     */
    private int touchAngle;
    /**
     * Ring angles copied once per frame for drawing, indexed like ringRadii and the tile rows.
     */
    private int[] ringOffsets;
    /**
     * Ring radii in px from the view centre; after onSizeChanged index 0 is the innermost ring and
     * index 2 the outermost.
     */
    private int[] ringRadii;
    /**
     * 550 ms window started by each drag-mode press; a release while it runs counts as a tap, and
     * MOVE events during it are ignored.
     */
    private Scroller tapscroller;
    /**
     * Times the bonus-star text (1.5 s) shown when a star ball is collected.
     */
    private Scroller bonusscroller;
    /**
     * Times the armageddon text (1.5 s) shown when a black column clears the whole board.
     */
    private Scroller armageddonscroller;
    /**
     * Tiled pattern that both built backgrounds are painted on; loaded from resources once per
     * process.
     */
    private static BitmapDrawable tiledBackground;
    /**
     * View-sized board background with the five control buttons painted in, built while startingUp
     * is set.
     */
    private static BitmapDrawable backgroundDrawable;
    /**
     * View-sized pause screen with the resume, pause and main-menu images, built together with
     * backgroundDrawable.
     */
    private static BitmapDrawable pausedBackground;
    private static BitmapDrawable gameExitDrawable;
    /**
     * Angle of the captured ring at the moment of the press; drag and snap angles are added to it.
     */
    private int dragStartAngle;
    /**
     * Ball side in px; ballHalfSize is set to ballSize / 2 everywhere ballSize is set, and the
     * ring hit bands and shrink alpha depend on it.
     */
    private int ballSize;
    private int ballHalfSize;
    /**
     * Half the side of the star square in px, used for the centre badge, the bounds of the
     * bouncing star and its catch box.
     */
    private int bonusHalfSize;
    /**
     * View size in px as last stored by onSizeChanged; centerX and centerY are half of it and are
     * the centre of every ring.
     */
    private int viewWidth;
    private int viewHeight;
    private int centerX;
    private int centerY;
    /**
     * Top-left of the combo text, recentred on the chosen bitmap each time a combo is scored.
     */
    private int textX;
    private int textY;
    /**
     * Times the combo text (1.5 s) shown after a clear of four or more balls.
     */
    private Scroller textscroller;
    /**
     * Combo level of the last settled clear, 0 to 7, equal to (clearedBalls - 1) / 3; it picks the
     * text picture and sets the puzzle star reward.
     */
    private int bonusTextIndex;
    /**
     * Time bonus rate per cleared ball, chosen from the score when a clear is settled.
     */
    private double scrollSpeed;
    /**
     * Ball and star images are static and decoded only while null, so all views in the process
     * share one set; onDraw scales each into its slot rect.
     */
    private static Bitmap redBall;
    private static Bitmap redStarBall;
    private static Bitmap greenBall;
    private static Bitmap greenStarBall;
    private static Bitmap yellowBall;
    private static Bitmap blueBall;
    private static Bitmap blueStarBall;
    private static Bitmap blackBall;
    private static Bitmap bonusStar;
    private static Bitmap bonusStarText;
    private static Bitmap armageddonText;
    /**
     * Combo texts for levels 1 to 7, each decoded the first time that level is reached and then
     * kept.
     */
    private static Bitmap textBitmap1;
    private static Bitmap textBitmap2;
    private static Bitmap textBitmap3;
    private static Bitmap textBitmap4;
    private static Bitmap textBitmap5;
    private static Bitmap textBitmap6;
    private static Bitmap textBitmap7;
    private LinearInterpolator interpolator;
    /**
     * Pixel size of refilled balls, from 0 to ballHalfSize over 300 ms; refilling stays set until
     * it ends.
     */
    private Scroller fadescroller;
    /**
     * Shrink amount in px for cleared balls: 0 to 10 over 500 ms for bombs and bonus stars, 0 to
     * ballHalfSize over 700 ms for matches; the clear is settled only when it ends.
     */
    private Scroller clearscroller;
    private int bonusFound;
    private int spareCounter;
    /**
     * Selected ring, 1 to 3 for ringRadii index 0 to 2; -1 at class load and 0 after a drag
     * release mean none. It is static, so it survives into a new view.
     */
    private static int highlightedRing = -1;
    private Resources resources;
    /**
     * Displayed ring angles in degrees, set by the ring scrollers or directly by a drag; multiples
     * of 45 line the balls up with the slots.
     */
    private int ring0Angle;
    private int ring1Angle;
    private int ring2Angle;
    private long startTime;
    /**
     * Colours found by the current match check, used only to pick which sounds play.
     */
    private boolean matchedRed;
    private boolean matchedGreen;
    private boolean matchedBlue;
    private boolean matchedYellow;

    /**
     * Sets up the paints and default sizes for a 40 px ball and starts the round countdown;
     * centres and radii set here are provisional, because onSizeChanged replaces them once the
     * view has a size.
     */
    public GameBoardView(Context context) {
        super(context);
        // pausedBackground is static, so a view created while paused shows the pause screen built
        // by an earlier view; before any has been built it is still null, which leaves no
        // background.
        if (GameloopActivity.paused) {
            setBackgroundDrawable(pausedBackground);
        }
        this.outlinePaint = new Paint();
        this.textPaint = new Paint();
        this.ringPaint = new Paint();
        this.redRingPaint = new Paint();
        this.smallTextPaint = new Paint();
        this.fadePaint = new Paint();
        this.alphaPaint = new Paint();
        // Defaults for a 40 px ball and a 70 px star; onSizeChanged sets the real values from the
        // view height.
        this.ballSize = 40;
        this.ballHalfSize = (this.ballSize / 2);
        this.bonusHalfSize = 35;
        this.ringOffsets = new int[3];
        this.ringRadii = new int[3];
        this.touchAngle = 0;
        this.bonusFound = 0;
        this.spareCounter = 0;
        dragStartAngle = 0;
        ring0Angle = 0;
        ring1Angle = 0;
        ring2Angle = 0;
        this.startTime = System.currentTimeMillis();
        resources = context.getResources();
        // A view that has not been laid out yet normally reports a size of 0, so these centre
        // values are placeholders until onSizeChanged stores the real ones.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();
        this.centerX = (this.viewWidth / 2);
        this.centerY = (this.viewHeight / 2);
        // Default top-left of the combo text, 120 px left of and 25 px above the centre.
        this.textX = (this.centerX - 120);
        this.textY = (this.centerY - 25);
        this.bonusRect = new Rect();
        // ballRect is static, so each new view replaces the shared scratch rect.
        ballRect = new Rect();
        this.outlinePaint.setTextSize(40.0F);
        this.outlinePaint.setARGB(255, 255, 255, 255);
        this.outlinePaint.setAntiAlias(true);
        this.outlinePaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(40.0F);
        this.textPaint.setARGB(255, 152, 104, 235);
        // Stroke style turns the outline paint into a 4 px ring around each glyph; the fill comes
        // from textPaint drawn over it.
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setStrokeWidth(4.0F);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.smallTextPaint.setTextSize(25.0F);
        this.smallTextPaint.setARGB(255, 255, 255, 255);
        this.smallTextPaint.setAntiAlias(true);
        this.smallTextPaint.setTextAlign(Paint.Align.CENTER);
        this.ringPaint.setARGB(255, 152, 104, 235);
        this.ringPaint.setStrokeWidth(5.0F);
        this.ringPaint.setAntiAlias(true);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.redRingPaint.setARGB(255, 255, 20, 20);
        this.redRingPaint.setStrokeWidth(5.0F);
        this.redRingPaint.setAntiAlias(true);
        this.redRingPaint.setStyle(Paint.Style.STROKE);
        // Provisional radii of 126, 90 and 54 px for indices 0, 1 and 2; onSizeChanged overwrites
        // all three with index 0 as the smallest.
        this.ringRadii[2] = 54;
        this.ringRadii[1] = (this.ballSize + 50);
        this.ringRadii[0] = (50 + (int)(1.9D * this.ballSize));

        // A linear interpolator makes the countdown shrink at a constant rate; every other
        // scroller here uses the Scroller default easing.
        this.interpolator = new LinearInterpolator();
        // One scroller per ring animates its angle in degrees in x; onDraw copies getCurrX into
        // ring0Angle to ring2Angle while it runs.
        this.ring0Scroller = new Scroller(context, null);
        this.ring1Scroller = new Scroller(context, null);
        this.ring2Scroller = new Scroller(context, null);
        // fadescroller drives the grow-in of refilled balls and clearscroller the shrink-out of
        // cleared ones; both hold a pixel size in x.
        this.fadescroller = new Scroller(context, null);
        this.clearscroller = new Scroller(context, null);
        // These time the bonus-star, armageddon and combo overlays; onDraw checks whether they are
        // still running and reads x for the rise and fade.
        this.bonusscroller = new Scroller(context, null);
        this.armageddonscroller = new Scroller(context, null);
        this.textscroller = new Scroller(context, null);
        // tapscroller only measures the 550 ms tap window; its x value is never used.
        this.tapscroller = new Scroller(context, null);
        // Each new view starts a fresh countdown, with x running from 200 to 0 over 20 s, or 120 s
        // in timeAttack. The -1 delta passed to startScroll is replaced by setFinalX(0), which
        // sets the real end.
        GameloopActivity.timeScroller = new Scroller(context, this.interpolator);
        if (GameloopActivity.timeAttack)
            GameloopActivity.timeScroller.startScroll(200, 0, -1, 0, 120000);
        else {
            GameloopActivity.timeScroller.startScroll(200, 0, -1, 0, 20000);
        }
        GameloopActivity.timeScroller.setFinalX(0);
    }

    /**
     * A finished ring scroller means that ring is at rest, and the match check in onDraw waits
     * until all three are finished.
     */
    private Scroller ring0Scroller;

    private Scroller ring1Scroller;

    private Scroller ring2Scroller;

    /**
     * Returns the square a ball occupies at slot position (0 to 7, 45 degrees apart) on a ring of
     * the given radius turned by angle degrees, with slot 0 straight above the centre and angles
     * growing clockwise because screen y points down. The result is the shared static ballRect, so
     * each call overwrites the previous one.
     */
    private Rect getBallBounds(int position, int ringRadius, int angle) {
        // Multiplying by pi / 180 converts degrees to radians. Example: position 2 with angle 0 is
        // 90 degrees, so sin is 1 and cos is 0, which puts the ball centre at (centerX + radius,
        // centerY).
        double positionAngle = (position * 45 + angle) * 0.017453292519943295;

        int x = this.centerX + (int)(ringRadius * Math.sin(positionAngle));
        int y = this.centerY - (int)(ringRadius * Math.cos(positionAngle));

        // Moves from the ball centre to its top-left corner; with radius 90 and a 40 px ball, slot
        // 2 gives the rect from (centerX + 70, centerY - 20) to (centerX + 110, centerY + 20).
        x -= this.ballHalfSize;
        y -= this.ballHalfSize;
        ballRect.set(x, y, x + this.ballSize, y + this.ballSize);

        return ballRect;
    }

    /**
     * Draws the game-over screen and sets gameFinished. After that, onTouchEvent ignores input and
     * onDraw returns early once sizeReady is set. The game-over sound plays only on the first
     * call, because its flag is cleared here.
     */
    private void drawGameOver(Canvas canvas) {
        // The tiled backdrop is fetched from resources on every call and tiled over the whole
        // view.
        BitmapDrawable gameoverbg = (BitmapDrawable)this.resources.getDrawable(R.drawable.gameoverbg);
        gameoverbg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        gameoverbg.setBounds(0, 0, this.viewWidth, this.viewHeight);
        // The title and exit images are cached statically, so the height seen at the first game
        // over picks the small (_0, heights up to 300) or normal set for the rest of the process.
        if (gameOverDrawable == null) {
            if (this.viewHeight <= 300) {
                gameOverDrawable = (BitmapDrawable)this.resources.getDrawable(R.drawable.gameover_0);

            } else {
                gameOverDrawable = (BitmapDrawable)this.resources.getDrawable(R.drawable.gameover);
            }
        }
        if (gameExitDrawable == null)
        {
            if (this.viewHeight <= 300) {
                gameExitDrawable = (BitmapDrawable)this.resources.getDrawable(R.drawable.gameexit_0);
            } else {
                gameExitDrawable = (BitmapDrawable)this.resources.getDrawable(R.drawable.gameexit);
            }
        }
        // Fixed pixel layout: the title is 387 x 85 px, centred horizontally and 10 px from the
        // top.
        Rect gameOverBounds = new Rect();
        gameOverBounds.left = (this.centerX - 193);
        gameOverBounds.top = 10;
        gameOverBounds.right = (gameOverBounds.left + 387);
        gameOverBounds.bottom = (gameOverBounds.top + 85);
        gameOverDrawable.setBounds(gameOverBounds);
        Rect gameExitBounds = new Rect();

        // The exit image is 306 x 56 px, centred horizontally, with its bottom 4 px above the
        // bottom edge.
        gameExitBounds.left = (this.centerX - 153);
        gameExitBounds.top = (this.viewHeight - 60);
        gameExitBounds.right = (gameExitBounds.left + 306);
        gameExitBounds.bottom = (gameExitBounds.top + 56);
        gameExitDrawable.setBounds(gameExitBounds);

        gameoverbg.draw(canvas);
        gameOverDrawable.draw(canvas);

        // The score is drawn twice at the view centre, stroke pass first and fill on top, to get
        // an outlined number.
        this.outlinePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.centerY, this.outlinePaint);
        canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.centerY, this.textPaint);
        gameExitDrawable.draw(canvas);
        if (GameloopActivity.playGameOverSound) {
            GameloopActivity.playGameOverSound = false;
            if (GameloopActivity.soundOn) {
                GameloopActivity.soundPool.play(GameloopActivity.gameOverSound, 1.0F, 1.0F, 1, 0, 1.0F);
            }
        }
        // A 104 px square badge at the right edge, vertically centred, appears when the score
        // beats bestScore.
        if (GameloopActivity.score > GameloopActivity.bestScore) {
            Rect newRecordBounds = new Rect();
            BitmapDrawable newrecorddrawable = (BitmapDrawable)this.resources.getDrawable(R.drawable.newrecord);
            newRecordBounds.left = (this.viewWidth - 104);
            newRecordBounds.top = (this.centerY - 52);
            newRecordBounds.right = this.viewWidth;
            newRecordBounds.bottom = (this.centerY + 52);
            newrecorddrawable.setBounds(newRecordBounds);
            newrecorddrawable.draw(canvas);
        }
        // Besides stopping touch handling and later frames, this also makes onSizeChanged skip its
        // layout once sizeReady is set.
        GameloopActivity.gameFinished = true;
    }

    /**
     * Bomb tap: finds the first black ball, scanning rings and then columns, whose base slot rect
     * contains the touch, and marks its whole column across all three rings for clearing. Returns
     * true when a bomb was hit; the button-mode touch path then skips the bonus and button checks.
     */
    private boolean handleBallTap(float touchX, float touchY) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 8; col++) {
                // getBallBounds is called with angle 0, so the hit test uses each column's base
                // slot and ignores ringOffsets; each call also overwrites the shared ballRect.
                if (GameloopActivity.tiles[row][col].isBlack && getBallBounds(col, this.ringRadii[row], 0).contains((int)touchX, (int)touchY)) {
                    GameloopActivity.bombScore++;
                    // i walks the three rings of column col, so the black ball and the two balls
                    // in line with it are marked together.
                    for (int i = 0; i < 3; i++) {

                        GameloopActivity.tiles[i][col].marked = true;
                        GameloopActivity.tiles[i][col].cell.shrinking = true;
                        // A star caught by a bomb is not paid out: its flag is removed before the
                        // clear is settled, starBombed counts it, and one held star is taken away
                        // if any are held, so the count does not drop below 0 here.
                        if (GameloopActivity.tiles[i][col].hasStar) {
                            GameloopActivity.starBombed++;
                            GameloopActivity.tiles[i][col].hasStar = false;
                            if (GameloopActivity.bonusStars > 0) {
                                GameloopActivity.bonusStars -= 1;
                            }
                        }
                        // In puzzle mode these flags let the clear-settling code count bomb balls;
                        // every three of them cancel one star of the puzzle reward.
                        if (GameloopActivity.puzzleMode) {
                            GameloopActivity.tiles[i][col].blackCleared = true;
                        }
                    }
                    GameloopActivity.clearing = true;
                    // Shrink runs from 0 to 10 px over 500 ms; onDraw settles the clear only after
                    // this scroller finishes.
                    this.clearscroller.startScroll(0, 0, 10, 0, 500);
                    if (GameloopActivity.soundOn) {
                        GameloopActivity.soundPool.play(GameloopActivity.bombSound, 0.8F, 0.8F, 1, 0, 1.0F);
                    }
                    // Makes onDraw look for matches again once the clear and the refill are done.
                    GameloopActivity.checkMatches = true;
                    // Only one bomb is used per tap, even if the touch lies inside two slot rects.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Restores the board background after the pause screen or a caught star; while no move is left
     * the view is given no background, so only the bouncing star and timer show.
     */
    private void updateBackground() {
        if (!GameloopActivity.noMovesLeft) {
            setBackgroundDrawable(backgroundDrawable);
        } else {
            setBackgroundResource(0);
        }
    }

    /**
     * Spends one held star when, outside puzzle mode, the touch lands strictly inside the 40 x 40
     * px square around the board centre. It marks every ball of one random colour and returns
     * true; otherwise it changes nothing and returns false.
     */
    private boolean handleBonusTap(float touchX, float touchY) {
        if ((!GameloopActivity.puzzleMode) && (GameloopActivity.bonusStars != 0)) {

            if ((touchX > this.centerX - 20) && (touchX < this.centerX + 20) && (touchY > this.centerY - 20) && (touchY < this.centerY + 20)) {

                // 3 * random() truncated gives 0, 1 or 2, so the chosen colour is red, green or
                // blue, never yellow (3) or black (-1).
                int bonusColor = (int)(3.0D * Math.random());
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 8; col++) {
                        if (GameloopActivity.tiles[row][col].color == bonusColor) {
                            GameloopActivity.tiles[row][col].marked = true;
                            GameloopActivity.tiles[row][col].cell.shrinking = true;
                        }
                    }
                }
                GameloopActivity.clearing = true;
                // bonusUsed stays set until onDraw settles a clear with at least one ball, which
                // resets it.
                GameloopActivity.bonusUsed = true;
                this.clearscroller.startScroll(0, 0, 10, 0, 500);
                GameloopActivity.bonusStars -= 1;
                GameloopActivity.checkMatches = true;
                if (GameloopActivity.soundOn) {
                    GameloopActivity.soundPool.play(GameloopActivity.saveStarActivatedSound, 1.0F, 1.0F, 1, 0, 1.0F);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Gives each cell state the picture for its tile's colour and points the tile at that cell, so
     * tile flags and drawn state share one object. Star balls get their star pictures and -1 the
     * black ball.
     */
    private static void assignBallBitmaps() {
        // Must run after the ball bitmaps are decoded, which onSizeChanged does just before
        // calling it; otherwise the cell images would be null.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 8; col++) {
                boolean star = GameloopActivity.tiles[row][col].hasStar;
                switch (GameloopActivity.tiles[row][col].color) {
                    case -1:
                        GameloopActivity.cellStates[row][col].image = blackBall;
                        break;
                    case 0:
                        GameloopActivity.cellStates[row][col].image = star ? redStarBall : redBall;
                        break;
                    case 1:
                        GameloopActivity.cellStates[row][col].image = star ? greenStarBall : greenBall;
                        break;
                    case 2:
                        GameloopActivity.cellStates[row][col].image = star ? blueStarBall : blueBall;
                        break;
                    case 3:
                        // Yellow has a single picture, so a star flag on a yellow tile does not
                        // change its image.
                        GameloopActivity.cellStates[row][col].image = yellowBall;
                        break;
                }
                // After this link, setting tiles[r][c].cell.shrinking or hidden changes the same
                // cellStates entry that onDraw reads.
                GameloopActivity.tiles[row][col].cell = GameloopActivity.cellStates[row][col];
            }
        }
    }

    /**
     * Shows the pause screen built in onSizeChanged; its resume and main-menu images sit exactly
     * at the resumeButton and mainMenuButton rects the touch handler tests.
     */
    public final void showPausedBackground() {
        setBackgroundDrawable(pausedBackground);
    }

    /**
     * Per-frame update and draw: returns early while paused or after the game ends, runs a
     * separate star-catch frame when no move is left, and otherwise advances the animations,
     * settles clears, draws the board and overlays and runs the match check.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While paused nothing is drawn on top of the background, so the pause screen set as
        // background is all that shows.
        if ((GameloopActivity.sizeReady && GameloopActivity.gameFinished) || (GameloopActivity.paused)) return;

        // With no move left the rings are not drawn; the frame shows only the bouncing star and,
        // in timed modes, the countdown, and the game ends if time runs out before the star is
        // caught.
        if (GameloopActivity.noMovesLeft) {
            // Bounce the bonus star off the screen edges until it is caught
            GameloopActivity.bonusStarX += GameloopActivity.bonusStarSpeedX;
            // The allowed x range is 0 to viewWidth - 2 * bonusHalfSize, so the whole star stays
            // visible. On crossing a bound the speed flips and the step is repeated in the new
            // direction, which undoes the overshoot: x 400 with speed 30 and a limit of 410 goes
            // to 430, flips to -30 and lands back at 400.
            if ((GameloopActivity.bonusStarX > this.viewWidth - this.bonusHalfSize * 2) || (GameloopActivity.bonusStarX < 0)) {
                GameloopActivity.bonusStarSpeedX = (-GameloopActivity.bonusStarSpeedX);
                GameloopActivity.bonusStarX += GameloopActivity.bonusStarSpeedX;
            }
            GameloopActivity.bonusStarY += GameloopActivity.bonusStarSpeedY;
            if ((GameloopActivity.bonusStarY > this.viewHeight - this.bonusHalfSize * 2) || (GameloopActivity.bonusStarY < 0)) {
                GameloopActivity.bonusStarSpeedY = (-GameloopActivity.bonusStarSpeedY);
                GameloopActivity.bonusStarY += GameloopActivity.bonusStarSpeedY;
            }

            // Drawn at its natural bitmap size with its top-left at the star position; the catch
            // test in onTouchEvent uses a 2 * bonusHalfSize square from the same corner.
            canvas.drawBitmap(bonusStar, GameloopActivity.bonusStarX, GameloopActivity.bonusStarY, null);
            if (!GameloopActivity.puzzleMode) {
                // computeScrollOffset returns false once the countdown has run out, which ends the
                // game in this frame.
                if (GameloopActivity.timeScroller.computeScrollOffset()) {
                    // x runs from 200 down to 0, so the bar is at most 200 px wide, 4 px tall and
                    // 8 px above the bottom. Integer halving makes it red from x = 41 down; at x =
                    // 100 it spans centerX - 50 to centerX + 50.
                    int barHalfWidth = GameloopActivity.timeScroller.getCurrX() / 2;
                    if (barHalfWidth > 20) {
                        canvas.drawRect(this.centerX - barHalfWidth, this.viewHeight - 12, this.centerX + barHalfWidth, this.viewHeight - 8, this.ringPaint);
                    } else
                        canvas.drawRect(this.centerX - barHalfWidth, this.viewHeight - 12, this.centerX + barHalfWidth, this.viewHeight - 8, this.redRingPaint);
                }
                else {
                    drawGameOver(canvas);
                }
            }
            return;
        }

        // Angles follow the scrollers only while they run; when a scroller is idle the last value
        // stays, including an angle set directly by a drag.
        if (this.ring0Scroller.computeScrollOffset()) {
            this.ring0Angle = this.ring0Scroller.getCurrX();
        }
        if (this.ring1Scroller.computeScrollOffset()) {
            this.ring1Angle = this.ring1Scroller.getCurrX();
        }
        if (this.ring2Scroller.computeScrollOffset()) {
            this.ring2Angle = this.ring2Scroller.getCurrX();
        }
        // ringOffsets uses the same index as ringRadii and the tile rows, so row r is drawn turned
        // by the angle of ring r.
        this.ringOffsets[0] = this.ring0Angle;
        this.ringOffsets[1] = this.ring1Angle;
        this.ringOffsets[2] = this.ring2Angle;
        // Outline the selected ring
        switch (highlightedRing) {
            case 1:
                canvas.drawCircle(this.centerX, this.centerY, this.ringRadii[0], this.ringPaint);
                break;
            case 2:
                canvas.drawCircle(this.centerX, this.centerY, this.ringRadii[1], this.ringPaint);
                break;
            case 3:
                canvas.drawCircle(this.centerX, this.centerY, this.ringRadii[2], this.ringPaint);
        }
        // refilling is checked before clearing, so a new clear is never settled while balls are
        // still growing in.
        if (GameloopActivity.refilling) {
            // When the 300 ms grow-in ends, every growing ball goes back to normal full-size
            // drawing.
            if (!this.fadescroller.computeScrollOffset()) {
                GameloopActivity.refilling = false;
                for (int j = 0; j < 3; j++) {
                    for (int m = 0; m < 8; m++) {
                        if (GameloopActivity.cellStates[j][m].growing) {
                            GameloopActivity.cellStates[j][m].growing = false;
                        }
                    }
                }
            }
        }
        else if (GameloopActivity.clearing) {
            // Settles a clear once its shrink animation has finished: pays for the marked balls,
            // collects their stars, then refills the emptied slots in the same frame.
            if (!this.clearscroller.computeScrollOffset()) {
                GameloopActivity.clearing = false;
                int clearedBalls = 0;
                int blackClearedBalls = 0;
                for (int j = 0; j < 3; j++) {
                    for (int m = 0; m < 8; m++) {
                        if (GameloopActivity.tiles[j][m].marked) {
                            // Yellow balls add a flat 100 each on top of the count-based score
                            // below.
                            if (GameloopActivity.tiles[j][m].color == 3) {
                                GameloopActivity.score += 100;
                            }
                            clearedBalls++;
                            // Removed balls become colour -1 and hidden until the refill loop
                            // below gives them a new colour in this same pass.
                            GameloopActivity.tiles[j][m].removed = true;
                            GameloopActivity.tiles[j][m].color = -1;
                            GameloopActivity.tiles[j][m].cell.hidden = true;
                            // Each star ball in the clear adds one held star up to a cap of 9;
                            // stars past the cap are lost, though the ball still counts. A column
                            // of three star balls can therefore yield up to three stars here.
                            if ((GameloopActivity.tiles[j][m].hasStar) && (GameloopActivity.bonusStars < 9)) {
                                GameloopActivity.bonusStars += 1;
                                // The bonus-star text rises 20 px and fades in over 1.5 s.
                                this.bonusscroller.startScroll(0, 0, 20, 20, 1500);
                                if (GameloopActivity.soundOn) {
                                    GameloopActivity.soundPool.play(GameloopActivity.saveStarSound, 1.0F, 1.0F, 1, 0, 1.0F);
                                }
                            }
                            if ((GameloopActivity.puzzleMode) && (GameloopActivity.tiles[j][m].blackCleared)) {
                                blackClearedBalls++;
                                GameloopActivity.tiles[j][m].blackCleared = false;
                            }
                        }
                    }
                }
                // Zero cleared balls skips scoring, the time bonus and the bonusUsed reset.
                if (clearedBalls != 0) {
                    // Integer division: three bomb balls cancel one puzzle star, while one or two
                    // cancel none.
                    int extraBonus = blackClearedBalls / 3;
                    // Points grow with the number of balls cleared at once, and bonusTextIndex is
                    // (clearedBalls - 1) / 3. A single column of 3 gives 25 points and no text, a
                    // full ring of 8 gives 85 and text 2, and the whole board of 24 gives 500 and
                    // text 7.
                    switch (clearedBalls) {
                        case 1:
                            GameloopActivity.score += 5;
                            this.bonusTextIndex = 0;
                            break;
                        case 2:
                            this.bonusTextIndex = 0;
                            GameloopActivity.score += 10;
                            break;
                        case 3:
                            this.bonusTextIndex = 0;
                            GameloopActivity.score += 25;
                            break;
                        case 4:
                            this.bonusTextIndex = 1;
                            GameloopActivity.score += 35;
                            break;
                        case 5:
                            this.bonusTextIndex = 1;
                            GameloopActivity.score += 45;
                            break;
                        case 6:
                            this.bonusTextIndex = 1;
                            GameloopActivity.score += 65;
                            break;
                        case 7:
                            this.bonusTextIndex = 2;
                            GameloopActivity.score += 75;
                            break;
                        case 8:
                            this.bonusTextIndex = 2;
                            GameloopActivity.score += 85;
                            break;
                        case 9:
                            this.bonusTextIndex = 2;
                            GameloopActivity.score += 110;
                            break;
                        case 10:
                            this.bonusTextIndex = 3;
                            GameloopActivity.score += 120;
                            break;
                        case 11:
                            this.bonusTextIndex = 3;
                            GameloopActivity.score += 130;
                            break;
                        case 12:
                            this.bonusTextIndex = 3;
                            GameloopActivity.score += 150;
                            break;
                        case 13:
                            this.bonusTextIndex = 4;
                            GameloopActivity.score += 160;
                            break;
                        case 14:
                            this.bonusTextIndex = 4;
                            GameloopActivity.score += 170;
                            break;
                        case 15:
                            this.bonusTextIndex = 4;
                            GameloopActivity.score += 200;
                            break;
                        case 16:
                            this.bonusTextIndex = 5;
                            GameloopActivity.score += 210;
                            break;
                        case 17:
                            this.bonusTextIndex = 5;
                            GameloopActivity.score += 220;
                            break;
                        case 18:
                            this.bonusTextIndex = 5;
                            GameloopActivity.score += 240;
                            break;
                        case 19:
                            this.bonusTextIndex = 6;
                            GameloopActivity.score += 250;
                            break;
                        case 20:
                            this.bonusTextIndex = 6;
                            GameloopActivity.score += 300;
                            break;
                        case 21:
                            this.bonusTextIndex = 6;
                            GameloopActivity.score += 350;
                            break;
                        case 22:
                            this.bonusTextIndex = 7;
                            GameloopActivity.score += 400;
                            break;
                        case 23:
                            this.bonusTextIndex = 7;
                            GameloopActivity.score += 450;
                            break;
                        case 24:
                            this.bonusTextIndex = 7;
                            GameloopActivity.score += 500;
                            break;
                    }

                    // Puzzle mode pays bonusTextIndex + 1 stars minus the bomb share, capped at 9
                    // held stars. Example: a column of 3 with no bomb gives 1 star, the same
                    // column cleared by a bomb gives 1 - 1 = 0, and a full ring of 8 gives 3.
                    if (GameloopActivity.puzzleMode) {
                        if (GameloopActivity.bonusStars + this.bonusTextIndex + 1 - extraBonus <= 9) {
                            int oldBonusStars = GameloopActivity.bonusStars;
                            GameloopActivity.bonusStars = (this.bonusTextIndex + 1 - extraBonus + oldBonusStars);
                        } else {
                            GameloopActivity.bonusStars = 9;
                        }
                    }
                    // Each combo picture is decoded on first use, cached statically and centred on
                    // the view; level 0 has no picture.
                    switch (this.bonusTextIndex) {
                        case 1:
                            if (textBitmap1 == null) {
                                textBitmap1 = BitmapFactory.decodeResource(resources, R.drawable.gametext1);
                            }
                            this.textX = (this.centerX - textBitmap1.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap1.getHeight() / 2);
                            break;
                        case 2:
                            if (textBitmap2 == null) {
                                textBitmap2 = BitmapFactory.decodeResource(resources, R.drawable.gametext2);
                            }
                            this.textX = (this.centerX - textBitmap2.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap2.getHeight() / 2);
                            break;
                        case 3:
                            if (textBitmap3 == null) {
                                textBitmap3 = BitmapFactory.decodeResource(resources, R.drawable.gametext3);
                            }
                            this.textX = (this.centerX - textBitmap3.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap3.getHeight() / 2);
                            break;
                        case 4:
                            if (textBitmap4 == null) {
                                textBitmap4 = BitmapFactory.decodeResource(resources, R.drawable.gametext4);
                            }
                            this.textX = (this.centerX - textBitmap4.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap4.getHeight() / 2);
                            break;
                        case 5:
                            if (textBitmap5 == null) {
                                textBitmap5 = BitmapFactory.decodeResource(resources, R.drawable.gametext5);
                            }
                            this.textX = (this.centerX - textBitmap5.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap5.getHeight() / 2);
                            break;
                        case 6:
                            if (textBitmap6 == null) {
                                textBitmap6 = BitmapFactory.decodeResource(resources, R.drawable.gametext6);
                            }
                            this.textX = (this.centerX - textBitmap6.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap6.getHeight() / 2);
                            break;
                        case 7:
                            if (textBitmap7 == null) {
                                textBitmap7 = BitmapFactory.decodeResource(resources, R.drawable.gametext7);
                            }
                            this.textX = (this.centerX - textBitmap7.getWidth() / 2);
                            this.textY = (this.centerY - textBitmap7.getHeight() / 2);
                            break;

                    }
                    // The combo text rises 20 px and fades in over 1.5 s; level 0 shows nothing.
                    if (this.bonusTextIndex != 0) {
                        this.textscroller.startScroll(0, 0, 20, 20, 1500);
                    }
                    // In timed play outside timeAttack a clear also buys time. The rate comes
                    // from the thousands of the score and falls from 9.0 below 1000 to 0.05 for
                    // 30000 to 30999. Scores of 31000 and above keep the 6.0 set here.
                    this.scrollSpeed = 6.0D;
                    if (!GameloopActivity.timeAttack) {
                        switch (GameloopActivity.score / 1000) {
                            case 0:
                                this.scrollSpeed = 9.0D;
                                break;
                            case 1:
                                this.scrollSpeed = 8.0D;
                                break;
                            case 2:
                                this.scrollSpeed = 7.0D;
                                break;
                            case 3:
                                this.scrollSpeed = 6.0D;
                                break;
                            case 4:
                                this.scrollSpeed = 5.0D;
                                break;
                            case 5:
                                this.scrollSpeed = 4.75D;
                                break;
                            case 6:
                                this.scrollSpeed = 4.5D;
                                break;
                            case 7:
                                this.scrollSpeed = 4.25D;
                                break;
                            case 8:
                                this.scrollSpeed = 4.0D;
                                break;
                            case 9:
                                this.scrollSpeed = 3.75D;
                                break;
                            case 10:
                                this.scrollSpeed = 3.5D;
                                break;
                            case 11:
                                this.scrollSpeed = 3.25D;
                                break;
                            case 12:
                                this.scrollSpeed = 3.0D;
                                break;
                            case 13:
                                this.scrollSpeed = 2.75D;
                                break;
                            case 14:
                                this.scrollSpeed = 2.5D;
                                break;
                            case 15:
                                this.scrollSpeed = 2.25D;
                                break;
                            case 16:
                                this.scrollSpeed = 2.0D;
                                break;
                            case 17:
                                this.scrollSpeed = 1.75D;
                                break;
                            case 18:
                                this.scrollSpeed = 1.5D;
                                break;
                            case 19:
                                this.scrollSpeed = 1.25D;
                                break;
                            case 20:
                                this.scrollSpeed = 1.0D;
                                break;
                            case 21:
                                this.scrollSpeed = 0.9D;
                                break;
                            case 22:
                                this.scrollSpeed = 0.8D;
                                break;
                            case 23:
                                this.scrollSpeed = 0.7D;
                                break;
                            case 24:
                                this.scrollSpeed = 0.6D;
                                break;
                            case 25:
                                this.scrollSpeed = 0.5D;
                                break;
                            case 26:
                                this.scrollSpeed = 0.4D;
                                break;
                            case 27:
                                this.scrollSpeed = 0.3D;
                                break;
                            case 28:
                                this.scrollSpeed = 0.2D;
                                break;
                            case 29:
                                this.scrollSpeed = 0.1D;
                                break;
                            case 30:
                                this.scrollSpeed = 0.05D;
                                break;
                        }
                        // Time is added only when less than 20 s of the current run remain. The
                        // bar restarts from its current x plus scrollSpeed per ball, with the
                        // remaining time plus 100 * scrollSpeed ms per ball. Example: below 1000
                        // points the rate is 9, so clearing 3 balls adds 27 to x and 2700 ms.
                        if (GameloopActivity.timeScroller.getDuration() - GameloopActivity.timeScroller.timePassed() < 20000) {
                            GameloopActivity.timeScroller.startScroll(GameloopActivity.timeScroller.getCurrX() + (int)(this.scrollSpeed * clearedBalls),
                                    0, -1, 0,
                                    GameloopActivity.timeScroller.getDuration() - GameloopActivity.timeScroller.timePassed() + clearedBalls *
                                            (int)(100.0D * this.scrollSpeed));
                            GameloopActivity.timeScroller.setFinalX(0);
                        }
                    }
                    // Clears the flag set by a bonus-star use once that clear has been settled.
                    GameloopActivity.bonusUsed = false;
                }
                // Refill loop: every removed slot gets a fresh ball with its flags reset and
                // growing set, so onDraw draws it growing in.
                for (int j = 0; j < 3; j++) {

                    for (int m = 0; m < 8; m++) {
                        if (GameloopActivity.tiles[j][m].removed) {
                            // 3 * random() gives 0, 1 or 2; yellow and black come only from the
                            // chance rolls below.
                            GameloopActivity.tiles[j][m].color = (int)(3.0D * Math.random());
                            switch (GameloopActivity.tiles[j][m].color) {
                                case 0:
                                    GameloopActivity.tiles[j][m].cell.image = redBall;
                                    break;
                                case 1:
                                    GameloopActivity.tiles[j][m].cell.image = greenBall;
                                    break;
                                case 2:
                                    GameloopActivity.tiles[j][m].cell.image = blueBall;
                                    break;
                                case 3:
                                    GameloopActivity.tiles[j][m].cell.image = yellowBall;
                            }
                            GameloopActivity.tiles[j][m].removed = false;
                            GameloopActivity.tiles[j][m].isBlack = false;
                            GameloopActivity.tiles[j][m].hasStar = false;
                            GameloopActivity.tiles[j][m].cell.hidden = false;
                            GameloopActivity.tiles[j][m].cell.shrinking = false;
                            GameloopActivity.tiles[j][m].cell.growing = true;
                            GameloopActivity.tiles[j][m].marked = false;
                            // A roll of 5 out of 0 to 29, a 1 in 30 chance, turns the new ball
                            // black; colour -1 together with isBlack marks it as a bomb.
                            int blackBallChance = (int)(30.0D * Math.random());
                            if (blackBallChance == 5) {
                                GameloopActivity.tiles[j][m].cell.image = blackBall;
                                GameloopActivity.tiles[j][m].isBlack = true;
                                GameloopActivity.tiles[j][m].color = -1;
                            } else {
                                // Otherwise one roll of 0 to 44 decides: 5 adds a star to the ball
                                // and 6 makes it yellow, each a 1 in 45 chance, so a new ball is
                                // never both.
                                int starBallChance = (int)(45.0D * Math.random());
                                if (starBallChance == 5) {
                                    switch (GameloopActivity.tiles[j][m].color) {
                                        case 0:
                                            GameloopActivity.tiles[j][m].cell.image = redStarBall;
                                            break;
                                        case 1:
                                            GameloopActivity.tiles[j][m].cell.image = greenStarBall;
                                            break;
                                        case 2:
                                            GameloopActivity.tiles[j][m].cell.image = blueStarBall;
                                    }
                                    GameloopActivity.tiles[j][m].hasStar = true;
                                }
                                if (starBallChance == 6) {
                                    GameloopActivity.tiles[j][m].color = 3;
                                    GameloopActivity.tiles[j][m].cell.image = yellowBall;
                                }
                            }
                        }

                    }
                }
                // Growing runs from 0 to ballHalfSize px over 300 ms; refilling blocks further
                // clear settling until it ends.
                GameloopActivity.refilling = true;
                this.fadescroller.startScroll(0, 0, this.ballHalfSize, 0, 300);
            }
        }
        // Each slot is drawn one of three ways: normal at full size, growing from its centre, or
        // shrinking and fading; hidden slots are skipped.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 8; col++) {
                if ((!GameloopActivity.cellStates[row][col].hidden) && (!GameloopActivity.cellStates[row][col].shrinking) && (!GameloopActivity.cellStates[row][col].growing)) {
                    // A null source rect draws the whole bitmap scaled into the slot rect, so any
                    // of the bitmap sets fits the current ball size.
                    canvas.drawBitmap(GameloopActivity.cellStates[row][col].image, null, getBallBounds(col, this.ringRadii[row], this.ringOffsets[row]), null);
                }
                else if (GameloopActivity.cellStates[row][col].growing) {
                    Bitmap clearBitmap;
                    int drawnX;
                    int drawnY;

                    clearBitmap = GameloopActivity.cellStates[row][col].image;
                    int radius = this.ringRadii[row];
                    int positionIndex = col;
                    // Same slot angle as getBallBounds, but the rect is growSize px square around
                    // the slot centre; with a 40 px ball it grows from 0 to 20 px and then jumps
                    // to 40 px normal drawing.
                    double position = (this.ringOffsets[row] + positionIndex * 45) * 0.017453292519943295;

                    int growSize = this.fadescroller.getCurrX();


                    drawnX = this.centerX + (int)(radius * Math.sin(position)) - growSize / 2;
                    drawnY = this.centerY - (int)(radius * Math.cos(position)) - growSize / 2;
                    ballRect.set(drawnX, drawnY, drawnX + growSize, drawnY + growSize);

                    canvas.drawBitmap(clearBitmap, null, ballRect, null);
                } else if (GameloopActivity.cellStates[row][col].shrinking) {
                    Bitmap clearBitmap;
                    int drawnX;
                    int drawnY;

                    clearBitmap = GameloopActivity.cellStates[row][col].image;

                    // The rect shrinks by fadeSize while staying centred, and alpha falls with it.
                    // Example with a 40 px ball: fadeSize 10 gives a 30 px square at alpha 255 -
                    // 10 * 255 / 20 = 128; a match shrink reaching 20 gives a 20 px square at
                    // alpha 0.
                    double position = (this.ringOffsets[row] + col * 45) * 0.017453292519943295;
                    int fadeSize = this.clearscroller.getCurrX();

                    drawnX = this.centerX + (int)(ringRadii[row] * Math.sin(position)) - this.ballHalfSize + fadeSize / 2;
                    drawnY = this.centerY - (int)(ringRadii[row] * Math.cos(position)) - ballHalfSize + fadeSize / 2;

                    ballRect.set(drawnX, drawnY, drawnX + ballSize - fadeSize, drawnY + ballSize - fadeSize);

                    this.fadePaint.setAlpha(255 - fadeSize * 255 / this.ballHalfSize);

                    canvas.drawBitmap(clearBitmap, null, ballRect, this.fadePaint);
                }
            }
        }
        // The held-star badge sits in the board centre with its count on top and disappears at 0.
        if (GameloopActivity.bonusStars > 0) {
            canvas.drawBitmap(bonusStar, null, this.bonusRect, null);
            // The count baseline is 11 px below and 2 px right of the centre, so the number sits
            // on the star.
            canvas.drawText(String.valueOf(GameloopActivity.bonusStars), this.centerX + 2, this.centerY + 11, this.smallTextPaint);
        }
        // Only one overlay shows per frame: armageddon text first, then bonus-star text, then
        // combo text.
        if (this.armageddonscroller.computeScrollOffset()) {
            // Armageddon text sits at a fixed offset from the centre and neither moves nor fades.
            canvas.drawBitmap(armageddonText, this.centerX - 115, this.centerY - 20, null);
        }
        else if (this.bonusscroller.computeScrollOffset()) {
            // x goes from 0 to 20, so the text rises 20 px above its start while alpha climbs from
            // 0 to 255.
            int textFade = this.bonusscroller.getCurrX();
            this.alphaPaint.setAlpha(textFade * 255 / 20);
            canvas.drawBitmap(bonusStarText, this.centerX - 120, this.centerY - 20 - this.bonusscroller.getCurrX(), this.alphaPaint);
        }
        else if (this.textscroller.computeScrollOffset()) {
            int textFade = this.textscroller.getCurrX();
            this.alphaPaint.setAlpha(textFade * 255 / 20);
            // textX and textY were centred for this level's bitmap when the combo was scored.
            switch (this.bonusTextIndex) {
                case 1:
                    canvas.drawBitmap(textBitmap1, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 2:
                    canvas.drawBitmap(textBitmap2, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 3:
                    canvas.drawBitmap(textBitmap3, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 4:
                    canvas.drawBitmap(textBitmap4, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 5:
                    canvas.drawBitmap(textBitmap5, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 6:
                    canvas.drawBitmap(textBitmap6, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
                case 7:
                    canvas.drawBitmap(textBitmap7, this.textX, this.textY - this.textscroller.getCurrX(), this.alphaPaint);
                    break;
            }
        }
        // Puzzle mode shows only the score at the top; timed modes also draw the countdown and may
        // end the game.
        if (GameloopActivity.puzzleMode) {
            if (!GameloopActivity.gameFinished) {
                // Baseline just above ballSize from the top, centred, outline pass first and fill
                // on top.
                canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.ballSize - 1, this.outlinePaint);
                canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.ballSize - 1, this.textPaint);
            }
        }
        else {
            // When the countdown is over, the game-over screen is drawn instead of the score and
            // the match check is skipped.
            if (!GameloopActivity.timeScroller.computeScrollOffset()) {
                drawGameOver(canvas);
                return;
            }
            // Same bar as in the no-move frame: purple while x is 42 or more, red below.
            int barHalfWidth = GameloopActivity.timeScroller.getCurrX() / 2;
            if (barHalfWidth > 20) {
                canvas.drawRect(this.centerX - barHalfWidth, this.viewHeight - 12, this.centerX + barHalfWidth, this.viewHeight - 8, this.ringPaint);
            } else
            {
                canvas.drawRect(this.centerX - barHalfWidth, this.viewHeight - 12, this.centerX + barHalfWidth, this.viewHeight - 8, this.redRingPaint);
            }
            canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.ballSize - 1, this.outlinePaint);
            canvas.drawText(String.valueOf(GameloopActivity.score), this.centerX, this.ballSize - 1, this.textPaint);
        }
        // The match check waits until all three rings have stopped turning, so it sees final
        // positions, and runs only when checkMatches asks for it.
        if ((this.ring0Scroller.isFinished()) && (this.ring1Scroller.isFinished()) && (this.ring2Scroller.isFinished())
                && (GameloopActivity.checkMatches)) {
            this.matchedBlue = false;
            this.matchedGreen = false;
            this.matchedRed = false;
            this.matchedYellow = false;
            // matchesPending becomes the new checkMatches: true keeps checking on later frames,
            // false stops until a tap, turn or clear sets it again.
            boolean matchesPending;
            // The labelled block lets the black-ball scan below leave all its loops at once.
            matchCheck: {
                // A running clear or refill defers the check to a later frame.
                if ((GameloopActivity.clearing) || (GameloopActivity.refilling)) {
                    matchesPending = true;
                } else {
                    // A whole ring of one colour
                    for (int row = 0; row < 3; row++) {
                        // Compares each of the eight neighbouring slot colours pairwise; any ring
                        // of a single colour is marked whole.
                        if ((GameloopActivity.tiles[row][0].color == GameloopActivity.tiles[row][1].color) &&
                                (GameloopActivity.tiles[row][1].color == GameloopActivity.tiles[row][2].color) &&
                                (GameloopActivity.tiles[row][2].color == GameloopActivity.tiles[row][3].color) &&
                                (GameloopActivity.tiles[row][3].color == GameloopActivity.tiles[row][4].color) &&
                                (GameloopActivity.tiles[row][4].color == GameloopActivity.tiles[row][5].color) &&
                                (GameloopActivity.tiles[row][5].color == GameloopActivity.tiles[row][6].color) &&
                                (GameloopActivity.tiles[row][6].color == GameloopActivity.tiles[row][7].color)) {
                            GameloopActivity.clearing = true;
                            for (int j = 0; j < 8; j++) {
                                GameloopActivity.tiles[row][j].cell.shrinking = true;
                                GameloopActivity.tiles[row][j].marked = true;
                            }

                            // Records which colours matched so that one sound per colour plays
                            // below.
                            switch (GameloopActivity.tiles[row][0].color) {
                                case 0:
                                    this.matchedRed = true;
                                    break;
                                case 1:
                                    this.matchedGreen = true;
                                    break;
                                case 2:
                                    this.matchedBlue = true;
                                    break;
                                case 3:
                                    this.matchedYellow = true;
                            }
                        }
                    }
                    // One colour across all three rings in a column
                    for (int j = 0; j < 8; j++) {
                        // Three equal colours in one column across the three rings form a match.
                        if ((GameloopActivity.tiles[0][j].color == GameloopActivity.tiles[1][j].color) &&
                                (GameloopActivity.tiles[1][j].color == GameloopActivity.tiles[2][j].color)) {

                            // A column of three black balls marks every ball on the board and
                            // drops all star flags first, so no stars are paid for it; the column
                            // loop then stops.
                            if (GameloopActivity.tiles[0][j].isBlack) {

                                GameloopActivity.arrageddonScore++;
                                for (int i = 0; i < 3; i++) {
                                    for (int k = 0; k < 8; k++) {
                                        GameloopActivity.tiles[i][k].cell.shrinking = true;
                                        GameloopActivity.tiles[i][k].marked = true;
                                        GameloopActivity.tiles[i][k].hasStar = false;
                                    }
                                }

                                GameloopActivity.clearing = true;
                                this.armageddonscroller.startScroll(0, 0, 10, 10, 1500);

                                if (GameloopActivity.soundOn) {
                                    GameloopActivity.soundPool.play(GameloopActivity.arrageddonSound, 1.0F, 1.0F, 1, 0, 1.0F);
                                }
                                // break leaves the column loop; clearing is now set, so the
                                // no-move check is skipped and the clear starts below.
                                break;
                            }

                            // A column of three star balls also sets triStar. The stars
                            // themselves are paid out when the clear finishes.
                            if ((GameloopActivity.tiles[0][j].hasStar) && (GameloopActivity.tiles[1][j].hasStar) &&
                                    (GameloopActivity.tiles[2][j].hasStar)) {
                                GameloopActivity.triStar = true;
                            }
                            // Marking only sets flags, so a ball in both a matched ring and a
                            // matched column is cleared and counted once.
                            GameloopActivity.tiles[2][j].cell.shrinking = true;
                            GameloopActivity.tiles[1][j].cell.shrinking = true;
                            GameloopActivity.tiles[0][j].cell.shrinking = true;
                            GameloopActivity.clearing = true;
                            GameloopActivity.tiles[2][j].marked = true;
                            GameloopActivity.tiles[1][j].marked = true;
                            GameloopActivity.tiles[0][j].marked = true;
                            switch (GameloopActivity.tiles[0][j].color) {
                                case 0:
                                    this.matchedRed = true;
                                    break;
                                case 1:
                                    this.matchedGreen = true;
                                    break;
                                case 2:
                                    this.matchedBlue = true;
                                    break;
                                case 3:
                                    this.matchedYellow = true;
                            }
                        }
                    }
                    // The no-move check runs when nothing matched and, outside puzzle mode, only
                    // when no stars are held; in puzzle mode it runs whenever nothing matched.
                    if ((!GameloopActivity.clearing) && (GameloopActivity.bonusStars <= 0) || ((GameloopActivity.puzzleMode) && (!GameloopActivity.clearing))) {

                        boolean hasRed1;
                        boolean hasRed2;
                        boolean hasRed3;
                        boolean hasGreen1;
                        boolean hasGreen2;
                        boolean hasGreen3;
                        boolean hasBlue1;
                        boolean hasBlue2;
                        boolean hasBlue3;
                        boolean hasYellow1;
                        boolean hasYellow2;
                        boolean hasYellow3;
                        // hasColourN records whether ring N - 1 holds that colour in any slot.
                        hasRed1 = hasRed2 = hasRed3 = false;
                        hasGreen1 = hasGreen2 = hasGreen3 = false;
                        hasBlue1 = hasBlue2 = hasBlue3 = false;
                        hasYellow1 = hasYellow2 = hasYellow3 = false;
                        for (int row = 0; row < 3; row++) {
                            for (int i = 0; i < 8; i++) {
                                // Any black ball on the board counts as a move left and ends the
                                // check with checkMatches cleared.
                                if (GameloopActivity.tiles[row][i].isBlack) {
                                    GameloopActivity.noMovesLeft = false;
                                    matchesPending = false;
                                    break matchCheck;
                                }
                                if (row == 0) {
                                    switch (GameloopActivity.tiles[row][i].color) {
                                        case 0:
                                            hasRed1 = true;
                                            break;
                                        case 1:
                                            hasGreen1 = true;
                                            break;
                                        case 2:
                                            hasBlue1 = true;
                                            break;
                                        case 3:
                                            hasYellow1 = true;
                                            break;
                                    }
                                } else if (row == 1) {
                                    switch (GameloopActivity.tiles[row][i].color) {
                                        case 0:
                                            hasRed2 = true;
                                            break;
                                        case 1:
                                            hasGreen2 = true;
                                            break;
                                        case 2:
                                            hasBlue2 = true;
                                            break;
                                        case 3:
                                            hasYellow2 = true;
                                            break;
                                    }
                                } else if (row == 2) {
                                    switch (GameloopActivity.tiles[row][i].color) {
                                        case 0:
                                            hasRed3 = true;
                                            break;
                                        case 1:
                                            hasGreen3 = true;
                                            break;
                                        case 2:
                                            hasBlue3 = true;
                                            break;
                                        case 3:
                                            hasYellow3 = true;
                                    }
                                }
                            }
                        }

                        // No colour is present on all three rings: no move is possible
                        GameloopActivity.noMovesLeft = true;
                        // A colour present on all three rings can be lined up in one column by
                        // turning rings. Example: rings holding red and green, red and blue, and
                        // green and blue share no colour, so the flag stays set.
                        if ((hasRed1) && (hasRed2) && (hasRed3)) {
                            GameloopActivity.noMovesLeft = false;
                        }
                        if ((hasGreen1) && (hasGreen2) && (hasGreen3)) {
                            GameloopActivity.noMovesLeft = false;
                        }
                        if ((hasBlue1) && (hasBlue2) && (hasBlue3)) {
                            GameloopActivity.noMovesLeft = false;
                        }
                        if ((hasYellow1) && (hasYellow2) && (hasYellow3)) {
                            GameloopActivity.noMovesLeft = false;
                        }
                        // The star starts at a random spot where it fits entirely, with each speed
                        // 20 or 30 px per frame because (int)(2 + 2 * random()) is 2 or 3; both
                        // speeds start positive, so it first moves right and down.
                        if (GameloopActivity.noMovesLeft) {
                            GameloopActivity.bonusStarX = (int)((this.viewWidth - this.bonusHalfSize * 2) * Math.random());
                            GameloopActivity.bonusStarY = (int)((this.viewHeight - this.bonusHalfSize * 2) * Math.random());
                            GameloopActivity.bonusStarSpeedX = (int)(2.0D + 2.0D * Math.random()) * 10;
                            GameloopActivity.bonusStarSpeedY = (int)(2.0D + 2.0D * Math.random()) * 10;

                            // Removing the background leaves the no-move frame with only the star
                            // and the timer bar.
                            setBackgroundResource(0);
                        }
                    }
                    // One sound per matched colour, then a 700 ms shrink to half size with alpha
                    // falling to 0.
                    if (GameloopActivity.clearing) {
                        if (GameloopActivity.soundOn) {
                            if (this.matchedRed) {
                                GameloopActivity.soundPool.play(GameloopActivity.redSound, 1.0F, 1.0F, 1, 0, 1.0F);
                            }
                            if (this.matchedGreen) {
                                GameloopActivity.soundPool.play(GameloopActivity.greenSound, 1.0F, 1.0F, 1, 0, 1.0F);
                            }
                            if (this.matchedBlue) {
                                GameloopActivity.soundPool.play(GameloopActivity.blueSound, 1.0F, 1.0F, 1, 0, 1.0F);
                            }
                            if (this.matchedYellow) {
                                GameloopActivity.soundPool.play(GameloopActivity.redSound, 1.0F, 1.0F, 1, 0, 1.0F);
                            }
                        }

                        this.clearscroller.startScroll(0, 0, this.ballHalfSize, 0, 700);
                        matchesPending = true;
                    } else {
                        matchesPending = false;
                    }
                }
            }
            // checkMatches stays true while a clear runs, so after the refill the board is checked
            // again and chained matches are found.
            GameloopActivity.checkMatches = matchesPending;
            // Puzzle mode ends when the board has settled with no clear pending and no stars left.
            if ((GameloopActivity.puzzleMode) && (!GameloopActivity.checkMatches) && (GameloopActivity.bonusStars <= 0)) {
                drawGameOver(canvas);
                return;
            }
        }
        return;
    }

    /**
     * Lays out the board for the new size; nothing changes once the game is over and sizeReady is
     * set, so the game-over layout stays as it was.
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((!GameloopActivity.gameFinished) || (!GameloopActivity.sizeReady)) {
            this.viewWidth = w;
            this.viewHeight = h;
            this.centerX = (w / 2);
            this.centerY = (h / 2);
            // Buttons sit 14% of the height in from the edges; at 480 px that is 67 px.
            GameloopActivity.buttonOffset = (int)(this.viewHeight * 0.14D);
            // Four height buckets set ring radii, ball size, star size, button radius and score
            // text size. Example: 480 px high falls in the up-to-700 bucket, giving radii 82, 138
            // and 196 and 60 px balls.
            if (h <= 300) {
                this.ringRadii[0] = 46;
                this.ringRadii[1] = 75;
                this.ringRadii[2] = 104;
                this.ballSize = 30;
                this.ballHalfSize = (this.ballSize / 2);
                this.bonusHalfSize = 30;
                GameloopActivity.buttonRadius = 32;
                this.outlinePaint.setTextSize(30.0F);
                this.textPaint.setTextSize(30.0F);
            } else if (h <= 460) {
                this.ringRadii[0] = 54;
                this.ringRadii[1] = 90;
                this.ringRadii[2] = 126;
                this.ballSize = 40;
                this.ballHalfSize = (this.ballSize / 2);
                this.bonusHalfSize = 35;
                GameloopActivity.buttonRadius = 54;
                this.outlinePaint.setTextSize(60.0F);
                this.textPaint.setTextSize(60.0F);
            } else if (h <= 700) {
                this.ringRadii[0] = 82;

                this.ringRadii[1] = 138;
                this.ringRadii[2] = 196;
                this.ballSize = 60;
                this.ballHalfSize = (this.ballSize / 2);
                this.bonusHalfSize = 52;
                GameloopActivity.buttonRadius = 65;
                this.outlinePaint.setTextSize(60.0F);
                this.textPaint.setTextSize(60.0F);
            } else {
                this.ringRadii[0] = 128;
                this.ringRadii[1] = 214;
                this.ringRadii[2] = 300;
                this.ballSize = 88;
                this.ballHalfSize = (this.ballSize / 2);
                this.bonusHalfSize = 70;
                GameloopActivity.buttonRadius = 75;
                this.outlinePaint.setTextSize(88.0F);
                this.textPaint.setTextSize(88.0F);
            }
            // Bitmaps and backgrounds are built only while startingUp is set, and it is
            // cleared below. A later size change therefore keeps these button rects and
            // backgrounds. The ball bitmaps are static and decoded only when null, so the first
            // size bucket used in the process supplies them. Heights up to 300 use the same images
            // as heights up to 460, and the balls are drawn scaled into ballRect.
            if (GameloopActivity.startingUp) {
                // Placeholder drawables so the fields are not null; both are replaced further down
                // with the built bitmaps.
                if (backgroundDrawable == null) {
                    backgroundDrawable = new BitmapDrawable();
                }
                if (pausedBackground == null) {
                    pausedBackground = new BitmapDrawable();
                }

                if (h <= 460) {
                    if (redBall == null) {
                        redBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red);
                    }
                    if (greenBall == null) {
                        greenBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green);
                    }
                    if (blueBall == null) {
                        blueBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue);
                    }
                    if (redStarBall == null) {
                        redStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red_star);
                    }
                    if (greenStarBall == null) {
                        greenStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green_star);
                    }
                    if (blueStarBall == null) {
                        blueStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue_star);
                    }
                    if (blackBall == null) {
                        blackBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_black);
                    }
                    if (bonusStar == null) {
                        bonusStar = BitmapFactory.decodeResource(this.resources, R.drawable.bonus_star);
                    }
                    if (yellowBall == null) {
                        yellowBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_yellow);
                    }
                } else if (h <= 700) {
                    if (redBall == null) {
                        redBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red_medium);
                    }
                    if (greenBall == null) {
                        greenBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green_medium);
                    }
                    if (blueBall == null) {
                        blueBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue_medium);
                    }
                    if (redStarBall == null) {
                        redStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red_star_medium);
                    }
                    if (greenStarBall == null) {
                        greenStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green_star_medium);
                    }
                    if (blueStarBall == null) {
                        blueStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue_star_medium);
                    }
                    if (blackBall == null) {
                        blackBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_black_medium);
                    }
                    if (bonusStar == null) {
                        bonusStar = BitmapFactory.decodeResource(this.resources, R.drawable.bonus_starmedium);
                    }
                    if (yellowBall == null) {
                        yellowBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_yellow_medium);
                    }
                } else {
                    if (redBall == null) {
                        redBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red_big);
                    }
                    if (greenBall == null) {
                        greenBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green_big);
                    }
                    if (blueBall == null) {
                        blueBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue_big);
                    }
                    if (redStarBall == null) {
                        redStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_red_star_big);
                    }
                    if (greenStarBall == null) {
                        greenStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_green_star_big);
                    }
                    if (blueStarBall == null) {
                        blueStarBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_blue_star_big);
                    }
                    if (blackBall == null) {
                        blackBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_black_big);
                    }
                    if (bonusStar == null) {
                        bonusStar = BitmapFactory.decodeResource(this.resources, R.drawable.bonus_starbig);
                    }
                    if (yellowBall == null) {
                        yellowBall = BitmapFactory.decodeResource(this.resources, R.drawable.ball_yellow_big);
                    }
                }
                // The overlay texts have a single size for all heights.
                if (bonusStarText == null) {
                    bonusStarText = BitmapFactory.decodeResource(this.resources, R.drawable.bonusstartext);
                }
                if (armageddonText == null) {
                    armageddonText = BitmapFactory.decodeResource(this.resources, R.drawable.armageddontext);
                }

                // A new BitmapDrawable has no bitmap, which triggers the resource load below; the
                // repeat mode tiles it over any size.
                if (tiledBackground == null) {
                    tiledBackground = new BitmapDrawable();
                }
                if (tiledBackground.getBitmap() == null) {
                    tiledBackground = ((BitmapDrawable)this.resources.getDrawable(R.drawable.gamebg_tiled));
                    tiledBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                // All ball bitmaps are loaded at this point, so the cell images can be assigned.
                assignBallBitmaps();

                GameloopActivity.startingUp = false;
                // Three ring buttons go down the left edge, centred buttonOffset px in: near the
                // top, at mid height and near the bottom. Example at 480 px: offset 67 and radius
                // 65 give ring1Button (2, 2, 132, 132).
                GameloopActivity.ring1Button.left = (GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);

                GameloopActivity.ring1Button.top = (GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.ring1Button.right = (GameloopActivity.ring1Button.left + GameloopActivity.buttonRadius * 2);
                GameloopActivity.ring1Button.bottom = (GameloopActivity.ring1Button.top + GameloopActivity.buttonRadius * 2);


                GameloopActivity.ring2Button.left = (GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.ring2Button.top = (this.centerY - GameloopActivity.buttonRadius);
                GameloopActivity.ring2Button.right = (GameloopActivity.ring2Button.left + GameloopActivity.buttonRadius * 2);
                GameloopActivity.ring2Button.bottom = (GameloopActivity.ring2Button.top + GameloopActivity.buttonRadius * 2);

                GameloopActivity.ring3Button.left = (GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.ring3Button.top = (this.viewHeight - GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.ring3Button.right = (GameloopActivity.ring3Button.left + GameloopActivity.buttonRadius * 2);
                GameloopActivity.ring3Button.bottom = (GameloopActivity.ring3Button.top + GameloopActivity.buttonRadius * 2);

                // The turn buttons mirror them on the right edge: counterclockwise near the top
                // and clockwise near the bottom.
                GameloopActivity.counterClockwiseButton.left = (this.viewWidth - GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.counterClockwiseButton.top = (GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.counterClockwiseButton.right = (GameloopActivity.counterClockwiseButton.left + GameloopActivity.buttonRadius * 2);
                GameloopActivity.counterClockwiseButton.bottom = (GameloopActivity.counterClockwiseButton.top + GameloopActivity.buttonRadius * 2);

                GameloopActivity.clockwiseButton.left = (this.viewWidth - GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.clockwiseButton.top = (this.viewHeight - GameloopActivity.buttonOffset - GameloopActivity.buttonRadius);
                GameloopActivity.clockwiseButton.right = (GameloopActivity.clockwiseButton.left + GameloopActivity.buttonRadius * 2);
                GameloopActivity.clockwiseButton.bottom = (GameloopActivity.clockwiseButton.top + GameloopActivity.buttonRadius * 2);


                // The board background is one view-sized bitmap holding the tiled pattern and the
                // five button images, painted once so onDraw never redraws them.
                Bitmap buttonBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas buttonCanvas = new Canvas(buttonBitmap);
                Rect bounds = new Rect();
                bounds.set(0, 0, this.viewWidth, this.viewHeight);
                tiledBackground.setBounds(bounds);
                tiledBackground.draw(buttonCanvas);
                // Drag mode turns rings by touch, so no buttons are painted, though the rects
                // above are still set.
                if (!GameloopActivity.pushActivation) {
                    if (h <= 460) {
                        // Button images are scaled into their rects; the bitmaps decoded here are
                        // not kept afterwards.
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button1), null, GameloopActivity.ring1Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button2), null, GameloopActivity.ring2Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button3), null, GameloopActivity.ring3Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button4), null, GameloopActivity.counterClockwiseButton, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button5), null, GameloopActivity.clockwiseButton, null);
                    } else if (h <= 700) {
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button1_medium), null, GameloopActivity.ring1Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button2_medium), null, GameloopActivity.ring2Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button3_medium), null, GameloopActivity.ring3Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button4_medium), null, GameloopActivity.counterClockwiseButton, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button5_medium), null, GameloopActivity.clockwiseButton, null);
                    } else {
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button1_big), null, GameloopActivity.ring1Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button2_big), null, GameloopActivity.ring2Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button3_big), null, GameloopActivity.ring3Button, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button4_big), null, GameloopActivity.counterClockwiseButton, null);
                        buttonCanvas.drawBitmap(BitmapFactory.decodeResource(this.resources, R.drawable.button5_big), null, GameloopActivity.clockwiseButton, null);
                    }
                }
                // Replaces the placeholder; updateBackground and the pause handling switch between
                // this and pausedBackground.
                backgroundDrawable = new BitmapDrawable(null, buttonBitmap);

                // Pause screen: tiled pattern with the resume image 5% of the height from the top,
                // the pause image centred and the main-menu image 5% from the bottom; the resume
                // and menu rects stored here are what the touch handler tests.
                Bitmap pauseScreenBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
                Canvas pauseCanvas = new Canvas(pauseScreenBitmap);

                tiledBackground.draw(pauseCanvas);
                int resumeYPosition = (int)(this.viewHeight * 0.05D);
                Bitmap buttonBitmapObj;
                // Heights below 300 px use the _0 images, all others the _1 images.
                if (this.viewHeight < 300) {
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.resume_0);
                } else
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.resume_1);
                GameloopActivity.resumeButton.left = (this.centerX - buttonBitmapObj.getWidth() / 2);
                GameloopActivity.resumeButton.top = resumeYPosition;
                GameloopActivity.resumeButton.right = (GameloopActivity.resumeButton.left + buttonBitmapObj.getWidth());
                GameloopActivity.resumeButton.bottom = (GameloopActivity.resumeButton.top + buttonBitmapObj.getHeight());
                pauseCanvas.drawBitmap(buttonBitmapObj, null, GameloopActivity.resumeButton, null);
                if (this.viewHeight < 300) {
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.pause_0);
                } else {
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.pause_1);
                }
                // The pause picture is drawn centred at its natural size and has no touch rect.
                pauseCanvas.drawBitmap(buttonBitmapObj, this.centerX - buttonBitmapObj.getWidth() / 2, this.centerY - buttonBitmapObj.getHeight() / 2, null);

                if (this.viewHeight < 300) {
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.mainmenu_0);
                } else {
                    buttonBitmapObj = BitmapFactory.decodeResource(this.resources, R.drawable.mainmenu_1);
                }
                GameloopActivity.mainMenuButton.left = (this.centerX - buttonBitmapObj.getWidth() / 2);

                GameloopActivity.mainMenuButton.top = (this.viewHeight - resumeYPosition - buttonBitmapObj.getHeight());
                GameloopActivity.mainMenuButton.right = (GameloopActivity.mainMenuButton.left + buttonBitmapObj.getWidth());
                GameloopActivity.mainMenuButton.bottom = (GameloopActivity.mainMenuButton.top + buttonBitmapObj.getHeight());
                pauseCanvas.drawBitmap(buttonBitmapObj, null, GameloopActivity.mainMenuButton, null);

                pausedBackground = new BitmapDrawable(null, pauseScreenBitmap);
            }
            // The board area spans the full height and, horizontally, the outer ring plus half a
            // ball on each side of the centre.
            GameloopActivity.boardTop = 0;
            GameloopActivity.boardLeft = (this.centerX - this.ringRadii[2] - this.ballHalfSize);
            GameloopActivity.boardBottom = this.viewHeight;
            GameloopActivity.boardRight = (this.centerX + this.ringRadii[2] + this.ballHalfSize);
            // Unlike the button rects, the badge rect and the combo text defaults are rebuilt on
            // every size change.
            this.bonusRect.set(this.centerX - this.bonusHalfSize, this.centerY - this.bonusHalfSize, this.centerX + this.bonusHalfSize, this.centerY + this.bonusHalfSize);
            this.textX = (this.centerX - 120);
            this.textY = (this.centerY - 25);
            // The background follows the pause state: board with buttons, or the pause screen.
            if (!GameloopActivity.paused)
                setBackgroundDrawable(backgroundDrawable);
            if (GameloopActivity.paused)
                setBackgroundDrawable(pausedBackground);
        }
    }

    /**
     * Two control schemes share this handler. With pushActivation the player drags a ring directly
     * and a short press taps a ball. Otherwise only ACTION_DOWN is used: for the pause menu,
     * catching the star, ball and bonus taps, and the on-screen ring and turn buttons. Nothing is
     * handled once gameFinished is set. The method always returns true; the framework needs that on
     * ACTION_DOWN to keep sending the MOVE and UP events of the same gesture.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (!GameloopActivity.gameFinished) {
            int action;
            // Drag mode: DOWN decides what was touched, MOVE turns the captured ring with the
            // finger, and UP either treats a quick release as a ball tap or snaps the ring to a 45
            // degree step.
            if (GameloopActivity.pushActivation) {
                action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // The press point is kept in GameloopActivity because MOVE and UP measure
                    // their angles relative to it.
                    GameloopActivity.touchDownX = motionEvent.getX();
                    GameloopActivity.touchDownY = motionEvent.getY();
                    // While paused only the two menu images respond: resume restores the board
                    // background and calls beginScroll, main menu calls endGame; draggedRing 0
                    // keeps later MOVE events from turning a ring.
                    if (GameloopActivity.paused) {
                        if (GameloopActivity.resumeButton.contains((int)GameloopActivity.touchDownX, (int)GameloopActivity.touchDownY)) {
                            updateBackground();
                            GameloopActivity.beginScroll();
                        }
                        if (GameloopActivity.mainMenuButton.contains((int)GameloopActivity.touchDownX, (int)GameloopActivity.touchDownY)) {
                            GameloopActivity.endGame();
                        }
                        GameloopActivity.draggedRing = 0;
                        return true;
                    }
                    if (GameloopActivity.noMovesLeft) {

                        // The catch box is the 2 * bonusHalfSize square from the star's top-left
                        // corner, with strict bounds.
                        if ((GameloopActivity.touchDownX > GameloopActivity.bonusStarX) && (GameloopActivity.touchDownX < GameloopActivity.bonusStarX + this.bonusHalfSize * 2)
                                && (GameloopActivity.touchDownY > GameloopActivity.bonusStarY) && (GameloopActivity.touchDownY < GameloopActivity.bonusStarY + this.bonusHalfSize * 2)) {
                            // Catching adds a held star, counts it in starScore and ends the
                            // no-move state.
                            GameloopActivity.bonusStars += 1;
                            GameloopActivity.starScore += 1;
                            GameloopActivity.checkMatches = false;
                            GameloopActivity.noMovesLeft = false;
                            updateBackground();
                            // In puzzle mode the caught star is spent at once: one random colour
                            // among red, green and blue is cleared as in handleBonusTap, so the
                            // held count ends where it began.
                            if (GameloopActivity.puzzleMode) {
                                int bonusColor;
                                bonusColor = (int)(3.0D * Math.random());
                                for (int row = 0; row < 3; row++) {
                                    for (int col = 0; col < 8; col++) {
                                        if (GameloopActivity.tiles[row][col].color == bonusColor) {
                                            GameloopActivity.tiles[row][col].marked = true;
                                            GameloopActivity.tiles[row][col].cell.shrinking = true;
                                        }
                                    }
                                }
                                GameloopActivity.clearing = true;
                                GameloopActivity.bonusUsed = true;
                                this.clearscroller.startScroll(0, 0, 10, 0, 500);

                                GameloopActivity.bonusStars -= 1;
                                GameloopActivity.checkMatches = true;
                                if (GameloopActivity.soundOn) {
                                    GameloopActivity.soundPool.play(GameloopActivity.saveStarActivatedSound, 1.0F, 1.0F, 1, 0, 1.0F);
                                }
                            }
                        }
                        GameloopActivity.draggedRing = 0;
                        return true;
                    }
                    // The distance from the board centre decides which ring, if any, the press
                    // belongs to.
                    double distanceFromCenter = Math.sqrt((GameloopActivity.touchDownX - this.centerX) * (GameloopActivity.touchDownX - this.centerX) + (GameloopActivity.touchDownY - this.centerY) * (GameloopActivity.touchDownY - this.centerY));
                    // Starts the 550 ms tap window: a release inside it is a tap, and MOVE events
                    // inside it are ignored.
                    this.tapscroller.startScroll(0, 0, 1, 1, 550);
                    // Inside the innermost band is the centre area for the bonus tap. Each ring
                    // band is its radius plus or minus half a ball, and the outer ring takes
                    // everything beyond its inner edge. Example with 40 px balls: ring 1 covers 34
                    // to 74 px, ring 2 70 to 110 px and ring 3 from 106 px up, with overlaps going
                    // to the inner ring.
                    if (distanceFromCenter < this.ringRadii[0] - this.ballHalfSize) {
                        GameloopActivity.draggedRing = 0;
                        if (handleBonusTap(GameloopActivity.touchDownX, GameloopActivity.touchDownY)) {
                            return true;
                        }
                    } else if ((distanceFromCenter >= this.ringRadii[0] - this.ballHalfSize) && (distanceFromCenter < this.ringRadii[0] + this.ballHalfSize)) {
                        // A ring still snapping cannot be grabbed; the press then falls through
                        // with draggedRing 0.
                        if (!this.ring0Scroller.computeScrollOffset()) {
                            highlightedRing = 1;
                            GameloopActivity.draggedRing = 1;
                            // The ring's angle at the press is the base that MOVE adds the
                            // finger's turn to.
                            this.dragStartAngle = this.ring0Angle;
                            return true;
                        }
                    } else if ((distanceFromCenter >= this.ringRadii[1] - this.ballHalfSize) && (distanceFromCenter < this.ringRadii[1] + this.ballHalfSize)) {
                        if (!this.ring1Scroller.computeScrollOffset()) {
                            highlightedRing = 2;
                            this.dragStartAngle = this.ring1Angle;
                            GameloopActivity.draggedRing = 2;
                            return true;
                        }
                    } else if ((distanceFromCenter >= this.ringRadii[2] - this.ballHalfSize) && (!this.ring2Scroller.computeScrollOffset())) {
                        highlightedRing = 3;
                        this.dragStartAngle = this.ring2Angle;
                        GameloopActivity.draggedRing = 3;
                        return true;
                    }
                    GameloopActivity.draggedRing = 0;
                }
                float eventY;
                float eventX;
                // MOVE only matters with a captured ring and after the tap window has closed.
                if ((action == MotionEvent.ACTION_MOVE) && (GameloopActivity.draggedRing != 0)) {
                    if ((GameloopActivity.paused) || (GameloopActivity.noMovesLeft) || (this.tapscroller.computeScrollOffset())) {
                        return true;
                    }
                    eventX = motionEvent.getX();
                    eventY = motionEvent.getY();
                    double dragOriginX = GameloopActivity.touchDownX - this.centerX;
                    double dragOriginY = GameloopActivity.touchDownY - this.centerY;
                    // Angle of the press point in degrees, clockwise from the vertical through the
                    // centre on the touch's side: -atan(dx / dy) scaled by 360 / 2pi. atan covers
                    // only -90 to 90, so it cannot tell above from below the centre; a dy of 0
                    // gives an infinite ratio and plus or minus 90 rather than an error.
                    float previousAngle = -(float)((float)(Math.atan(dragOriginX / dragOriginY) * 360.0D) / 6.283185307179586D);
                    double curOffsetX = eventX - this.centerX;
                    double curOffsetY = eventY - this.centerY;

                    this.touchAngle = (-(int)((float)(Math.atan(curOffsetX / curOffsetY) * 360.0D) / 6.283185307179586D));
                    int offsetAngle = 0;
                    // If the finger has crossed the horizontal line through the centre since the
                    // press, the two atan values refer to opposite halves, so 180 is added.
                    // Example: press straight above the centre (0 degrees) and drag to up-right
                    // (45 degrees): the ring turns 45 degrees clockwise from dragStartAngle.
                    if ((dragOriginY > 0.0D) && (curOffsetY < 0.0D))
                    {
                        offsetAngle = 180;
                    }
                    if ((dragOriginY < 0.0D) && (curOffsetY > 0.0D)) {
                        offsetAngle = 180;
                    }
                    // Turn since the press; the ring shows dragStartAngle plus this turn,
                    // truncated to whole degrees.
                    float newAngle = this.touchAngle - previousAngle;
                    switch (GameloopActivity.draggedRing) {
                        case 1:
                            this.ring0Angle = (int)(offsetAngle + (newAngle + this.dragStartAngle));
                            break;
                        case 2:
                            this.ring1Angle = (int)(offsetAngle + (newAngle + this.dragStartAngle));
                            break;
                        case 3:
                            this.ring2Angle = (int)(offsetAngle + (newAngle + this.dragStartAngle));
                    }
                }
                // On release outside the pause and no-move states, the outline is cleared and the
                // gesture is resolved.
                if ((action == MotionEvent.ACTION_UP) && (!GameloopActivity.paused) && (!GameloopActivity.noMovesLeft)) {
                    highlightedRing = 0;
                    eventX = motionEvent.getX();
                    eventY = motionEvent.getY();
                    double eventPosX = GameloopActivity.touchDownX - this.centerX;
                    double eventPosY = GameloopActivity.touchDownY - this.centerY;
                    // A release within 550 ms of the press is a tap: only a bomb hit is checked,
                    // at the press point, whether or not a ring was captured.
                    if (this.tapscroller.computeScrollOffset()) {
                        handleBallTap(GameloopActivity.touchDownX, GameloopActivity.touchDownY);
                    } else {
                        // Same angle sums as in MOVE, from the press point to the release point,
                        // wrapped once toward the range -360 to 360.
                        float smallestDifference = -(float)((float)(Math.atan(eventPosX / eventPosY) * 360.0D) / 6.283185307179586D);
                        double endPosX = eventX - this.centerX;
                        double endPosY = eventY - this.centerY;
                        int actionOffset = 0;
                        // The 180 offset is added when the finger crossed the horizontal centre
                        // line, as in MOVE.
                        if ((eventPosY < 0.0D) && (endPosY > 0.0D))
                        {
                            actionOffset = 180;
                        }
                        if ((eventPosY > 0.0D) && (endPosY < 0.0D))
                        {
                            actionOffset = 180;
                        }
                        this.touchAngle = (-(int)((float)(Math.atan(endPosX / endPosY) * 360.0D) / 6.283185307179586D));
                        float smallestAngle = this.touchAngle - smallestDifference + actionOffset;
                        if (smallestAngle > 360.0F)
                        {
                            smallestAngle -= 360.0F;
                        }
                        if (smallestAngle < -360.0F)
                        {
                            smallestAngle += 360.0F;
                        }
                        // Snap the released ring to the nearest 45 degree step
                        int targetAngle = 0;
                        // Bands 45 degrees wide centred on multiples of 45 pick the step. Example:
                        // a turn of 50 degrees lies between 22.5 and 67.5 and snaps to 45.
                        if ((smallestAngle > 0.0F) && (smallestAngle < 22.5D)) {
                            targetAngle = 0;
                        } else if ((smallestAngle > 22.5D) && (smallestAngle <= 67.5D)) {
                            targetAngle = 45;
                        }
                        else if ((smallestAngle > 67.5D) && (smallestAngle <= 112.5D)) {
                            targetAngle = 90;
                        }
                        else if ((smallestAngle > 112.5D) && (smallestAngle <= 157.5D)) {
                            targetAngle = 135;
                        }
                        else if ((smallestAngle > 157.5D) && (smallestAngle <= 202.5D)) {
                            targetAngle = 180;
                        }
                        else if ((smallestAngle > 202.5D) && (smallestAngle <= 247.5D)) {
                            targetAngle = 225;
                        }
                        else if ((smallestAngle > 247.5D) && (smallestAngle <= 292.5D)) {
                            targetAngle = 270;
                        }
                        else if ((smallestAngle > 292.5D) && (smallestAngle <= 337.5D)) {
                            targetAngle = 315;
                        }
                        else if ((smallestAngle > 337.5D) && (smallestAngle <= 382.5D)) {
                            targetAngle = 360;
                        }
                        if ((smallestAngle <= 0.0F) && (smallestAngle > -22.5D)) {
                            targetAngle = 0;
                        } else if ((smallestAngle <= -22.5D) && (smallestAngle > -67.5D)) {
                            targetAngle = -45;
                        }
                        else if ((smallestAngle <= -67.5D) && (smallestAngle > -112.5D)) {
                            targetAngle = -90;
                        }
                        else if ((smallestAngle <= -112.5D) && (smallestAngle > -157.5D)) {
                            targetAngle = -135;
                        }
                        else if ((smallestAngle <= -157.5D) && (smallestAngle > -202.5D)) {
                            targetAngle = -180;
                        }
                        else if ((smallestAngle <= -202.5D) && (smallestAngle > -247.5D)) {
                            targetAngle = -225;
                        }
                        else if ((smallestAngle <= -247.5D) && (smallestAngle > -292.5D)) {
                            targetAngle = -270;
                        }
                        else if ((smallestAngle <= -292.5D) && (smallestAngle > -337.5D)) {
                            targetAngle = -315;
                        }
                        else if ((smallestAngle <= -337.5D) && (smallestAngle > -382.5D)) {
                            targetAngle = -360;
                        }
                        // deltaAngle is the correction from the release angle to the step; with 50
                        // degrees it is -5. The scroller animates from where the drag left the
                        // ring, dragStartAngle + 50, to dragStartAngle + 45 over 1 s.
                        int deltaAngle = targetAngle - (int)smallestAngle;
                        switch (GameloopActivity.draggedRing) {
                            case 1:
                                this.ring0Scroller.startScroll((int)smallestAngle + this.dragStartAngle, 0, deltaAngle, 0, 1000);
                                break;
                            case 2:
                                this.ring1Scroller.startScroll((int)smallestAngle + this.dragStartAngle, 0, deltaAngle, 0, 1000);
                                break;
                            case 3:
                                this.ring2Scroller.startScroll((int)smallestAngle + this.dragStartAngle, 0, deltaAngle, 0, 1000);
                                break;
                        }
                        // rotateRing receives the snapped turn, since deltaAngle + smallestAngle
                        // truncates to targetAngle (45 in the example), and the 0-based ring
                        // index; with no captured ring it is not called.
                        if ((GameloopActivity.draggedRing > 0) && (GameloopActivity.draggedRing < 4)) {
                            GameloopActivity.rotateRing((int)(deltaAngle + smallestAngle), GameloopActivity.draggedRing - 1);
                        }
                    }
                }
            } else {
                // Button mode: only ACTION_DOWN is handled, and each press does at most one thing,
                // tested in order: pause menu, star catch, bomb, bonus star, ring select, turn.
                action = motionEvent.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    float touchX = motionEvent.getX();
                    float touchY = motionEvent.getY();
                    // Same pause-menu handling as in drag mode.
                    if (GameloopActivity.paused) {
                        if (GameloopActivity.resumeButton.contains((int)touchX, (int)touchY)) {
                            updateBackground();
                            GameloopActivity.beginScroll();
                        }
                        if (GameloopActivity.mainMenuButton.contains((int)touchX, (int)touchY)) {
                            GameloopActivity.endGame();
                        }
                    } else if (GameloopActivity.noMovesLeft) {
                        // Same catch box as in drag mode, but here the star is only added to the
                        // held count, even in puzzle mode.
                        if ((touchX > GameloopActivity.bonusStarX) && (touchX < GameloopActivity.bonusStarX + this.bonusHalfSize * 2) && (touchY > GameloopActivity.bonusStarY) &&
                                (touchY < GameloopActivity.bonusStarY + this.bonusHalfSize * 2)) {
                            GameloopActivity.bonusStars += 1;
                            GameloopActivity.starScore += 1;
                            GameloopActivity.checkMatches = false;
                            GameloopActivity.noMovesLeft = false;
                            updateBackground();
                        }
                    } else if ((!handleBallTap(touchX, touchY)) && (!handleBonusTap(touchX, touchY))) {
                        // A ring button only selects the ring and draws its outline; the selection
                        // stays until another ring button is pressed.
                        if (GameloopActivity.ring1Button.contains((int)touchX, (int)touchY)) {
                            highlightedRing = 1;
                            GameloopActivity.ringSelected = true;
                        }
                        else if (GameloopActivity.ring2Button.contains((int)touchX, (int)touchY)) {
                            highlightedRing = 2;
                            GameloopActivity.ringSelected = true;
                        }
                        else if (GameloopActivity.ring3Button.contains((int)touchX, (int)touchY)) {
                            highlightedRing = 3;
                            GameloopActivity.ringSelected = true;
                        }
                        else {
                            // Turn buttons act on the selected ring; with no ring selected (-1 or
                            // 0) the switch below does nothing.
                            boolean turnButtonWasTapped = false;
                            boolean turnClockwise = false;
                            if (GameloopActivity.counterClockwiseButton.contains((int)touchX, (int)touchY)) {
                                turnButtonWasTapped = true;
                            }
                            if (GameloopActivity.clockwiseButton.contains((int)touchX, (int)touchY)) {
                                turnButtonWasTapped = true;
                                turnClockwise = true;
                            }
                            if (turnButtonWasTapped) {
                                switch (highlightedRing) {
                                    case 1:
                                        // An idle ring starts a 45 degree, 1 s turn from its
                                        // current angle. A ring still turning has its target moved
                                        // 45 degrees further and its duration extended by 1 s, so
                                        // quick presses queue up. Either way GameloopActivity is
                                        // told of the step at once, before the animation ends.
                                        if (this.ring0Scroller.isFinished()) {
                                            if (turnClockwise) {
                                                this.ring0Scroller.startScroll(this.ring0Angle, 0, 45, 0, 1000);
                                                GameloopActivity.rotateRingClockwise(0);
                                            } else {
                                                this.ring0Scroller.startScroll(this.ring0Angle, 0, -45, 0, 1000);
                                                GameloopActivity.rotateRingCounterClockwise(0);
                                            }
                                        }
                                        else if (turnClockwise) {
                                            this.ring0Scroller.setFinalX(this.ring0Scroller.getFinalX() + 45);
                                            this.ring0Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingClockwise(0);
                                        } else {
                                            this.ring0Scroller.setFinalX(this.ring0Scroller.getFinalX() - 45);
                                            this.ring0Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingCounterClockwise(0);
                                        }
                                        break;
                                    // Ring buttons 2 and 3 map to ring index 1 and 2 with the same
                                    // idle-or-queue handling.
                                    case 2:
                                        if (this.ring1Scroller.isFinished()) {
                                            if (turnClockwise) {
                                                this.ring1Scroller.startScroll(this.ring1Angle, 0, 45, 0, 1000);
                                                GameloopActivity.rotateRingClockwise(1);
                                            } else {
                                                this.ring1Scroller.startScroll(this.ring1Angle, 0, -45, 0, 1000);
                                                GameloopActivity.rotateRingCounterClockwise(1);
                                            }
                                        }
                                        else if (turnClockwise) {
                                            this.ring1Scroller.setFinalX(this.ring1Scroller.getFinalX() + 45);
                                            this.ring1Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingClockwise(1);
                                        } else {
                                            this.ring1Scroller.setFinalX(this.ring1Scroller.getFinalX() - 45);
                                            this.ring1Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingCounterClockwise(1);
                                        }
                                        break;
                                    case 3:
                                        if (this.ring2Scroller.isFinished()) {
                                            if (turnClockwise) {
                                                this.ring2Scroller.startScroll(this.ring2Angle, 0, 45, 0, 1000);
                                                GameloopActivity.rotateRingClockwise(2);
                                            } else {
                                                this.ring2Scroller.startScroll(this.ring2Angle, 0, -45, 0, 1000);
                                                GameloopActivity.rotateRingCounterClockwise(2);
                                            }
                                        }
                                        else if (turnClockwise) {
                                            this.ring2Scroller.setFinalX(this.ring2Scroller.getFinalX() + 45);
                                            this.ring2Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingClockwise(2);
                                        } else {
                                            this.ring2Scroller.setFinalX(this.ring2Scroller.getFinalX() - 45);
                                            this.ring2Scroller.extendDuration(1000);
                                            GameloopActivity.rotateRingCounterClockwise(2);
                                        }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

}
