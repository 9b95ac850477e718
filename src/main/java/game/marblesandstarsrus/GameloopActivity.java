/*
 * Runs one game session of a board of three rings with eight tiles each, and keeps the board,
 * scores, timer and sound handles in static fields so that they outlive any one activity instance.
 * onCreate reads the mode flags from the intent extras. It then either restores a saved board or
 * deals a fresh random one with initBoard, and after one second it posts the tick task. The rotate
 * methods move tiles within a row, charge puzzle-mode moves against bonusStars and set
 * checkMatches. stopScroll and beginScroll pause and resume the countdown as a pair, and
 * onSaveInstanceState uses stopScroll to freeze the timer before saving. A Back press after the
 * game ends submits the score, adds this game's counts to stored totals and unlocks achievements.
 */
package game.marblesandstarsrus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Scroller;
import android.widget.Toast;

import com.scoreloop.client.android.core.model.Achievement;
import com.scoreloop.client.android.core.model.Score;
import com.scoreloop.client.android.ui.a_2;

/**
 * All game state is static, so it is shared by every instance and survives re-creation in the same
 * process; onCreate either resets it for a new game or overwrites it from the saved bundle.
 */
public class GameloopActivity extends Activity
{
	/**
	 * Set after any change to the board so that the view checks it for matches.
	 */
	public static boolean					checkMatches					= true;

	/**
	 * Per-game counters, reset for a new game and saved with the instance state; on Back after the
	 * game ends they are added to the running totals in SaveStarPrefsFile.
	 */
	public static int						score							= 0;
	public static int						arrageddonScore					= 0;
	public static int						bombScore						= 0;
	public static int						starScore						= 0;
	public static int						starBombed						= 0;
	/**
	 * Saved and restored with the instance state; when true at game end it unlocks the TriStar
	 * achievement.
	 */
	public static boolean					triStar							= false;

	/**
	 * Countdown clock for the round: its X position runs toward 0, stopScroll reads its position
	 * and remaining time, and beginScroll restarts it from them.
	 */
	public static Scroller					timeScroller					= null;

	// Board status
	public static GameSettings				tiles[][];
	// Images drawn at each cell location
	public static SpriteState				cellStates[][];

	/**
	 * Read from the PuzzleMode extra. It makes every rotation cost bonusStars, picks the BS3
	 * best-score key and submits scores as mode 2.
	 */
	public static boolean					puzzleMode						= false;

	/**
	 * SoundPool sample ids returned by load in onCreate, valid only while soundOn is true and the
	 * pool exists.
	 */
	public static int						redSound, greenSound, blueSound;
	private static int						rotateLeftSound;
	private static int						rotateRightSound;

	public static int						saveStarSound, saveStarActivatedSound, bombSound, gameOverSound,
			arrageddonSound;
	public static SoundPool					soundPool;

	/**
	 * Guards every soundPool call, since the pool is only created, and later released, when this
	 * is true.
	 */
	public static boolean					soundOn							= false;

	public static boolean					noMovesLeft;

	public static boolean					gameFinished;
	public static boolean					inPlay;
	public static boolean					clearing;
	public static boolean					ringSelected;
	public static boolean					refilling;
	public static boolean					bonusUsed;

	/**
	 * True after onCreate and cleared by onRestart, so it tells a fresh start from a return to a
	 * stopped activity.
	 */
	public static boolean					startingUp						= true;
	public static boolean					playGameOverSound				= true;

	/**
	 * Read from the PushActivation extra; initBoard creates rowBuffer only when it is true.
	 */
	static boolean							pushActivation;
	static boolean							sizeReady;
	static int								draggedRing;

	public static int						boardBottom;
	public static int						boardRight;
	public static int						buttonRadius;
	public static int						buttonOffset;
	public static int						boardLeft;
	public static int						boardTop;
	public static Rect						ring1Button;
	public static Rect						ring2Button;
	public static Rect						ring3Button;
	public static Rect						counterClockwiseButton;
	/**
	 * Milliseconds of the round still to run, captured by stopScroll and used by beginScroll as
	 * the scroll duration.
	 */
	private static int						timeLeft;
	private static int						savedScrollX;
	/**
	 * Bitmap decode settings with inDensity set to 1.
	 */
	private static BitmapFactory.Options	decodeOptions;
	public static boolean					paused							= false;
	public static float						touchDownX;
	public static float						touchDownY;
	public static int						bonusStarX;
	public static int						bonusStarY;
	public static Rect						clockwiseButton;
	public static Rect						resumeButton;
	public static Rect						mainMenuButton;
	public static int						bonusStarSpeedX;
	public static int						bonusStarSpeedY;
	/**
	 * Scratch copy of one row for rotateRing.
	 */
	private static GameSettings[]			rowBuffer;

