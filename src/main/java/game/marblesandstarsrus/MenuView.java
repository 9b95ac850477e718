/*
 * Draws the menu screen that SaveStar.currentScreen selects, on four button rects that it shares
 * with the activity. The constructor creates the rects and also stores them in SaveStar's static
 * bounds fields, so the activity tests touches against the same objects. onSizeChanged sets the
 * rects in place whenever the view's size changes, and onDraw paints a title and labelled buttons
 * on them. Screen 0 shows only a loading title, screens 1 to 3 go through drawMenu, and screen 4
 * draws three on/off buttons coloured by the current settings.
 */
package game.marblesandstarsrus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the menu screen that SaveStar.currentScreen names, 0 to 4, with the buttons whose rects
 * SaveStar.onTouchEvent tests. Touches are left to the activity.
 */
public final class MenuView extends View {
    private static final int BUTTON_COLOR = Color.rgb(122, 63, 208);
    private static final int ON_COLOR = Color.rgb(32, 160, 64);
    private static final int OFF_COLOR = Color.rgb(110, 110, 110);
    /**
     * The owning activity, used as this view's Context and to put the view back as its content.
     */
    private final SaveStar menu;
    private final Paint buttonPaint;
    private final Paint textPaint;
    private final Paint titlePaint;
    private final Rect[] buttons;

    public MenuView(SaveStar menu) {
        super(menu);
        this.menu = menu;
        setBackgroundColor(Color.rgb(42, 32, 64));
        buttonPaint = new Paint();
        buttonPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Copying textPaint keeps its anti-aliasing and centre alignment; only the colour changes,
        // so titles and labels both centre on the x they are given.
        titlePaint = new Paint(textPaint);
        titlePaint.setColor(Color.rgb(255, 140, 0));
        // Each rect sits both in this array and in a SaveStar static field. onSizeChanged only
        // calls set on them, so hit tests on the static fields always see the current layout. The
        // array order decides which label drawMenu puts in which rect.
        buttons = new Rect[] {SaveStar.startButtonBounds = new Rect(), SaveStar.secondButtonBounds = new Rect(),
                SaveStar.thirdButtonBounds = new Rect(), SaveStar.creditsButtonBounds = new Rect()};
    }

    /**
     * Puts this view back as the activity's content, after a scrolling text screen, and redraws.
     */
    public void reset() {
        menu.setContentView(this);
        invalidate();
    }

    /**
     * Four buttons, half the width, stacked down the middle below a title.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Worked example on an 800x480 view: left 200, height 72, gap 19 (19.2 truncated), first
        // top 96. The buttons span x 200 to 600 and y 96 to 168, 187 to 259, 278 to 350 and 369 to
        // 441.
        int left = w / 4;
        int height = h * 15 / 100;
        int gap = h * 4 / 100;
        int top = h / 5;
        for (Rect button : buttons) {
            button.set(left, top, w - left, top + height);
            top += height + gap;
        }
        // Label text is 45% of the button height, which is 32.4 px for a 72 px button.
        textPaint.setTextSize(height * 0.45f);
        titlePaint.setTextSize(h / 10f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any value other than 0 to 4 draws nothing, leaving only the background colour.
        switch (SaveStar.currentScreen) {
            case 0:
                canvas.drawText("Загрузка…", getWidth() / 2f, getHeight() / 2f, titlePaint);
                break;
            case 1:
                drawMenu(canvas, "Шарики и Звездочки", "Игры", "Рекорды", "Настройки", "Авторы");
                break;
            case 2:
                drawMenu(canvas, "Игры", "Атака времени", "Выживание", "Головоломка", "Как играть");
                break;
            case 3:
                // The two nulls leave the first and last rects undrawn, so only the middle two
                // buttons show.
                drawMenu(canvas, "Рекорды", null, "Глобальная таблица", "Локальная таблица", null);
                break;
            case 4:
                drawTitle(canvas, "Настройки");
                // Only the first three rects are drawn here. Each is green when its setting is on
                // and grey when it is off.
                drawButton(canvas, SaveStar.startButtonBounds,
                        SaveStar.touchModeEnabled ? "Touch Controls" : "Button Controls",
                        SaveStar.touchModeEnabled ? ON_COLOR : OFF_COLOR);
                drawButton(canvas, SaveStar.secondButtonBounds,
                        SaveStar.musicEnabled ? "Музыка: вкл" : "Музыка: выкл",
                        SaveStar.musicEnabled ? ON_COLOR : OFF_COLOR);
                drawButton(canvas, SaveStar.thirdButtonBounds,
                        SaveStar.soundEnabled ? "Звук: вкл" : "Звук: выкл",
                        SaveStar.soundEnabled ? ON_COLOR : OFF_COLOR);
                break;
            default:
                break;
        }
    }

    private void drawTitle(Canvas canvas, String title) {
        canvas.drawText(title, getWidth() / 2f, getHeight() * 0.14f, titlePaint);
    }

    /**
     * A title and the four buttons from the top; a null label leaves its button out.
     */
    private void drawMenu(Canvas canvas, String title, String... labels) {
        drawTitle(canvas, title);
        // labels is indexed up to buttons.length, so drawMenu needs at least four labels; fewer
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < buttons.length; i++) {
            if (labels[i] != null) {
                drawButton(canvas, buttons[i], labels[i], BUTTON_COLOR);
            }
        }
    }

    private void drawButton(Canvas canvas, Rect bounds, String label, int color) {
        buttonPaint.setColor(color);
        canvas.drawRect(bounds, buttonPaint);
        // ascent is negative and descent positive, so subtracting half their sum puts the text's
        // vertical middle on the rect's centre. For example, with ascent -30 and descent 8 the
        // baseline is 11 px below the centre.
        float baseline = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(label, bounds.exactCenterX(), baseline, textPaint);
    }
}
