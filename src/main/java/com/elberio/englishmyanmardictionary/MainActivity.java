/*
 * Hosts the main dictionary screen: a title bar, a banner ad and a container whose content is
 * swapped between fragments chosen from two sliding side menus. onCreate asks for ad consent, adds
 * the banner, builds the menus and then routes the launching intent through onNewIntent, which
 * opens either the update page or the search page. A menu click either replaces the fragment
 * through showFragment, keyed by a fixed tag for each page, or starts another activity; every
 * click is logged and then closes the menu. Every touch is handed to the menu, and fragments can
 * exempt views from menu gestures through addIgnoredView.
 */
package com.elberio.englishmyanmardictionary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.elberio.englishmyanmardictionary.utils.AppUtils;
import com.elberio.englishmyanmardictionary.view.MMTextView;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ResideMenu.OnMenuListener {
    /**
     * Public field that the lifecycle methods below check for null before each use.
     */
    public AdView adView;
    private ConsentInformation consentInfo;

    /**
     * Page title; showPage and most menu entries set it, but entries that start another activity
     * or open a store page leave it unchanged.
     */
    private MMTextView titleText;

    // ui resources
    private ResideMenu resideMenu;
    private ResideMenuItem searchItem, favItem, historyItem, addNewItem, updateItem, helpItem,
            rateItem, moreAppsItem, settingsItem, quizItem, learnItem, favSentenceItem, converterItem;
    /**
     * Both toolbar views are public. Every menu click resets them to right-menu button shown and
     * delete button hidden, and only the history entry reverses that.
     */
    public View rightMenuLayout;
    public View deleteBtnLayout;

    /**
     * Uses the menu's window token, so resideMenu must already exist; onNewIntent can call this,
     * which is why onCreate builds the menu before routing the intent.
     */
    private void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(resideMenu.getWindowToken(), 0);
    }

    /**
     * Asks the User Messaging Platform for the consent status and, when that succeeds, shows the
     * consent form only if the platform reports that one is required. Failures and form errors are
     * only logged with their code and message, so the app carries on either way. The request is
     * asynchronous, so the canRequestAds log at the end runs right after sending it, before either
     * callback.
     */
    private void requestConsent() {
        // Set tag for underage of consent. false means users are not underage
        final String testDevice = "YOUR_TEST_DEVICE_ID";
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .setDebugGeography(1)
                .addTestDeviceHashedId(testDevice)
                .build();

        ConsentRequestParameters paramsRequest = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(debugSettings).build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);
        consentInfo.requestConsentInfoUpdate(this, paramsRequest,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                MainActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        if (formError != null) {
                                            Log.w("MainActivity", String.format("%s: %s",
                                                    formError.getErrorCode(),
                                                    formError.getMessage()));
                                        }
                                    }
                                }
                        );
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        Log.w("MainActivity", String.format("%s: %s",
                                formError.getErrorCode(),
                                formError.getMessage()));
                    }
                });
        Log.e("MainActivity", "canRequestAds : " + consentInfo.canRequestAds());

    }

    private void setupMenu() {

        // The menu is attached to the activity window and scales the content to half size when
        // open. It must exist before any page is shown, because showFragment clears its ignored
        // views.
        resideMenu = new ResideMenu(this);
        resideMenu.setBackgroundResource(R.drawable.menu_background);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.5f);
        resideMenu.setShadowVisible(false);

        // create menu items;
        searchItem = new ResideMenuItem(this, R.drawable.ic_menu_search, R.string.menu_search);
        favItem = new ResideMenuItem(this, R.drawable.ic_menu_fav, R.string.menu_favourite);
        historyItem = new ResideMenuItem(this, R.drawable.ic_menu_read, R.string.menu_history);
        updateItem = new ResideMenuItem(this, R.drawable.ic_menu_update, R.string.menu_update);
        addNewItem = new ResideMenuItem(this, R.drawable.ic_menu_add_new, R.string.menu_add_new);
        converterItem = new ResideMenuItem(this, R.drawable.ic_menu_converter, R.string.menu_font_converter);
        helpItem = new ResideMenuItem(this, R.drawable.ic_menu_help, R.string.menu_help);

        quizItem = new ResideMenuItem(this, R.drawable.ic_menu_quiz, R.string.menu_quiz);
        learnItem = new ResideMenuItem(this, R.drawable.ic_menu_learn, R.string.menu_learn_eng);
        favSentenceItem = new ResideMenuItem(this, R.drawable.ic_menu_fav, R.string.menu_favourite_sentence);
        rateItem = new ResideMenuItem(this, R.drawable.ic_menu_rate, R.string.menu_rate_apps);
        moreAppsItem = new ResideMenuItem(this, R.drawable.ic_menu_more_apps, R.string.menu_more_apps);
        settingsItem = new ResideMenuItem(this, R.drawable.ic_menu_settings, R.string.menu_settings);

        // All thirteen items share this activity as their click listener, and onClick tells them
        // apart by reference.
        searchItem.setOnClickListener(this);
        favItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        addNewItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        moreAppsItem.setOnClickListener(this);
        settingsItem.setOnClickListener(this);
        quizItem.setOnClickListener(this);
        learnItem.setOnClickListener(this);
        favSentenceItem.setOnClickListener(this);
        converterItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);

        // Seven items go in the left menu and six in the right menu.
        resideMenu.addMenuItem(searchItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(favItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(historyItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(updateItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(addNewItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(helpItem, ResideMenu.DIRECTION_LEFT);
        resideMenu.addMenuItem(converterItem, ResideMenu.DIRECTION_LEFT);

        resideMenu.addMenuItem(quizItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(learnItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(favSentenceItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(settingsItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(rateItem, ResideMenu.DIRECTION_RIGHT);
        resideMenu.addMenuItem(moreAppsItem, ResideMenu.DIRECTION_RIGHT);

        resideMenu.setMenuListener(this);

        // The title-bar areas open the matching side menu with a tap.
        findViewById(R.id.left_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });
        rightMenuLayout = findViewById(R.id.right_menu_layout);
        rightMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.openMenu(ResideMenu.DIRECTION_RIGHT);
            }
        });
        deleteBtnLayout = findViewById(R.id.delete_btn_layout);
    }

    /**
     * Clears the views that the previous page exempted from menu gestures, then replaces the
     * container only when no fragment with this tag is present. Picking the page already on screen
     * therefore keeps the existing instance and its state, even though callers still set the
     * title. The transaction is committed with a fade and runs asynchronously.
     */
    public void showFragment(Fragment fragment, String fragmentTag) {
        resideMenu.clearIgnoredViewList();

        if (getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            // put the new fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment, fragment, fragmentTag);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    /**
     * Entry used when routing an intent: hides the delete button and sets the title before showing
     * the page; rightMenuLayout is left as it is.
     */
    public void showPage(Fragment fragment, String title, String fragTag) {
        deleteBtnLayout.setVisibility(View.GONE);
        titleText.setText(title);
        showFragment(fragment, fragTag);
    }

    /**
     * Views added here are exempt from menu gestures until the next showFragment call clears the
     * list.
     */
    public void addIgnoredView(View view) {
        resideMenu.addIgnoredView(view);
    }

    public void removeIgnoredView(View view) {
        resideMenu.removeIgnoredView(view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the menu instead of the default dispatch, and the menu's result is
        // returned unchanged.
        return resideMenu.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        // Screen label for the event log at the end; it stays empty when the view matches no item,
        // and an empty event is still logged.
        String screen = "";
        // Toolbar default for every item; the history branch overrides it after showing its page.
        deleteBtnLayout.setVisibility(View.GONE);
        rightMenuLayout.setVisibility(View.VISIBLE);
        if (view == searchItem) {
            screen = getString(R.string.menu_search);
            titleText.setText(getString(R.string.title_main));
            Fragment fragment = SearchFragment.newInstance();
            String fragTag = "SearchFragment";
            showFragment(fragment, fragTag);
        } else if (view == favItem) {
            screen = getString(R.string.menu_favourite);
            titleText.setText(getString(R.string.title_favourtie_words));
            // The boolean chooses the list variant: false here for favourites, true in the history
            // branch below.
            Fragment fragment = WordListFragment.newInstance(false);
            String fragTag = "FavFragment";
            showFragment(fragment, fragTag);
        } else if (view == historyItem) {
            screen = getString(R.string.menu_history);
            titleText.setText(getString(R.string.title_history_words));
            Fragment fragment = WordListFragment.newInstance(true);
            String fragTag = "HistoryFragment";
            showFragment(fragment, fragTag);
            deleteBtnLayout.setVisibility(View.VISIBLE);
            rightMenuLayout.setVisibility(View.GONE);
        } else if (view == addNewItem) {
            screen = getString(R.string.menu_add_new);
            titleText.setText(getString(R.string.title_add_word));
            Fragment fragment = AddWordFragment.newInstance();
            String fragTag = "AddNewFragment";
            showFragment(fragment, fragTag);
        } else if (view == updateItem) {
            screen = getString(R.string.menu_update);
            titleText.setText(getString(R.string.title_check_update));
            Fragment fragment = UpdateFragment.newInstance();
            String fragTag = "UpdateFragment";
            showFragment(fragment, fragTag);
        } else if (view == rateItem) {
            screen = getString(R.string.menu_rate_apps);
            AppUtils.openAppStorePage(this, this.getPackageName());
        } else if (view == moreAppsItem) {
            screen = getString(R.string.menu_more_apps);
            AppUtils.openPublisherPage(this);
        } else if (view == quizItem) {
            screen = getString(R.string.menu_quiz);
            titleText.setText(screen);
            Fragment fragment = QuizFragment.newInstance();
            String fragTag = "QuizFragment";
            showFragment(fragment, fragTag);
        } else if (view == learnItem) {
            screen = getString(R.string.menu_learn_eng);
            titleText.setText(getString(R.string.menu_learn_eng));
            Fragment fragment = CategoryFragment.newInstance();
            String fragTag = "LearnFragment";
            showFragment(fragment, fragTag);
        } else if (view == favSentenceItem) {
            screen = getString(R.string.menu_favourite_sentence);
            // Favourite sentences open in a separate activity with the isfav extra set to true,
            // not as a fragment.
            Intent newIntent = new Intent(this, SentenceActivity.class);
            newIntent.putExtra("isfav", true);
            startActivity(newIntent);
        } else if (view == helpItem) {
            screen = getString(R.string.menu_help);
            titleText.setText(getString(R.string.menu_help));
            Fragment fragment = HelpFragment.newInstance();
            String fragTag = "HelpFragment";
            showFragment(fragment, fragTag);
        } else if (view == settingsItem) {
            screen = getString(R.string.menu_settings);
            titleText.setText(getString(R.string.menu_settings));
            Fragment fragment = SettingsFragment.newInstance();
            String fragTag = "SettingFragment";
            showFragment(fragment, fragTag);
        } else if (view == converterItem) {
            screen = getString(R.string.title_font_converter_shortcut);
            // Starts the font converter with no text extra, so it opens with an empty box in
            // editable mode.
            Intent newIntent = new Intent(this, FontPopupActivity.class);
            startActivity(newIntent);
        }
        onEventLogged("Menu", screen);
        // The menu closes after every click, including clicks that start another activity.
        resideMenu.closeMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        onScreenName(MainActivity.class.getSimpleName());

        // Consent is requested before the banner is added, but the request completes
        // asynchronously, so the banner is created without waiting for its result.
        requestConsent();

        // Init ads
        adView = AppUtils.addAdaptiveBanner(this, findViewById(R.id.adViewContainer));

        AppUtils.prepareMainActivity(this);

        titleText = findViewById(R.id.txtTitle);
        // Must run before onNewIntent below, because showPage and hideKeyboard rely on resideMenu,
        // deleteBtnLayout and titleText set here and just above.
        setupMenu();

        // Only on a fresh start; after recreation the fragment manager restores the previous page,
        // so the launching intent is not replayed over it.
        if (savedInstanceState == null) {
            onNewIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String fragTag = "";
        String screen = "";
        Fragment fragment;
        // Either of the two update actions opens the update page with the keyboard hidden; a null
        // action or any other action opens search. onCreate calls this for the launch intent, and
        // the system calls it for later intents.
        String action = intent.getAction();
        if (action != null && (action.equals("ACTION_CHECK_UPDATE_WORD")
                || action.equals("com.elberio.engmmdictionary.ACTION_START_UPDATE"))) {
            hideKeyboard();
            fragment = UpdateFragment.newInstance();
            screen = getString(R.string.title_check_update);
            fragTag = "UpdateFragment";
        } else {
            fragment = SearchFragment.newInstance();
            screen = getString(R.string.title_main);
            fragTag = "SearchFragment";
        }

        showPage(fragment, screen, fragTag);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // The hardware menu key toggles the menus, opening the left one when they are closed, and
        // is consumed; all other keys get default handling.
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (resideMenu.isOpened()) {
                    resideMenu.closeMenu();
                } else {
                    resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
                }
                return true;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onResume() {
        // The banner resumes after the activity does; pause and destroy below run before super.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    // ResideMenu.OnMenuListener implement methods

    @Override
    public void onMenuOpened() {
        // Hides the soft keyboard each time a menu slides open.
        hideKeyboard();
    }

    @Override
    public void onMenuClosed() {
    }
}
