/*
 * Framework preferences are hosted in an androidx fragment by reaching non-public
 * PreferenceManager members through reflection. onCreate builds the manager,
 * addPreferencesFromResource inflates XML into the shared preferenceScreen field, and onCreateView
 * binds that screen to a new ListView. Calls must come in that order. A screen has to be inflated
 * before onCreateView or findPreference runs, or they operate on a null screen. Any reflection
 * failure is rethrown unchecked.
 */
package com.elberio.englishmyanmardictionary.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Shows framework preferences inside an androidx fragment. The framework inflates preference XML
 * only through PreferenceManager members hidden from apps, so they are reached by reflection.
 */
public class BasePreferenceFragment extends Fragment {

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // getActivity is available here because onCreate runs after the fragment is attached.
            preferenceManager = constructor.newInstance(getActivity(), 100);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // The screen from an earlier call goes back in as the root, so each later resource is
            // inflated against the same screen. The first call passes null.
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(), preferencesResId, preferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        // This searches only the inflated screen, by preference key.
        return preferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // bind attaches the screen's entries to the list, and that list becomes the fragment's
        // whole view.
        preferenceScreen.bind(listView);
        return listView;
    }
}
