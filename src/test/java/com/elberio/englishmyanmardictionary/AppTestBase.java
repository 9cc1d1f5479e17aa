package com.elberio.englishmyanmardictionary;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elberio.englishmyanmardictionary.provider.DictionaryDatabaseHelper;
import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.SoundPlayer;
import com.elberio.englishmyanmardictionary.utils.WordUpdateService;
import com.special.ResideMenu.ResideMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host side of the tests: starts the app as its launcher does, waits for its background work,
 * and clears the app's process-wide singletons between tests, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void givePlayerMedia() {
        // Every data source reports 100 ms of media and no preparation delay, so the app's players
        // can prepare on the host.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void endProcess() throws Exception {
        // the app's own threads and its HTTP client's finish first, so none of them reopens a singleton after the reset
        long end = System.currentTimeMillis() + 10000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        field(DictionaryDatabaseHelper.class, "instance").set(null, null);
        field(AppPreferences.class, "instance").set(null, null);
        field(SoundPlayer.class, "instance").set(null, null);
        WordUpdateService.isUpdating = false;
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // The test thread is skipped because its own frames are in com.elberio test
                // classes and would always match.
                if (thread.getKey() != Thread.currentThread() && (frame.getClassName().startsWith("com.elberio.") || frame.getClassName().startsWith("com.loopj."))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs what is due on the main looper. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, running what falls due. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Keeps the main looper running until background work makes the condition true. */
    protected static void waitFor(BooleanSupplier condition) {
        // Sleeps between passes so background threads can post their results; it fails after 10 s
        // of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Starts the launcher activity, picks English on a first start and follows it into MainActivity. */
    protected static MainActivity startMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        RadioGroup languages = splash.get().findViewById(R.id.rgLanguage);
        if (languages != null) {
            languages.check(R.id.rbEnglish);
        }
        idleFor(300);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Opens the side menu on the item's side with its button and taps the item with that title. */
    protected static void tapMenu(MainActivity main, int titleRes) {
        String title = main.getString(titleRes);
        // Searches the left list, then the right, and opens that side's button first, so the item
        // is tapped with its menu open.
        for (int direction = ResideMenu.DIRECTION_LEFT; direction <= ResideMenu.DIRECTION_RIGHT; direction++) {
            ViewGroup items = main.findViewById(direction == ResideMenu.DIRECTION_LEFT ? R.id.layout_left_menu : R.id.layout_right_menu);
            for (int i = 0; i < items.getChildCount(); i++) {
                View item = items.getChildAt(i);
                if (title.contentEquals(((TextView) item.findViewById(R.id.tv_title)).getText())) {
                    main.findViewById(direction == ResideMenu.DIRECTION_LEFT ? R.id.left_menu_layout : R.id.right_menu_layout).performClick();
                    item.performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached only when no list has an item with that title.
        fail("no menu item " + title);
    }
}