	/**
	 * Moves left in puzzle mode: a new puzzle game starts at 3, and each single rotation step
	 * subtracts one.
	 */
	public static int						bonusStars						= 0;

	GameBoardView							gameView;
	Handler									handler;

	public static boolean					stopped							= false;

	/**
	 * Best score for the current mode, loaded in onCreate and compared with score when a finished
	 * game is recorded.
	 */
	public static int						bestScore						= 0;

	/**
	 * Resumes the timer from the position and remaining time stored by stopScroll or restored in
	 * onCreate. setFinalX(0) replaces the end point given by the -1 delta, so the scroll runs from
	 * savedScrollX to 0 over timeLeft ms. Clearing paused marks the timer as running;
	 * stopScroll sets it true.
	 */
	public static void beginScroll()
	{
		GameloopActivity.paused = false;
		GameloopActivity.timeScroller.startScroll(savedScrollX, 0, -1, 0, timeLeft);
		GameloopActivity.timeScroller.setFinalX(0);
		// Marks the game as live again, so onSaveInstanceState will store the board on the next
		// save.
		inPlay = true;
	}

	/**
	 * Moves every tile one cell toward index 0 and wraps tiles[row][0] round to index 7. The row
	 * length of 8 is fixed here. In puzzle mode each single step costs one from bonusStars.
	 */
	public static void rotateRingCounterClockwise(int row)
	{
		// Index 0 is held aside first because the shifting loop overwrites it before the wrap.
		GameSettings temp = tiles[row][0];
		for (int col = 0; col < 7; col++)
		{
			tiles[row][col] = tiles[row][col + 1];
		}
		tiles[row][7] = temp;
		if (soundOn)
		{
			soundPool.play(GameloopActivity.rotateLeftSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if (puzzleMode)
		{
			bonusStars--;
		}
		// Tells the view to rescan the board after the rotation.
		checkMatches = true;
	}

	/**
	 * Rotates one row by degree/45 steps at once: the tile at index i ends up at (i + steps) mod
	 * 8. Division truncates, so 100 degrees gives 2 steps. degree/45 must lie between -8 and 8 for
	 * the indices to stay in range; 405 gives 9 steps and index -1. Needs rowBuffer to exist.
	 */
	public static void rotateRing(int degree, int row)
	{
		int moveCounter = degree / 45;

		// The whole row is copied first because the writes below overwrite tiles that later
		// indices still need to read.
		for (int i = 0; i <= 7; i++)
		{
			rowBuffer[i] = tiles[row][i];
		}

		// A negative step count becomes the same turn the other way round, for example -1 (degree
		// -45) becomes 7, so tiles[row][0] takes rowBuffer[1].
		if (moveCounter < 0)
		{
			moveCounter = 8 + moveCounter;
		}

		// For steps of 2, index 7 takes rowBuffer[5] and index 1 takes rowBuffer[1 - 2 + 8], which
		// is rowBuffer[7].
		for (int i = 7; i >= 0; i--)
		{
			if ((i - moveCounter) >= 0)
			{
				tiles[row][i] = rowBuffer[i - moveCounter];
			}
			else
			{
				tiles[row][i] = rowBuffer[(i - moveCounter) + 8];
			}
		}

		if (soundOn)
		{
			soundPool.play(GameloopActivity.rotateLeftSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if (puzzleMode)
		{
			// Count the shorter way round the ring
			if (moveCounter > 4)
			{
				moveCounter = 8 - moveCounter;
			}
			bonusStars = bonusStars - moveCounter;
		}
		checkMatches = true;
	}

	/**
	 * Mirror of rotateRingCounterClockwise: tiles[row][7] wraps round to index 0, and each step costs
	 * one from bonusStars in puzzle mode.
	 */
	public static void rotateRingClockwise(int row)
	{
		GameSettings temp = tiles[row][7];
		for (int col = 7; col > 0; col--)
		{
			tiles[row][col] = tiles[row][col - 1];
		}
		tiles[row][0] = temp;
		if (soundOn)
		{
			soundPool.play(GameloopActivity.rotateRightSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
		if (puzzleMode)
		{
			bonusStars--;
		}
		checkMatches = true;
	}

	/**
	 * Marks the game over; clearing paused keeps a later Back press from being treated as a pause
	 * request.
	 */
	public static void endGame()
	{
		gameFinished = true;
		stopped = true;
		paused = false;
	}

	/**
	 * Freezes the countdown by saving the time remaining, as duration minus time elapsed, and the
	 * current X for beginScroll. For a 60000 ms scroll with 15000 ms passed, timeLeft becomes
	 * 45000. It also switches the view to its paused background.
	 */
	private void stopScroll()
	{
		paused = true;

		gameView.showPausedBackground();
		timeLeft = GameloopActivity.timeScroller.getDuration() - GameloopActivity.timeScroller.timePassed();
		savedScrollX = GameloopActivity.timeScroller.getCurrX();
	}

	/**
	 * The arrays are allocated once and reused; every cell gets fresh objects on each call. Each
	 * tile's cell starts as the cellStates entry at the same index. Rotations move tiles
	 * but not cellStates, so that pairing holds only until the first rotation.
	 */
	private static void initBoard()
	{
		if (tiles == null)
		{
			tiles = new GameSettings[3][8];
		}
		// Only rotateRing uses rowBuffer. It is created here only when pushActivation is true, so
		// that flag must be read from the intent before initBoard runs.
		if (GameloopActivity.pushActivation)
		{
			if (rowBuffer == null)
			{
				rowBuffer = new GameSettings[8];
			}
		}

		if (cellStates == null)
		{
			cellStates = new SpriteState[3][8];
		}

		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 8; j++)
			{
				tiles[i][j] = new GameSettings();
				// Pick random
				// Possible colours: 0 to 2
				cellStates[i][j] = new SpriteState();
				// Math.random is below 1, so 3.0 times it truncates to 0, 1 or 2 with equal
				// chance.
				tiles[i][j].color = (int) (3.0 * Math.random());
				// Each tile points to the sprite at the same cell, and the sprite starts visible.
				tiles[i][j].cell = cellStates[i][j];
				tiles[i][j].marked = false;
				cellStates[i][j].hidden = false;
			}
		}
	}

	/**
	 * Built with this activity; onCreate first posts it one second after setup.
	 */
	private Runnable tickTask = new GameLoopTicker(this);

	/**
	 * Read from the TimeAttack extra; it picks the BS2 best-score key and mode 0 for submitted
	 * scores.
	 */
	static boolean timeAttack = false;

	// Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		pushActivation = true;
		decodeOptions = new BitmapFactory.Options();
		// Decode options are rebuilt on every create, with the source density fixed at 1.
		decodeOptions.inDensity = 1;

		GameloopActivity.startingUp = true;
		// Button rectangles are created only once per process and reused by later instances.
		if (GameloopActivity.ring1Button == null)
		{
			GameloopActivity.ring1Button = new Rect();
		}
		if (GameloopActivity.ring2Button == null)
		{
			GameloopActivity.ring2Button = new Rect();
		}
		if (GameloopActivity.ring3Button == null)
		{
			GameloopActivity.ring3Button = new Rect();
		}
		if (GameloopActivity.counterClockwiseButton == null)
		{
			GameloopActivity.counterClockwiseButton = new Rect();
		}
		if (GameloopActivity.clockwiseButton == null)
		{
			GameloopActivity.clockwiseButton = new Rect();
		}
		if (GameloopActivity.resumeButton == null)
		{
			GameloopActivity.resumeButton = new Rect();
		}

		if (GameloopActivity.mainMenuButton == null)
		{
			GameloopActivity.mainMenuButton = new Rect();
		}

		inPlay = false;

		// The activity must be started with extras, as they are dereferenced at once; a boolean
		// key that is absent reads as false.
		Bundle extras = getIntent().getExtras();

		timeAttack = false;
		timeAttack = extras.getBoolean("TimeAttack");

		puzzleMode = false;
		puzzleMode = extras.getBoolean("PuzzleMode");

		soundOn = false;
		soundOn = extras.getBoolean("SoundOn");

		pushActivation = true;
		pushActivation = extras.getBoolean("PushActivation");

		// The same preferences file holds the per-mode best scores and the running totals written
		// on Back. If both mode flags were set, the puzzle key BS3 would win, because it is read
		// last.
		SharedPreferences savedScoreSettings = getSharedPreferences("SaveStarPrefsFile", 0);
		bestScore = 0;
		if (!timeAttack && !puzzleMode)
		{
			bestScore = savedScoreSettings.getInt("BS1", 0);
		}
		if (timeAttack)
		{
			bestScore = savedScoreSettings.getInt("BS2", 0);
		}
		if (puzzleMode)
		{
			bestScore = savedScoreSettings.getInt("BS3", 0);
		}

		if (soundOn)
		{
			// Three streams on the music channel; every sample is loaded here, before any play
			// call.
			soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
			redSound = GameloopActivity.soundPool.load(this, R.raw.soundred, 1);
			greenSound = GameloopActivity.soundPool.load(this, R.raw.soundgreen, 1);
			blueSound = GameloopActivity.soundPool.load(this, R.raw.soundblue, 1);
			saveStarSound = GameloopActivity.soundPool.load(this, R.raw.savestar, 1);
			saveStarActivatedSound = GameloopActivity.soundPool.load(this, R.raw.savestaractivated, 1);
			bombSound = GameloopActivity.soundPool.load(this, R.raw.bomb, 1);
			gameOverSound = GameloopActivity.soundPool.load(this, R.raw.gameover, 1);
			rotateLeftSound = GameloopActivity.soundPool.load(this, R.raw.rotateleft, 1);
			rotateRightSound = GameloopActivity.soundPool.load(this, R.raw.rotateright, 1);
			arrageddonSound = GameloopActivity.soundPool.load(this, R.raw.armageddonsound, 1);
			// Lets the hardware volume keys adjust the music stream that the samples play on.
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		// The window feature is requested before setContentView, which Android requires.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Only a bundle carrying GameSaved counts as a saved game, and onSaveInstanceState writes
		// that only while a game is in play and not finished.
		boolean restarting = false;
		if (savedInstanceState != null)
		{
			restarting = savedInstanceState.getBoolean("GameSaved");
		}

		gameView = new GameBoardView(this);
		this.setContentView(gameView);

		// Board layout flags are reset so that no ring selection, refill or clearing carries over
		// from earlier state.
		GameloopActivity.sizeReady = true;
		GameloopActivity.ringSelected = false;
		GameloopActivity.refilling = false;
		GameloopActivity.clearing = false;

		// initBoard makes the tiles afresh, as a new process has none; the saved values go into
		// them. Keys must match onSaveInstanceState exactly. The two digits are row then
		// column, the isBomb keys hold isBlack and the isStar keys hold hasStar.
		if (restarting)
		{
			initBoard();
			timeLeft = savedInstanceState.getInt("TimeLeft");
			savedScrollX = savedInstanceState.getInt("TimeLeftX");
			// The timer stays stopped until beginScroll resumes it from the restored timeLeft and
			// savedScrollX.
			paused = true;

			score = savedInstanceState.getInt("GameScore");
			starScore = savedInstanceState.getInt("StarScore");
			bombScore = savedInstanceState.getInt("BombScore");
			arrageddonScore = savedInstanceState.getInt("ArmageddonScore");
			starBombed = savedInstanceState.getInt("StarBombed");
			triStar = savedInstanceState.getBoolean("TriStar");
			bonusStars = savedInstanceState.getInt("BonusCount");
			gameFinished = savedInstanceState.getBoolean("GameFinished");

			tiles[0][0].color = savedInstanceState.getInt("TimeRings00");
			tiles[1][0].color = savedInstanceState.getInt("TimeRings10");
			tiles[2][0].color = savedInstanceState.getInt("TimeRings20");
			tiles[0][1].color = savedInstanceState.getInt("TimeRings01");
			tiles[1][1].color = savedInstanceState.getInt("TimeRings11");
			tiles[2][1].color = savedInstanceState.getInt("TimeRings21");
			tiles[0][2].color = savedInstanceState.getInt("TimeRings02");
			tiles[1][2].color = savedInstanceState.getInt("TimeRings12");
			tiles[2][2].color = savedInstanceState.getInt("TimeRings22");
			tiles[0][3].color = savedInstanceState.getInt("TimeRings03");
			tiles[1][3].color = savedInstanceState.getInt("TimeRings13");
			tiles[2][3].color = savedInstanceState.getInt("TimeRings23");
			tiles[0][4].color = savedInstanceState.getInt("TimeRings04");
			tiles[1][4].color = savedInstanceState.getInt("TimeRings14");
			tiles[2][4].color = savedInstanceState.getInt("TimeRings24");
			tiles[0][5].color = savedInstanceState.getInt("TimeRings05");
			tiles[1][5].color = savedInstanceState.getInt("TimeRings15");
			tiles[2][5].color = savedInstanceState.getInt("TimeRings25");
			tiles[0][6].color = savedInstanceState.getInt("TimeRings06");
			tiles[1][6].color = savedInstanceState.getInt("TimeRings16");
			tiles[2][6].color = savedInstanceState.getInt("TimeRings26");
			tiles[0][7].color = savedInstanceState.getInt("TimeRings07");
			tiles[1][7].color = savedInstanceState.getInt("TimeRings17");
			tiles[2][7].color = savedInstanceState.getInt("TimeRings27");

			tiles[0][0].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb00");
			tiles[1][0].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb10");
			tiles[2][0].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb20");
			tiles[0][1].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb01");
			tiles[1][1].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb11");
			tiles[2][1].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb21");
			tiles[0][2].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb02");
			tiles[1][2].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb12");
			tiles[2][2].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb22");
			tiles[0][3].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb03");
			tiles[1][3].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb13");
			tiles[2][3].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb23");
			tiles[0][4].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb04");
			tiles[1][4].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb14");
			tiles[2][4].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb24");
			tiles[0][5].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb05");
			tiles[1][5].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb15");
			tiles[2][5].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb25");
			tiles[0][6].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb06");
			tiles[1][6].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb16");
			tiles[2][6].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb26");
			tiles[0][7].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb07");
			tiles[1][7].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb17");
			tiles[2][7].isBlack = savedInstanceState.getBoolean("TimeRingsisBomb27");

			tiles[0][0].hasStar = savedInstanceState.getBoolean("TimeRingsisStar00");
			tiles[1][0].hasStar = savedInstanceState.getBoolean("TimeRingsisStar10");
			tiles[2][0].hasStar = savedInstanceState.getBoolean("TimeRingsisStar20");
			tiles[0][1].hasStar = savedInstanceState.getBoolean("TimeRingsisStar01");
			tiles[1][1].hasStar = savedInstanceState.getBoolean("TimeRingsisStar11");
			tiles[2][1].hasStar = savedInstanceState.getBoolean("TimeRingsisStar21");
			tiles[0][2].hasStar = savedInstanceState.getBoolean("TimeRingsisStar02");
			tiles[1][2].hasStar = savedInstanceState.getBoolean("TimeRingsisStar12");
			tiles[2][2].hasStar = savedInstanceState.getBoolean("TimeRingsisStar22");
			tiles[0][3].hasStar = savedInstanceState.getBoolean("TimeRingsisStar03");
			tiles[1][3].hasStar = savedInstanceState.getBoolean("TimeRingsisStar13");
			tiles[2][3].hasStar = savedInstanceState.getBoolean("TimeRingsisStar23");
			tiles[0][4].hasStar = savedInstanceState.getBoolean("TimeRingsisStar04");
			tiles[1][4].hasStar = savedInstanceState.getBoolean("TimeRingsisStar14");
			tiles[2][4].hasStar = savedInstanceState.getBoolean("TimeRingsisStar24");
			tiles[0][5].hasStar = savedInstanceState.getBoolean("TimeRingsisStar05");
			tiles[1][5].hasStar = savedInstanceState.getBoolean("TimeRingsisStar15");
			tiles[2][5].hasStar = savedInstanceState.getBoolean("TimeRingsisStar25");
			tiles[0][6].hasStar = savedInstanceState.getBoolean("TimeRingsisStar06");
			tiles[1][6].hasStar = savedInstanceState.getBoolean("TimeRingsisStar16");
			tiles[2][6].hasStar = savedInstanceState.getBoolean("TimeRingsisStar26");
			tiles[0][7].hasStar = savedInstanceState.getBoolean("TimeRingsisStar07");
			tiles[1][7].hasStar = savedInstanceState.getBoolean("TimeRingsisStar17");
			tiles[2][7].hasStar = savedInstanceState.getBoolean("TimeRingsisStar27");
			// Not in play until beginScroll runs; if the activity is saved again before that, no
			// new state is written.
			GameloopActivity.inPlay = false;
		}
		else if (savedInstanceState == null)
		{
			inPlay = true;
			checkMatches = true;
			noMovesLeft = false;

			GameloopActivity.score = 0;
			bombScore = 0;
			starScore = 0;
			arrageddonScore = 0;
			starBombed = 0;
			triStar = false;

			paused = false;
			gameFinished = false;
			stopped = false;

			playGameOverSound = true;
			if (puzzleMode)
			{
				// Puzzle mode gives three moves; the other modes start with none.
				bonusStars = 3;
			}
			else
			{
				bonusStars = 0;
			}
			// Runs after pushActivation has been read, so rowBuffer is created when the extra asks
			// for it.
			initBoard();
		}

		// The handler is created on the UI thread and then reused; tickTask runs its first tick
		// one second later.
		if (handler == null)
		{
			handler = new Handler();
		}
		handler.postDelayed(tickTask, 1000);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Released under the same condition as it was created, and nulled so that no stale pool is
		// used.
		if (soundOn)
		{
			soundPool.release();
			soundPool = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first Back event counts; held-key repeats go straight to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			// After the game ends, Back records the result and then lets the activity close.
			if (gameFinished)
			{
				endGame();

				// Post score
				ConnectivityManager connmgr = (ConnectivityManager) getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
				boolean networkAvailable = false;
				// The network counts as available if any network reports CONNECTED; with no
				// manager or no info list, the score takes the offline path.
				if (connmgr != null)
				{
					NetworkInfo[] netInfo = connmgr.getAllNetworkInfo();
					if (netInfo != null)
					{
						for (int i = 0; i < netInfo.length; i++)
						{
							if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
							{
								networkAvailable = true;
								break;
							}
						}
					}
				}
				if (networkAvailable)
				{
					// Mode numbers match the offline branch: 1 when neither flag is set, 0 for
					// time attack and 2 for puzzle.
					if (!timeAttack && !puzzleMode)
					{
						a_2.a().a(Double.valueOf(score), new Integer(1));
					}
					if (timeAttack)
					{
						a_2.a().a(Double.valueOf(score), new Integer(0));
					}
					if (puzzleMode)
					{
						a_2.a().a(Double.valueOf(score), new Integer(2));
					}
					Toast.makeText(getApplicationContext(), "HighScore saved online.", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Offline, the score is wrapped in a Score carrying the same mode number and
					// handed on with true.
					Score pendingScore = new Score(Double.valueOf(score), null);
					if (!timeAttack && !puzzleMode)
					{
						pendingScore.setMode(1);
					}
					if (timeAttack)
					{
						pendingScore.setMode(0);
					}
					if (puzzleMode)
					{
						pendingScore.setMode(2);
					}
					a_2.a().a(pendingScore, Boolean.valueOf(true));
					Toast.makeText(getApplicationContext(), "No Internet connection found. HighScore saved locally.",
							Toast.LENGTH_LONG).show();
				}

				// Accumulate achievements
				SharedPreferences savedScoreSettings = getSharedPreferences("SaveStarPrefsFile", 0);
				int storedArrageddonScore = savedScoreSettings.getInt("ArmageddonScore", 0);
				int storedBombScore = savedScoreSettings.getInt("BombScore", 0);
				int storedStarScore = savedScoreSettings.getInt("StarScore", 0);
				int storedStarLoveScore = savedScoreSettings.getInt("SaveStarLoveScore", 0);
				int storedStarBombed = savedScoreSettings.getInt("StarBombed", 0);
				int storedGameScore = savedScoreSettings.getInt("GameScore", 0);
				SharedPreferences.Editor scoreEditor = savedScoreSettings.edit();

				scoreEditor.putInt("ArmageddonScore", GameloopActivity.arrageddonScore + storedArrageddonScore);
				scoreEditor.putInt("BombScore", GameloopActivity.bombScore + storedBombScore);
				scoreEditor.putInt("StarScore", GameloopActivity.starScore + storedStarScore);
				scoreEditor.putInt("SaveStarLoveScore", storedStarLoveScore + 1);
				scoreEditor.putInt("StarBombed", GameloopActivity.starBombed + storedStarBombed);
				scoreEditor.putInt("GameScore", GameloopActivity.score + storedGameScore);

				// The per-mode best is replaced only by a strictly higher score.
				if (score > bestScore)
				{
					if (!timeAttack && !puzzleMode)
					{
						scoreEditor.putInt("BS1", score);
					}
					if (timeAttack)
					{
						scoreEditor.putInt("BS2", score);
					}
					if (puzzleMode)
					{
						scoreEditor.putInt("BS3", score);
					}
				}

				// Written synchronously before the achievement checks, which compare against the
				// stored values read before this game.
				scoreEditor.commit();

				// Process Achievements
				a_2.a().o();
				Achievement achievement;

				// An award fires only in the game that crosses its threshold. For example, 8
				// stored plus 3 this game gives 11, which unlocks it; the next game starts from 11
				// and skips the check.
				if (storedArrageddonScore < 10)
				{
					if (GameloopActivity.arrageddonScore + storedArrageddonScore >= 10)
					{
						achievement = a_2.a().b("savestar.award.armageddon");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Horseman of the Apocalypse achievement!",
								Toast.LENGTH_LONG).show();
					}
				}

				if (storedBombScore < 100)
				{
					if (GameloopActivity.bombScore + storedBombScore >= 100)
					{
						achievement = a_2.a().b("savestar.award.bomber");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Expoder achievement!", Toast.LENGTH_LONG)
								.show();
					}
				}

				if (storedStarScore < 100)
				{
					if (GameloopActivity.starScore + storedStarScore >= 100)
					{
						achievement = a_2.a().b("savestar.award.starcollector");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Star Collector achievement!",
								Toast.LENGTH_LONG).show();
					}
				}

				// Counts games rather than a total, so the award fires exactly on the 100th
				// finished game.
				if (storedStarLoveScore + 1 == 100)
				{
					achievement = a_2.a().b("savestar.award.savestarlover");
					a_2.a().a(achievement.getAward().getIdentifier());
					Toast.makeText(getApplicationContext(), "You get SaveStar Love achievement!", Toast.LENGTH_LONG)
							.show();
				}

				if (storedStarBombed < 100)
				{
					if (GameloopActivity.starBombed + storedStarBombed >= 100)
					{
						achievement = a_2.a().b("savestar.award.stardestroyer");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Star Destroyer achievement!",
								Toast.LENGTH_LONG).show();
					}
				}

				if (storedGameScore < 1000000)
				{
					if (GameloopActivity.score + storedGameScore >= 1000000)
					{
						achievement = a_2.a().b("savestar.award.professional");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get SaveStar Professional achievement!",
								Toast.LENGTH_LONG).show();
					}
				}

				// Unlocked in every finished game where triStar was set, with no check of earlier
				// unlocks.
				if (GameloopActivity.triStar)
				{
					achievement = a_2.a().b("savestar.award.tristar");
					a_2.a().a(achievement.getAward().getIdentifier());
					Toast.makeText(getApplicationContext(), "You get TriStar achievement!", Toast.LENGTH_LONG).show();
				}

				// Per-game score thresholds by mode: at least 20000 when neither flag is set,
				// strictly above 5000 in time attack, and at least 10000 in puzzle mode.
				if (!timeAttack && !puzzleMode)
				{
					if (GameloopActivity.score >= 20000)
					{
						achievement = a_2.a().b("savestar.award.survivor");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Survivor achievement!", Toast.LENGTH_LONG)
								.show();
					}
				}

				if (timeAttack)
				{
					if (GameloopActivity.score > 5000)
					{
						achievement = a_2.a().b("savestar.award.timemaster");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Time Master achievement!", Toast.LENGTH_LONG)
								.show();
					}
				}

				if (puzzleMode)
				{
					if (GameloopActivity.score >= 10000)
					{
						achievement = a_2.a().b("savestar.award.brainy");
						a_2.a().a(achievement.getAward().getIdentifier());
						Toast.makeText(getApplicationContext(), "You get Brainy achievement!", Toast.LENGTH_LONG)
								.show();
					}
				}
				// Falls through to the default Back handling, so the activity closes.
				return super.onKeyDown(keyCode, event);
			}

			// A Back press during play pauses the timer and is consumed; once paused, a further
			// Back reaches the default handling.
			if (!GameloopActivity.paused)
			{
				if (soundOn)
				{
					soundPool.play(GameloopActivity.rotateLeftSound, 1.0f, 1.0f, 1, 0, 1.0f);
				}
				stopScroll();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// A restart comes after the activity was stopped, so this is no longer a fresh start.
		GameloopActivity.startingUp = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Store the game state
		if (!gameFinished && inPlay)
		{
			stopScroll();
			outState.putInt("TimeLeft", timeLeft);
			outState.putInt("TimeLeftX", savedScrollX);

			outState.putInt("GameScore", score);
			outState.putInt("StarScore", starScore);
			outState.putInt("BombScore", bombScore);
			outState.putInt("ArmageddonScore", arrageddonScore);
			outState.putInt("StarBombed", starBombed);
			outState.putBoolean("TriStar", triStar);
			outState.putInt("BonusCount", bonusStars);

			// Marker that onCreate checks to decide whether to rebuild the board from this bundle.
			outState.putBoolean("GameSaved", true);
			outState.putBoolean("GameFinished", gameFinished);

			// Keys are a prefix followed by the row digit and then the column digit, and they must
			// match the reads in onCreate exactly.
			outState.putInt("TimeRings00", tiles[0][0].color);
			outState.putInt("TimeRings10", tiles[1][0].color);
			outState.putInt("TimeRings20", tiles[2][0].color);
			outState.putInt("TimeRings01", tiles[0][1].color);
			outState.putInt("TimeRings11", tiles[1][1].color);
			outState.putInt("TimeRings21", tiles[2][1].color);
			outState.putInt("TimeRings02", tiles[0][2].color);
			outState.putInt("TimeRings12", tiles[1][2].color);
			outState.putInt("TimeRings22", tiles[2][2].color);
			outState.putInt("TimeRings03", tiles[0][3].color);
			outState.putInt("TimeRings13", tiles[1][3].color);
			outState.putInt("TimeRings23", tiles[2][3].color);
			outState.putInt("TimeRings04", tiles[0][4].color);
			outState.putInt("TimeRings14", tiles[1][4].color);
			outState.putInt("TimeRings24", tiles[2][4].color);
			outState.putInt("TimeRings05", tiles[0][5].color);
			outState.putInt("TimeRings15", tiles[1][5].color);
			outState.putInt("TimeRings25", tiles[2][5].color);
			outState.putInt("TimeRings06", tiles[0][6].color);
			outState.putInt("TimeRings16", tiles[1][6].color);
			outState.putInt("TimeRings26", tiles[2][6].color);
			outState.putInt("TimeRings07", tiles[0][7].color);
			outState.putInt("TimeRings17", tiles[1][7].color);
			outState.putInt("TimeRings27", tiles[2][7].color);

			outState.putBoolean("TimeRingsisBomb00", tiles[0][0].isBlack);
			outState.putBoolean("TimeRingsisBomb10", tiles[1][0].isBlack);
			outState.putBoolean("TimeRingsisBomb20", tiles[2][0].isBlack);
			outState.putBoolean("TimeRingsisBomb01", tiles[0][1].isBlack);
			outState.putBoolean("TimeRingsisBomb11", tiles[1][1].isBlack);
			outState.putBoolean("TimeRingsisBomb21", tiles[2][1].isBlack);
			outState.putBoolean("TimeRingsisBomb02", tiles[0][2].isBlack);
			outState.putBoolean("TimeRingsisBomb12", tiles[1][2].isBlack);
			outState.putBoolean("TimeRingsisBomb22", tiles[2][2].isBlack);
			outState.putBoolean("TimeRingsisBomb03", tiles[0][3].isBlack);
			outState.putBoolean("TimeRingsisBomb13", tiles[1][3].isBlack);
			outState.putBoolean("TimeRingsisBomb23", tiles[2][3].isBlack);
			outState.putBoolean("TimeRingsisBomb04", tiles[0][4].isBlack);
			outState.putBoolean("TimeRingsisBomb14", tiles[1][4].isBlack);
			outState.putBoolean("TimeRingsisBomb24", tiles[2][4].isBlack);
			outState.putBoolean("TimeRingsisBomb05", tiles[0][5].isBlack);
			outState.putBoolean("TimeRingsisBomb15", tiles[1][5].isBlack);
			outState.putBoolean("TimeRingsisBomb25", tiles[2][5].isBlack);
			outState.putBoolean("TimeRingsisBomb06", tiles[0][6].isBlack);
			outState.putBoolean("TimeRingsisBomb16", tiles[1][6].isBlack);
			outState.putBoolean("TimeRingsisBomb26", tiles[2][6].isBlack);
			outState.putBoolean("TimeRingsisBomb07", tiles[0][7].isBlack);
			outState.putBoolean("TimeRingsisBomb17", tiles[1][7].isBlack);
			outState.putBoolean("TimeRingsisBomb27", tiles[2][7].isBlack);

			outState.putBoolean("TimeRingsisStar00", tiles[0][0].hasStar);
			outState.putBoolean("TimeRingsisStar10", tiles[1][0].hasStar);
			outState.putBoolean("TimeRingsisStar20", tiles[2][0].hasStar);
			outState.putBoolean("TimeRingsisStar01", tiles[0][1].hasStar);
			outState.putBoolean("TimeRingsisStar11", tiles[1][1].hasStar);
			outState.putBoolean("TimeRingsisStar21", tiles[2][1].hasStar);
			outState.putBoolean("TimeRingsisStar02", tiles[0][2].hasStar);
			outState.putBoolean("TimeRingsisStar12", tiles[1][2].hasStar);
			outState.putBoolean("TimeRingsisStar22", tiles[2][2].hasStar);
			outState.putBoolean("TimeRingsisStar03", tiles[0][3].hasStar);
			outState.putBoolean("TimeRingsisStar13", tiles[1][3].hasStar);
			outState.putBoolean("TimeRingsisStar23", tiles[2][3].hasStar);
			outState.putBoolean("TimeRingsisStar04", tiles[0][4].hasStar);
			outState.putBoolean("TimeRingsisStar14", tiles[1][4].hasStar);
			outState.putBoolean("TimeRingsisStar24", tiles[2][4].hasStar);
			outState.putBoolean("TimeRingsisStar05", tiles[0][5].hasStar);
			outState.putBoolean("TimeRingsisStar15", tiles[1][5].hasStar);
			outState.putBoolean("TimeRingsisStar25", tiles[2][5].hasStar);
			outState.putBoolean("TimeRingsisStar06", tiles[0][6].hasStar);
			outState.putBoolean("TimeRingsisStar16", tiles[1][6].hasStar);
			outState.putBoolean("TimeRingsisStar26", tiles[2][6].hasStar);
			outState.putBoolean("TimeRingsisStar07", tiles[0][7].hasStar);
			outState.putBoolean("TimeRingsisStar17", tiles[1][7].hasStar);
			outState.putBoolean("TimeRingsisStar27", tiles[2][7].hasStar);
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (!stopped)
		{
			stopped = false;
		}
	}
}
