/*
 * Covers the main screen after the launcher. The tests check the first start's language prompt and
 * stored choice, and the side menu's two sides with the screens they open. They also check the
 * help sample word, the store links and the hidden banner. shown gives the fragment in the main
 * container and text reads a TextView, while startMain and tapMenu come from the base class.
 */
package com.elberio.englishmyanmardictionary;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.special.ResideMenu.ResideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    /**
     * This returns the fragment currently in the main_fragment container, or null if there is
     * none.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartAsksLanguageThenOpensSearch() {
        // These expectations describe the state before any screen opens: the stored keyboard type
        // matches MainApp.isUnicodeFont ("U" or "Z") and English is not yet chosen.
        SharedPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        assertEquals(MainApp.isUnicodeFont ? "U" : "Z", prefs.getString("KeyboardType1", ""));
        assertFalse(MainApp.isEnglish);

        MainActivity main = startMain();
        assertEquals("Dictionary", text(main, R.id.txtTitle));
        assertTrue(shown(main) instanceof SearchFragment);
        // The English choice made by startMain is stored as "E" under AppLanguage and also sets
        // the static flag.
        assertEquals("E", prefs.getString("AppLanguage", ""));
        assertTrue(MainApp.isEnglish);

        // a new process reads the flag back
        MainApp.isEnglish = false;
        // The flag was cleared just above, so only this onCreate's reading of the stored "E" can
        // set it back to true.
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(MainApp.isEnglish);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once a language is stored, the splash layout has no language group, so the lookup
        // returns null.
        assertNull(splash.findViewById(R.id.rgLanguage));
        idleFor(300);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // After its delay the splash has started MainActivity and finished itself, so it won't
        // stay on the back stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sideMenuOpensEachSideAndItsScreens() {
        MainActivity main = startMain();
        // attachToActivity puts the menu at index 0 of the decor view, so child 0 is the
        // ResideMenu.
        ResideMenu menu = (ResideMenu) ((ViewGroup) main.getWindow().getDecorView()).getChildAt(0);
        View left = menu.findViewById(R.id.sv_left_menu), right = menu.findViewById(R.id.sv_right_menu);

        // The right-hand button opens the right list and hides the left one.
        main.findViewById(R.id.right_menu_layout).performClick();
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, left.getVisibility());

        // tapMenu clicks the item's side button and then the item. The item's click closes the
        // menu, which hides both lists.
        tapMenu(main, R.string.menu_history);
        assertFalse(menu.isOpened());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(main.getString(R.string.title_history_words), text(main, R.id.txtTitle));
        // The history screen shows the delete button in place of the right-menu button.
        assertEquals(View.VISIBLE, main.deleteBtnLayout.getVisibility());
        assertEquals(View.GONE, main.rightMenuLayout.getVisibility());

        tapMenu(main, R.string.menu_learn_eng);
        assertTrue(shown(main) instanceof CategoryFragment);
        assertEquals(View.GONE, main.deleteBtnLayout.getVisibility());
        assertEquals(View.VISIBLE, main.rightMenuLayout.getVisibility());

        // The MENU key toggles the menu. It opens the left side while the menu is closed and
        // closes it when the key comes again.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(menu.isOpened());
        assertEquals(View.VISIBLE, left.getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(menu.isOpened());
    }

    @Test
    public void helpShowsASampleWord() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_help);
        String word = text(main, R.id.txtSampleText);
        // Any entry of sample_word_list is accepted, so the check doesn't depend on which word is
        // picked.
        assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.sample_word_list)).contains(word));
        assertTrue(text(main, R.id.txtTestSample).contains(word));
    }

    @Test
    public void rateAndMoreAppsOpenTheStore() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_rate_apps);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate item opens the store page for this package. More-apps opens a store search for
        // the publisher name.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());
        tapMenu(main, R.string.menu_more_apps);
        assertEquals("market://search?q=pub:" + main.getString(R.string.publisher_name), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerIsAddedButStaysHidden() {
        MainActivity main = startMain();
        View container = main.findViewById(R.id.adViewContainer);
        // The banner view is placed in its container even though the container stays GONE.
        assertSame(container, main.adView.getParent());
        assertEquals(View.GONE, container.getVisibility());
    }
}
