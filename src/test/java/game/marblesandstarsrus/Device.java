/*
 * Stands in for the launcher and system around the app in Robolectric tests. It keeps its own
 * stack of ActivityControllers. Each frame advances the main looper by FRAME_MS, then
 * followActivities pushes any activity the top one started and pops any that is finishing,
 * repeating until the top does neither. Afterwards the top window's decor view is drawn into a
 * bitmap if nothing has been drawn since the stack changed or the view is dirty. Input methods
 * dispatch straight to the top activity and end with a frame, so callers see the result.
 */
package game.marblesandstarsrus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's part that Robolectric leaves out: starts the app from its launcher intent, keeps
 * the activity stack, draws a frame whenever the top window was invalidated, and delivers touch,
 * back, home and network changes.
 */
final class Device {
    /**
     * Time passes only in whole frames: waitMs(4100) runs 205 frames and waitMs(25) runs 2.
     */
    static final int FRAME_MS = 20;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Bitmap screen;
    /**
     * How many toasts newToast has already counted, so it can report only the ones after them.
     */
    private int toastsSeen;

    Device() {
        ShadowChoreographer.setPaused(true); // frames come with the clock, not ahead of it
        // Every data source is given a 600000 ms duration and no preparation delay, so the players
        // the app creates can be started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** Starts the app the way the launcher does. */
    Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first launcher activity of the package; with none, get(0) throws.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        show(intent);
        // One frame after setup lets the first screen draw and follows any activity started during
        // creation.
        frame();
        return top();
    }

    Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    Bitmap screen() {
        return screen;
    }

    /** One frame of clock; then the stack follows what the app started or finished. */
    void frame() {
        // Runs every main-looper task due within the next 20 ms; a Runnable posted 30 ms ahead
        // runs on the second frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
        followActivities();
        Activity top = top();
        if (top == null) {
            return;
        }
        View decor = top.getWindow().getDecorView();
        // Draws only once the decor is laid out. A null screen, set whenever the stack changes,
        // forces a draw; otherwise a draw happens only after an invalidate has made the decor
        // dirty.
        if (decor.getWidth() > 0 && (screen == null || decor.isDirty())) {
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
        }
    }

    void waitMs(int ms) {
        for (int passed = 0; passed < ms; passed += FRAME_MS) {
            frame();
        }
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same clock value; metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Needs an activity on the stack; top() returns null on an empty stack and this line then
        // throws.
        top().dispatchTouchEvent(event);
        event.recycle();
    }

    void tap(float x, float y) {
        press(x, y, FRAME_MS);
    }

    void press(float x, float y, int ms) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitMs(ms);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    void drag(float x1, float y1, float x2, float y2, int ms) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        // At least one step: a 100 ms drag makes five moves a fifth of the way apart, and a 30 ms
        // drag makes one move straight to the end.
        int steps = Math.max(1, ms / FRAME_MS);
        for (int step = 1; step <= steps; step++) {
            frame();
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / steps, y1 + (y2 - y1) * step / steps);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frame();
    }

    void back() {
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** The app leaves the screen and comes back. */
    void home() {
        // The same instance is stopped and restarted, with nothing recreated; its saved state is
        // thrown away.
        stack.peek().pause().saveInstanceState(new Bundle()).stop();
        stack.peek().restart().resume();
        frame();
    }

    /** The top activity is destroyed and made again from its saved state, as on a rotation. */
    void recreate() {
        recreate(() -> { });
    }

    /** As recreate(), with what a process's death takes run between the two. */
    void recreate(Runnable processDeath) {
        ActivityController<? extends Activity> old = stack.pop();
        Bundle state = new Bundle();
        // State is saved before destroy, and the new instance is built from the same class and
        // intent with that bundle, so its onCreate receives the saved state.
        old.pause().saveInstanceState(state).stop().destroy();
        processDeath.run();
        stack.push(Robolectric.buildActivity(old.get().getClass(), old.get().getIntent()).setup(state));
        screen = null;
        frame();
    }

    /** Turns the device's network on or off. */
    void setOnline(boolean online) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(online);
    }

    /** The text of a toast shown since the last call, or null. */
    String newToast() {
        // When several toasts were shown since the last call, only the latest text is returned.
        if (ShadowToast.shownToastCount() == toastsSeen) {
            return null;
        }
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    void shot(File file) throws IOException {
        // Needs a frame to have been drawn first, or screen is null; the PNG is written at quality
        // 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void show(Intent intent) {
        // The activity below is paused before the new one is set up and stopped only after it, as
        // happens when one activity starts another.
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type;
        try {
            // The intent must name its component; an unknown class name is rethrown as
            // IllegalStateException.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.saveInstanceState(new Bundle()).stop();
        }
        screen = null;
    }

    private void followActivities() {
        Activity top = top();
        while (top != null) {
            // getNextStartedActivity consumes the intent it returns, so each started activity is
            // pushed once.
            Intent started = shadowOf(top).getNextStartedActivity();
            if (started != null) {
                show(started);
            } else if (top.isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // The activity uncovered by the pop is restarted and resumed again.
                    stack.peek().restart().resume();
                }
                screen = null;
            } else {
                return;
            }
            // Runs what the lifecycle calls posted before looking at the new top, which may itself
            // start or finish another activity.
            shadowOf(Looper.getMainLooper()).idle();
            top = top();
        }
    }
}
