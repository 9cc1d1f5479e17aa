package com.elberio.englishmyanmardictionary;

import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksLanguageThenOpensSearch() {
        MainActivity main = startMain();
        assertEquals("Dictionary", ((TextView) main.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchFragment);
    }

    @Test
    public void menuOpensHistory() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_history);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof WordListFragment);
    }
}
