/*
 * Runs the game's menu activity: a MenuView draws whichever menu screen is selected by the static
 * currentScreen, and taps and the back key move between screens through setScreen. Taps are tested
 * against the static button rectangles, and their meaning depends on the current screen. From the
 * menus the activity starts the game activity with mode flags as extras, opens leaderboard
 * screens, or swaps in a scrolling text view for credits or instructions. Sound, music and
 * touch-mode choices are loaded from a preferences file in onCreate, toggled on the options screen
 * and saved back at once. Music starts only when the delayed runnable posted in onCreate runs, and
 * the lifecycle methods pause and restart it.
 */
package game.marblesandstarsrus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class SaveStar extends Activity {
    static int currentScreen = 0; // Menus: 1 = Main, 2 = Games, 3 = Highscores, 4 = Options, 5 = How To Play, 6 = Credits
    /**
     * Static, so these keep their values across activity instances in one process; each is passed
     * on to the game activity as an extra when a game is started.
     */
    static boolean soundEnabled;
    static boolean musicEnabled;
    static boolean touchModeEnabled;
    /**
     * Only read here, never assigned. They must be non-null before any tap reaches screens 1 to 4,
     * because every branch calls contains on them directly. The same rectangle means a different
     * button on each screen.
     */
    public static Rect startButtonBounds, secondButtonBounds, thirdButtonBounds, spareBoundsT, creditsButtonBounds;
    // меню - экран, еффекты и музыка
    MenuView gameView;
    /**
     * Created in onCreate and released and nulled in onDestroy, so the click sound can only be
     * played between those two calls.
     */
    private SoundPool soundPool;
    /**
     * Handle returned by SoundPool.load for the single click effect that every menu action plays.
     */
    private static int soundEffectId;
    MediaPlayer musicPlayer;
    /**
     * Set to true only when back is pressed on the main menu, just before the base class handles
     * the key, and reset to false in onCreate.
     */
    public static boolean exitRequested;
    public static int spareCounterC, spareCounterD, spareCounterE, spareCounterF, spareCounterG, spareCounterH, spareCounterI, spareCounterJ, spareCounterK, spareCounterL, spareCounterM, spareCounterN, spareCounterO, spareCounterP;
    private final int initialState = 1;
    // отложенный запуск через Handler
    private Handler handler;
    /**
     * Starts the music from onCreate after a delay. Until it runs, musicPlayer can still be null,
     * which is why the pause, resume, restart and options paths check for null.
     */
    private Runnable splashRunnable = new MusicStarter(this);
    /**
     * Проверяет состояние сети
     * @return {@code false} - если отсутствует подключение к сети
     * {@code true} - если устройство в сети
     */
    private static boolean isNetworkConnected(Context context) {
        // Starts as false and becomes true at the first network in any state of CONNECTED. A null
        // manager, a null array or an empty array all give false.
        boolean result = false;
        ConnectivityManager conManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo[] netInfo = conManager.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    NetworkInfo.State state = netInfo[i].getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Sets the screen before invalidating so the MenuView redraw reads the new value. The click
     * plays at volume 0.7 on both channels, priority 1, no loop, normal rate.
     */
    public final void setScreen(int screenChange)
    {currentScreen = screenChange;
        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1f);
        gameView.invalidate();
    }
    /**
     * Results from the game activity, started with request code 1, get no handling beyond the base
     * class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are static and survive a recreated activity, so both are reset here. Screen
        // 0 matches no case in onTouchEvent, so taps are ignored until something else changes the
        // screen.
        exitRequested = false;
        currentScreen = 0; // начальный экран
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // инизиализация еффектов и музыки
        this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundEffectId = soundPool.load(this, R.raw.rotateleft, 1);
        // инизиализация меню и первоочередной экран
        gameView = new MenuView(this);
        setContentView(gameView);
        // чтение элементов контроля (звук, музыка, тип управления) из файла preferences
        SharedPreferences preferences = getSharedPreferences("SaveStarPrefsFile", 0);
        soundEnabled = preferences.getBoolean("sound", true);
        musicEnabled = preferences.getBoolean("music", true);
        touchModeEnabled = preferences.getBoolean("TouchMode", true);
        // запуск музыки
        if (handler == null)
        {
            handler = new Handler();
        }
        // musicPlayer stays null until this runnable runs, so every path that touches the player
        // before then must check for null.
        handler.postDelayed(splashRunnable, 4000); // через 4 секунды
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases native audio resources. The player is only released if the delayed runnable has
        // already created it.
        this.soundPool.release();
        this.soundPool = null;
        if (musicPlayer != null)
            musicPlayer.release();
    }
    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
        // getRepeatCount() == 0 acts only on the first press, so holding the key does not step
        // back through several screens.
        if (aKeyCode == KeyEvent.KEYCODE_BACK && aEvent.getRepeatCount() == 0) {
            // Credits (6) and instructions (5) replaced the content view with a ScrollView, so the
            // menu view has to be put back before any screen change can be seen.
            if (currentScreen == 6 || currentScreen == 5){setContentView(gameView);}
            if (currentScreen == 5) {
                setScreen(2);
                return true;
            }
            // Back steps down one level: instructions go to the games screen, and games,
            // highscores, options and credits go to the main menu. On the main menu, or on a
            // screen with no mapping such as 0, the base class handles the key.
            if (currentScreen == 1) {
                exitRequested = true;
                return super.onKeyDown(aKeyCode, aEvent);
            } else {
                if (currentScreen == 2 || currentScreen == 3 || currentScreen == 4 || currentScreen == 6) {
                    setScreen(1);
                    return true;
                }
            }
        }
        return super.onKeyDown(aKeyCode, aEvent);
    }
    // когда игра свернута
    @Override
    protected void onPause() {
        super.onPause();
        // When music is turned off in options, the player is paused at that moment, so only a
        // playing player needs pausing here.
        if (musicEnabled && musicPlayer != null && musicPlayer.isPlaying())
            musicPlayer.pause();
    }
    // когда игра разворачивается
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns from another activity, such as the game or a leaderboard,
        // before onResume.
        if (musicEnabled && musicPlayer != null)
            musicPlayer.start();
        // с экрана «Как играть» - обратно к выбору игры
        if (currentScreen == 5){gameView.reset(); currentScreen = 2;}
    }
    // когда игра запущена и разворачивается
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs after onRestart, so start can be called twice in a row.
        if (musicEnabled && musicPlayer != null)
            musicPlayer.start();
    }
    // слушатель нажатий
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        final int action = e.getAction();
        // Only the first finger touching down is acted on. All other actions fall through, yet the
        // method still reports them as consumed.
        if (action == MotionEvent.ACTION_DOWN) {
            // Coordinates are truncated to int for Rect.contains, so x = 120.7 is tested as 120.
            float x = e.getX();
            float y = e.getY();
            switch (currentScreen){
                case 1: // Main menu
                    // Each branch breaks after the first match. If rectangles overlapped, the
                    // earlier button would win.
                    if (startButtonBounds.contains((int)x,(int)y)) {
                        setScreen(2);
                        break;
                    }
                    if (secondButtonBounds.contains((int)x,(int)y)) {
                        setScreen(3);
                        break;
                    }
                    if (thirdButtonBounds.contains((int)x,(int)y)) {
                        setScreen(4);
                        break;
                    }
                    // Shows the credits as plain scrolling text in place of the menu view, then
                    // marks screen 6 so that the back key can put the menu view back.
                    if (creditsButtonBounds.contains((int)x,(int)y)) {
                        TextView tv = new TextView(this);
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                        tv.setTextSize(22);
                        tv.setVerticalScrollBarEnabled(true);
                        tv.setVerticalFadingEdgeEnabled(true);
                        tv.setText(
                                "CREDITS\n\nГеймдизайн\nГрафический дизайн\nЗвуковое и музыкальное сопровождение\nПрограммирование" +
                                "\n-\nИван (DevOne) Петров\n\n" +
                                "Перевод списка достижений\nby\nOleg Sidorov\n\n" +
                                "Таблицы результатов\n-\nSCORELOOP\n\n" +
                                "***\n\n" +
                                "Благодарности\n\n" +
                                "Моей маме за любовь и заботу\nАнтону, Борису и Глебу за конструктивную критику и идеи\n" +
                                "Анне Лебедевой за душевное тепло\n" +
                                "Брату Коле и Андрею Кузнецову за умные мысли\nТете Гале за терпение и вкуснейший рыбный суп\n" +
                                "Марине и Гале за Танец и вдохновение\nТамаре Ивановне за Музыку\n" +
                                "Виктору Орлову и Нине Зайцевой за уроки программирования\n" +
                                "Ларисе Морозовой за уроки дизайна\nОлегу Сидорову за помощь в переводе\n\n" +
                                "***\n\n" +
                                "Шарики и Звездочки (Codename SaveStar)\nигра Ивана (DevOne) Петрова\n" +
                                "Декабрь 2011\n\n" +
                                "PS. Смело пишите мне:\nauthor@mail.example");
                        // The ScrollView gives the long text vertical scrolling, and the TextView
                        // scroll bar and fading-edge settings style it.
                        ScrollView sv = new ScrollView(this);
                        sv.addView(tv);
                        setContentView(sv);
                        setScreen(6);
                        break;
                    }
                    break;
                case 2: // Games
                    // The three game buttons differ only in their mode flags. The first sets
                    // TimeAttack true and PuzzleMode false, the second sets both false, and the
                    // third sets PuzzleMode true.
                    if (startButtonBounds.contains((int)x,(int)y)) {
                        // Only Time Attack pauses the music here, so that onRestart can start it
                        // again. The other two modes start the game with it still playing.
                        if (musicPlayer.isPlaying())
                            musicPlayer.pause();
                        // The game activity reads its mode and settings from these extras.
                        // isNewGame is true for every launch from this menu.
                        Bundle extras = new Bundle();
                        extras.putBoolean("TimeAttack", true);
                        // значения мода Puzzle
                        extras.putBoolean("PuzzleMode", false);
                        extras.putBoolean("isNewGame", true);
                        extras.putBoolean("SoundOn", soundEnabled);
                        extras.putBoolean("PushActivation", touchModeEnabled);
                        Intent i = new Intent(getApplicationContext(), GameloopActivity.class);
                        i.putExtras(extras);
                        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1.0f);
                        // Request code 1 returns to onActivityResult. The click is played before
                        // the launch so that it sounds during the switch.
                        startActivityForResult(i, 1);
                        break;
                    }
                    // Same launch as above with TimeAttack false, so the music keeps playing into
                    // the game.
                    if (secondButtonBounds.contains((int)x,(int)y)) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("TimeAttack", false);
                        // initialize Puzzle mode value
                        extras.putBoolean("PuzzleMode", false);
                        extras.putBoolean("isNewGame", true);
                        extras.putBoolean("SoundOn", soundEnabled);
                        extras.putBoolean("PushActivation", touchModeEnabled);
                        Intent i = new Intent(getApplicationContext(), GameloopActivity.class);
                        i.putExtras(extras);
                        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1.0f);
                        startActivityForResult(i, 1);
                        break;
                    }
                    // Puzzle launch: PuzzleMode true, TimeAttack false, music left playing.
                    if (thirdButtonBounds.contains((int)x,(int)y)) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("TimeAttack", false);
                        extras.putBoolean("PuzzleMode", true);
                        extras.putBoolean("isNewGame", true);
                        extras.putBoolean("SoundOn", soundEnabled);
                        extras.putBoolean("PushActivation", touchModeEnabled);
                        Intent i = new Intent(getApplicationContext(), GameloopActivity.class);
                        i.putExtras(extras);
                        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1.0f);
                        startActivityForResult(i, 1);
                        break;
                    }
                    // On the games screen the fourth rectangle opens the instructions text rather
                    // than the credits. It is shown the same way as the credits, without centering
                    // and at size 20, as screen 5.
                    if (creditsButtonBounds.contains((int)x,(int)y)) {
                        TextView tv = new TextView(this);
                        tv.setTextSize(20);
                        tv.setVerticalScrollBarEnabled(true);
                        tv.setVerticalFadingEdgeEnabled(true);
                        tv.setText(
                                "КАК ИГРАТЬ\n" +
                                        "- Вращайте кольца так, чтобы цветные шарики одинакового цвета выстроились в одну линию.\n" +
                                        "- Коснитесь черного шарика, чтобы уничтожить их и всех шарики в одной линии с ними.\n" +
                                        "- Собирайте шарики с символом звезды, чтобы получить звезды.\n" +
                                        "- Коснитесь звезды в центре экрана, чтобы использовать её и собрать все шарики одного случайного цвета.\n" +
                                        "- Соберите 3 шарика-бомбы в ряд, чтобы начать Армагеддон и собрать все шарики на поле.\n" +
                                        "- За собирание или уничтожение с помощью бомбы, каждый желтый шарик дает вам дополнительные 100 очков.\n" +
                                        "- Если случилось так, что вы не можете больше собрать ни одну линию шариков одинакового цвета на экране появится сумасшедшая звездочка, по которой нужно успеть нажать пальцем, чтобы продолжить игру.\n\n" +

                                        "УПРАВЛЕНИЕ\n" +
                                        "- Button Controls - игрок выбирает кольцо с помощью кнопок в левой части экрана, а затем вращает кольца с помощью кнопок в правой части экрана.\n" +
                                        "- Touch Controls - игрок просто вращает кольца с помощью пальца.\n\n" +

                                        "ПОДСКАЗКИ\n" +
                                        "- Чем больше шариков вы собираете одновременно, тем больше очков вы получаете.\n" +
                                        "- Используйте черные шарики-бомбы с умом: уничтожайте желтые шарики и те шарики, которые вам не нужны в данный момент.\n" +
                                        "- Используйте звезды вовремя - когда хотите заработать дополнтельные очки или срочно собрать как можно больше шариков на поле.\n" +
                                        "- Звездочки можно получить только если собрать одинаковые шарики в линию. Уничтожение шарика со Звездой с помощью Бомбы наказывается исчезновением одной Звезды.\n" +
                                        "- Армагеддон - может очень помочь вам, особенно в режиме Выживание. За Армагеддон вы получаете сразу 500 очков. Уничтоженные при Армагеддоне Звезды не учитываются.\n" +
                                        "- Похоже, что управление Touch Controls позволяет играть в более быстром темпе и получать больше очков.");
                        ScrollView sv = new ScrollView(this);
                        sv.addView(tv);
                        setContentView(sv);
                        setScreen(5);
                        break;
                    }
                    break;
                case 3: // Highscores
                    if (secondButtonBounds.contains((int)x,(int)y)) {
                        // Only this button checks connectivity first. With no network it shows a
                        // long toast instead of opening the leaderboard screen. The click plays
                        // either way.
                        if (isNetworkConnected(getApplicationContext())) {
                            Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
                            intent.putExtra("mode", 0);
                            startActivity(intent);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Нет соединения с Интернет. Глобальная таблица недоступна :(", Toast.LENGTH_LONG).show();
                        }
                        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1.0f);
                        break;
                    }
                    // Opens the leaderboard screen with the extra "leaderboard" set to 3 and does
                    // not check the network.
                    if (thirdButtonBounds.contains((int)x,(int)y)) {
                        if (soundEnabled) soundPool.play(soundEffectId, 0.7f, 0.7f, 1, 0, 1.0f);
                        Intent intent = new Intent(this, LeaderboardsScreenActivity.class);
                        intent.putExtra("leaderboard", 3);
                        startActivity(intent);
                        break;
                    }
                    break;
                case 4: // Options
                    // Options toggles use if without else, so one tap checks all three rectangles.
                    // They call invalidate rather than setScreen, so no click sound plays and the
                    // screen stays the same.
                    if (secondButtonBounds.contains((int)x,(int)y)) {
                        if (musicEnabled) {
                            musicEnabled = false;
                            if (musicPlayer != null && musicPlayer.isPlaying())
                                musicPlayer.pause();
                        }
                        else {
                            musicEnabled = true;
                            if (musicPlayer != null && !musicPlayer.isPlaying())
                                musicPlayer.start();
                        }
                        // commit writes the file synchronously, so the new setting is on disk
                        // before the next tap is handled and is read back by the next onCreate.
                        SharedPreferences preferences = getSharedPreferences("SaveStarPrefsFile", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("music", musicEnabled); // сохраняет
                        editor.commit();
                        gameView.invalidate();
                    }
                    // Flips the click-sound setting. Later calls to setScreen and the launch
                    // branches read the new value.
                    if (thirdButtonBounds.contains((int)x,(int)y)) {
                        if (soundEnabled) soundEnabled = false;
                        else              soundEnabled = true;
                        SharedPreferences preferences = getSharedPreferences("SaveStarPrefsFile", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("sound", soundEnabled); // сохраняет
                        editor.commit();
                        gameView.invalidate();
                    }
                    // The start rectangle toggles touch controls. The saved value is sent to the
                    // game as PushActivation on the next launch.
                    if (startButtonBounds.contains((int)x,(int)y)) {
                        if (touchModeEnabled) touchModeEnabled = false;
                        else                  touchModeEnabled = true;
                        SharedPreferences preferences = getSharedPreferences("SaveStarPrefsFile", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("TouchMode", touchModeEnabled); // сохраняет
                        editor.commit();
                        gameView.invalidate();
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning true for every event, including non-down actions and taps that hit nothing,
        // marks them all as handled.
        return true;
    }
}
