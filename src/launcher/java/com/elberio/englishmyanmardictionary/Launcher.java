/*
 * A single Robolectric test starts the app, and main runs it from the command line. main hands the
 * class to JUnitCore, prints each failure's trace and turns the result into an exit status. start
 * builds the splash screen and picks English if the language choice is shown. It then advances the
 * main looper so the splash's delayed start happens, builds MainActivity from the intent it sent,
 * and prints the title, the shown fragment and both side-menu item lists.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.special.ResideMenu.ResideMenuItem;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric: creates the launcher activity as Android would, lets
 * its delayed start run, follows it into MainActivity and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // Because of @RunWith, JUnitCore runs this class under the Robolectric runner, so a plain
        // main gets the Android host and the app's resources.
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The status is 0 only when every test passed and 1 otherwise, so a calling script can
        // tell a failed start from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A first start asks for the app language before going on.
        RadioGroup languages = splash.get().findViewById(R.id.rgLanguage);
        if (languages != null) {
            languages.check(R.id.rbEnglish);
        }
        // This is 300 ms of simulated time on the main looper, not real waiting. The splash must
        // start the next screen within that window, or the next line finds no intent.
        shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(300));
        // The shadow records the intent the splash passed to startActivity. Building MainActivity
        // from that intent gives it the same extras and data the splash sent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        System.out.println("Title: " + ((TextView) main.findViewById(R.id.txtTitle)).getText());
        System.out.println("Fragment: " + main.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment).getClass().getSimpleName());
        System.out.println("Left menu: " + titles(main.findViewById(R.id.layout_left_menu)));
        System.out.println("Right menu: " + titles(main.findViewById(R.id.layout_right_menu)));
    }

    /**
     * Joins the tv_title text of each ResideMenuItem child in child order and skips children of
     * any other type. A menu with no items gives an empty string.
     */
    private static String titles(ViewGroup menu) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof ResideMenuItem) {
                // The separator goes in only once something has been appended, so items "A" and
                // "B" give "A, B" with no leading comma.
                builder.append(builder.length() > 0 ? ", " : "")
                        .append(((TextView) menu.getChildAt(i).findViewById(R.id.tv_title)).getText());
            }
        }
        return builder.toString();
    }
}
