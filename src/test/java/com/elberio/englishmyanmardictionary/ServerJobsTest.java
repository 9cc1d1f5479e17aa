/*
 * Runs the jobs that call the server, namely adding a word, checking for and applying updates, and
 * requesting a missing word. Each request fails under test, and the tests check input validation,
 * the error toast and that the screens are put back afterwards. The services are built by hand
 * from the intents the app recorded, with startCommand called directly. Update progress is driven
 * by sending the same local broadcasts the update service uses, and one static flag on
 * WordUpdateService is read and set directly.
 */
package com.elberio.englishmyanmardictionary;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elberio.englishmyanmardictionary.utils.AppPreferences;
import com.elberio.englishmyanmardictionary.utils.CheckUpdateService;
import com.elberio.englishmyanmardictionary.utils.WordUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServerJobsTest extends AppTestBase {

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown, so waitForToast can poll before any toast
        // exists.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.txtToastMsg)).getText().toString();
    }

    /** The server's failure reaches the handler after it parses the body on its own thread. */
    private static void waitForToast(Context context, int message) {
        waitFor(() -> context.getString(message).equals(toast()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String error(View root, int id) {
        CharSequence error = ((EditText) root.findViewById(id)).getError();
        // Null when the field has no error, which lets assertEquals compare against null.
        return error == null ? null : error.toString();
    }

    @Test
    public void addWordValidatesFieldsThenReportsServerFailure() {
        MainActivity main = startMain();
        tapMenu(main, R.string.menu_add_new);
        View form = main.findViewById(R.id.scrollView);
        assertEquals("Add new word", text(main.getWindow().getDecorView(), R.id.txtTitle));
        EditText word = main.findViewById(R.id.editWord), state = main.findViewById(R.id.editState), definition = main.findViewById(R.id.editDefinition);
        View add = main.findViewById(R.id.btnAdd);
        String required = main.getString(R.string.error_edit_field), invalid = main.getString(R.string.error_invalid_word);

        // The fields are checked in order (word, state, definition), and each click reports only
        // the first one that fails.
        add.performClick();
        assertEquals(required, error(form, R.id.editWord));
        // Five words is too many, and the underscore or "!" below is not allowed, while spaces
        // around a hyphenated word pass.
        word.setText("a b c d e");
        add.performClick();
        assertEquals(invalid, error(form, R.id.editWord));
        word.setText("book_keeping!");
        add.performClick();
        assertEquals(invalid, error(form, R.id.editWord));
        word.setText(" book-keeping ");
        add.performClick();
        assertEquals(required, error(form, R.id.editState));
        state.setText("noun");
        add.performClick();
        assertEquals(required, error(form, R.id.editDefinition));

        definition.setText("စာရင်းကိုင်ခြင်း");
        add.performClick();
        // The failure toast comes after the request returns, so the test waits for it.
        waitForToast(main, R.string.error_server_connect);
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingLayout).getVisibility());
        // The form keeps the word exactly as typed, untrimmed, so the user can retry.
        assertEquals(" book-keeping ", word.getText().toString());

        main.findViewById(R.id.btnCancelAdd).performClick();
        idle();
        // Cancel puts SearchFragment back as the main fragment and sets the title to "Dictionary".
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchFragment);
        assertEquals("Dictionary", text(main.getWindow().getDecorView(), R.id.txtTitle));
    }

    @Test
    public void updateChecksFailStartAndCancelTheServiceAndShowItsProgress() {
        MainActivity main = startMain();
        Application app = RuntimeEnvironment.getApplication();

        // MainActivity starts one check for updates; it runs its request to failure and stops
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), check.getComponent().getClassName());
        // Flags 0 and start id 1 stand in for the system's first start of the service.
        ServiceController<CheckUpdateService> checker = Robolectric.buildService(CheckUpdateService.class, check).create().startCommand(0, 1);
        waitFor(() -> shadowOf(checker.get()).isStoppedBySelf());
        // The last-check time is stored even though the request failed.
        assertTrue(AppPreferences.getInstance(app).getPreferences().getLong("LastCheck", 0) > 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // a reply that counts changes posts its notice on a channel the system has
        ReflectionHelpers.callInstanceMethod(checker.get(), "showUpdateNotification",
                ReflectionHelpers.ClassParameter.from(int.class, 3), ReflectionHelpers.ClassParameter.from(int.class, 1));
        assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(1000).getChannelId()));

        tapMenu(main, R.string.menu_update);
        waitForToast(main, R.string.error_server_connect);
        assertEquals(View.VISIBLE, main.findViewById(R.id.updateLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingLayout).getVisibility());
        View updateNow = main.findViewById(R.id.btnUpdateNow);
        // The count request failed, so Update Now stays disabled, and the click below bypasses
        // that state.
        assertFalse(updateNow.isEnabled());

        // the failed count check leaves the button disabled; its handler is what a good reply enables
        updateNow.performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.elberio.engmmdictionary.ACTION_START_UPDATE", start.getAction());
        // The default of -1 shows that the extra is present and set to 0.
        assertEquals(0L, start.getLongExtra("com.elberio.engmmdictionary.EXTRA_LAST_UPDATED_DATE", -1));
        ServiceController<WordUpdateService> updater = Robolectric.buildService(WordUpdateService.class, start).create().startCommand(0, 1);
        // The static flag is set while the service's update runs.
        assertTrue(WordUpdateService.isUpdating);
        waitForToast(main, R.string.error_update_local_db);
        assertTrue(shadowOf(updater.get()).isStoppedBySelf());
        // The service's error notice uses id 1020, and its text is read from the standard
        // android.text extra.
        assertEquals(app.getString(R.string.notify_error_update), shadowOf(notifications).getNotification(1020).extras.getString("android.text"));
        // Destroys the finished service before the next instance is built for the cancel intent.
        updater.destroy();

        // the broadcasts the service sends while it downloads and imports
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The screen reacts to the start broadcast by showing the loading layout with the
        // collecting-words message.
        broadcasts.sendBroadcast(new Intent("com.elberio.engmmdictionary.ACTION_START_UPDATE"));
        idle();
        View loading = main.findViewById(R.id.loadingLayout);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(main.getString(R.string.msg_collecting_words), text(loading, R.id.txtLoadingMsg));
        broadcasts.sendBroadcast(new Intent("com.elberio.engmmdictionary.ACTION_UPDATE_PROGRESS")
                .putExtra("com.elberio.engmmdictionary.EXTRA_CURRENT_PROGRESS", 3)
                .putExtra("com.elberio.engmmdictionary.EXTRA_MAX_PROGRESS", 10));
        idle();
        // Current 3 and max 10 give "3/10" on the first line and the updating message on the
        // second.
        assertEquals("3/10\nUpdating words…", text(loading, R.id.txtLoadingMsg));

        WordUpdateService.isUpdating = true; // as while an update runs
        main.findViewById(R.id.btnCancelUpdating).performClick();
        idle();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.elberio.engmmdictionary.ACTION_CANCEL_UPDATE", cancel.getAction());
        // A second instance with start id 2 takes the cancel intent, which clears the static flag
        // and stops the service.
        ServiceController<WordUpdateService> canceller = Robolectric.buildService(WordUpdateService.class, cancel).create().startCommand(0, 2);
        assertFalse(WordUpdateService.isUpdating);
        assertTrue(shadowOf(canceller.get()).isStoppedBySelf());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SearchFragment);
    }

    @Test
    public void requestWordFromEmptySearchAndPopupReportsServerFailure() {
        MainActivity main = startMain();
        EditText query = main.findViewById(R.id.editQuery);
        query.setText("xyzzy");
        // Advances 500 ms so the typed query's search runs before the empty layout is awaited.
        idleFor(500);
        View empty = main.findViewById(R.id.emptyLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.btnRequestWord).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.editRequestWord);
        // The request dialog opens pre-filled with the query that found nothing.
        assertEquals("xyzzy", input.getText().toString());
        View request = dialog.findViewById(R.id.btnRequest);
        // The dialog's root view is passed to error so the field lookup searches the dialog's
        // window.
        View form = dialog.findViewById(R.id.requestLayout).getRootView();
        // Blank input gives the required-field error and also a toast.
        input.setText("   ");
        request.performClick();
        assertEquals(main.getString(R.string.error_edit_field), error(form, R.id.editRequestWord));
        assertEquals(main.getString(R.string.msg_empty_request_word), toast());
        // Too many words and a "?" both fail the same word check used by the add form.
        for (String bad : new String[]{"one two three four five", "xyzzy?"}) {
            input.setText(bad);
            request.performClick();
            assertEquals(main.getString(R.string.error_invalid_word), error(form, R.id.editRequestWord));
        }
        input.setText("xyzzy");
        request.performClick();
        waitForToast(main, R.string.error_server_connect);
        // A failed request closes the dialog after the error toast.
        assertFalse(dialog.isShowing());

        WordPopupActivity popup = Robolectric.buildActivity(WordPopupActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "xyzzy")).setup().get();
        waitFor(() -> popup.findViewById(R.id.emptyLayout).getVisibility() == View.VISIBLE);
        // Clears the earlier toast so the wait below cannot be met by it.
        ShadowToast.reset();
        popup.findViewById(R.id.btnRequestWord).performClick();
        // The main activity's context gives the same string as the popup's would.
        waitForToast(main, R.string.error_server_connect);
        assertEquals(View.VISIBLE, popup.findViewById(R.id.requestLayout).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.loadingLayout).getVisibility());
        // After the failure the popup stays open with its request form showing again.
        assertFalse(popup.isFinishing());
    }
}
