/*
 * Drives the main screen's chat end to end against the in-process LocalChatService and the test
 * server. Each test seeds chat users and messages, writes login state into shared preferences and
 * opens the chat through the left menu. It then checks the chat list rows, the dialogs shown, the
 * messages posted and the preferences written back. The @Before method always resets the chat
 * service and marks the app user as logged in. chatUser also marks the chat sign-in as done, so no
 * nickname dialog appears. openChat (or a test's own launch) must run before send or reopenChat,
 * since only these assign main.
 */
package com.dradalio.cookery;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradalio.cookery.activity.ChatSettingActivity;
import com.dradalio.cookery.activity.LoginActivity;
import com.dradalio.cookery.activity.MainCategoryActivity;
import com.dradalio.cookery.utils.Constant;
import com.quickblox.chat.LocalChatService;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.users.model.QBUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Food 'N' Chat: joining, history pages, sending, nicknames and the chat settings. */
public class FoodChatTest extends AppTestCase {
    /**
     * chatUser registers the chat account with this email and password, so the app's sign-in with
     * them succeeds. The login test registers the same email with another password so that the
     * sign-in is refused.
     */
    private static final String EMAIL = "anna@example.com", PASSWORD = "YOUR_QB_PASSWORD";
    /**
     * Read by send and reopenChat, so one of openChat or a test's own launch must set it first.
     */
    private MainCategoryActivity main;

    @Before
    public void loggedIn() {
        // Clears users and messages from earlier tests, so counts such as two messages after the
        // first send include only this test's seeds.
        LocalChatService.reset();
        // A static field keeps its value between tests in one JVM, so it is set again before each
        // one.
        Constant.SHOW_NOTIFICATION = true;
        // A logged-in app user with no chat sign-in stored; with isQBLogin unset the chat asks for
        // a nickname, as the first test shows.
        prefs().edit().putBoolean("isLogin", true).putString("userId", "1").putString("email", EMAIL)
                .putString("name", "Chef Anna").putString("profile", "http://127.0.0.1/images/anna.png").commit();
    }

    /** Signed up to the chat service earlier with the nickname given. */
    private QBUser chatUser(String nick) {
        // The account must exist in the chat service first so that its id can be stored as
        // qbUserId. The flags then make the app treat the chat sign-in and nickname as already
        // done, so openChat shows no nickname dialog.
        QBUser me = LocalChatService.addUser(EMAIL, PASSWORD, nick);
        prefs().edit().putBoolean("isQBLogin", true).putBoolean("isPassQBSignIn", true).putString("qbUserId", "" + me.getId())
                .putString("qbNickName", nick).putString("savedQbPassword", PASSWORD).putBoolean("isShowChatAlarm", true).commit();
        return me;
    }

    private ListView openChat() {
        // Launched without an intent; the menu click below swaps the content to the chat.
        main = launch(MainCategoryActivity.class, null);
        ListView menu = main.findViewById(R.id.list_menu);
        // Position 12 of the left menu is Food 'N' Chat, matching index 12 of the title list in
        // the menu test.
        menu.performItemClick(null, 12, 0);
        // Runs the posted fragment change so that R.id.listView exists; looking it up before this
        // would return null.
        ShadowLooper.idleMainLooper();
        final ListView list = main.findViewById(R.id.listView);
        // The adapter is set only once the history has loaded, so waiting on it means the rows are
        // in place.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Switching to Home (position 0) and back creates the chat screen anew, so its start-up steps
     * run again, for example the sign-in after isQBLogin is cleared.
     */
    private void reopenChat() {
        ListView menu = main.findViewById(R.id.list_menu);
        menu.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        menu.performItemClick(null, 12, 0);
        // The list view is looked up on each check because reopening replaces it; the one from
        // openChat would stay without an adapter.
        waitFor(() -> ((ListView) main.findViewById(R.id.listView)).getAdapter() != null);
    }

    /** Texts of a row of the chat list. */
    private static String row(ListView list, int i) {
        // Builds a fresh view for row i and joins its texts with "|". A row starting a run of
        // another member's messages gives "name|body", while the user's own rows and follow-up
        // rows give the body alone.
        return String.join("|", texts(list.getAdapter().getView(i, null, list)));
    }

    private static String lastRow(ListView list) {
        // Asks for row count - 1, so on an empty adapter it asks for row -1; callers check the
        // count first.
        return row(list, list.getAdapter().getCount() - 1);
    }

    /**
     * The send button reads the field when clicked, so the text is set before the click.
     */
    private void send(String text) {
        ((EditText) main.findViewById(R.id.edit_chat_message)).setText(text);
        main.findViewById(R.id.lay_text_send).performClick();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list; callers use it only after a message has been posted.
        return list.get(list.size() - 1);
    }

    @Test
    public void chatAsksANicknameOnceJoinsShowsHistorySendsAndReceives() {
        // A message from another member exists before the chat opens, so the first page of history
        // holds exactly one row.
        QBUser ben = LocalChatService.addUser("ben@example.com", "x", "Ben");
        LocalChatService.postAs(ben.getId(), "Ben", "", "Anyone baking today?");

        ListView list = openChat();
        // The title and the right-hand settings button belong to the chat screen, which tells that
        // the menu click reached it.
        assertEquals("Food \u2019N\u2019 Chat", main.text_top_bar.getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_top_right).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ben|Anyone baking today?", row(list, 0));

        // The nickname dialog, then the note on chat notifications.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The notification note is shown after the nickname dialog, so it is the latest one and is
        // answered first.
        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(alarm.getWindow().getDecorView()).contains("Chat Notifications"));
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Two from the end of the list taken before the click, that is, the dialog shown just
        // before the note.
        AlertDialog nick = (AlertDialog) shown.get(shown.size() - 2);
        assertTrue(texts(nick.getWindow().getDecorView()).contains("Choose A Nickname"));
        findEdit(nick.getWindow().getDecorView()).setText("Annie");
        nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The nickname reaches preferences only after the chat service accepts it; sending earlier
        // would use no nickname.
        waitFor(() -> "Annie".equals(prefs().getString("qbNickName", "")));

        // An empty send adds nothing: the count rises from 1 to 2 only for the next message, and
        // the service holds 2 messages below, not 3.
        send("");
        send("Pancakes!");
        // The sent message is added to the list without a name, as the user's own row.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Pancakes!", lastRow(list));
        // The message carries the chosen nickname, not the app user's name, and the stored profile
        // image as properties.
        QBChatMessage mine = last(LocalChatService.getMessages());
        assertEquals("Annie", mine.getProperty("user"));
        assertEquals("http://127.0.0.1/images/anna.png", mine.getProperty("profile_image"));
        // The test server also receives a copy whose text is "nickname: body".
        waitFor(() -> server.chatMessages().size() == 1);
        assertEquals("Annie: Pancakes!", server.chatMessages().get(0).optString("message"));
        // The input field is emptied after a send so the next message starts blank.
        assertEquals("", ((EditText) main.findViewById(R.id.edit_chat_message)).getText().toString());
        assertEquals(2, LocalChatService.getMessages().size());

        // Another member's message arrives while the chat is shown and is marked read.
        QBChatMessage incoming = LocalChatService.postAs(ben.getId(), "Ben", "", "Yum");
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("Ben|Yum", lastRow(list));
        // The incoming message is marked read with the chat id stored at sign-in, here while the
        // chat is on screen.
        waitFor(() -> incoming.getReadIds().contains(Integer.valueOf(prefs().getString("qbUserId", ""))));

        // Coming back asks nothing more.
        ShadowDialog.reset();
        reopenChat();
        // An open AlertDialog here would be a repeated nickname or notification prompt; other
        // dialog types, such as progress dialogs, pass.
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof AlertDialog && d.isShowing());
    }

    /**
     * Searches depth first in child order and returns the first EditText under view, or null when
     * there is none. It finds the nickname field inside the dialog's window.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    @Test
    public void aMessageBelowOneWithNoSenderShowsItsSendersName() {
        QBUser ben = LocalChatService.addUser("ben@example.com", "x", "Ben");
        // A message with a null sender and an empty name shows only its body.
        LocalChatService.postAs(null, "", "", "Welcome to the chat");
        LocalChatService.postAs(ben.getId(), "Ben", "", "Hi all");
        chatUser("Anna");
        ListView list = openChat();
        assertEquals("Welcome to the chat", row(list, 0));
        // The next member's name still shows, so a row after a sender-less one is treated as a
        // change of sender.
        assertEquals("Ben|Hi all", row(list, 1));
    }

    @Test
    public void historyShowsTheNewestHundredAndLoadsOlderAtTheTop() {
        QBUser ben = LocalChatService.addUser("ben@example.com", "x", "Ben");
        // Messages m1 to m150, all from one member, oldest first.
        for (int i = 1; i <= 150; i++)
            LocalChatService.postAs(ben.getId(), "Ben", "", "m" + i);
        chatUser("Anna");

        ListView list = openChat();
        // The first page holds the newest 100, m51 to m150, and the list is scrolled to its end:
        // last visible position 99 = count - 1.
        assertEquals(100, list.getAdapter().getCount());
        assertEquals("m51", ((QBChatMessage) list.getAdapter().getItem(0)).getBody());
        assertEquals("m150", lastRow(list));
        assertEquals(99, list.getLastVisiblePosition());

        // Showing the top row loads the 50 older messages in front: m1 moves to row 0, with the
        // name as the first of the run. m51 moves to row 50 and now shows its body alone, because
        // m50 above it has the same sender.
        list.setSelection(0);
        waitFor(() -> list.getAdapter().getCount() == 150);
        assertEquals("Ben|m1", row(list, 0));
        assertEquals("m51", row(list, 50));
    }

    @Test
    public void settingsKeepTheNicknameAndTheNotificationSwitch() {
        chatUser("Anna");
        openChat();
        // The right-hand top button opens the chat settings screen.
        main.findViewById(R.id.lay_top_right).performClick();
        Activity settings = follow(main);
        assertTrue(settings instanceof ChatSettingActivity);
        SwitchCompat notify = settings.findViewById(R.id.switchCompat);
        // The switch is set only after the settings load, so the test waits rather than asserting
        // at once.
        waitFor(notify::isChecked);
        EditText nick = settings.findViewById(R.id.edit_nick_name);
        assertEquals("Anna", nick.getText().toString());

        nick.setText("Chef A");
        // Saving stores the nickname in preferences once the chat service has taken it.
        settings.findViewById(R.id.lay_save).performClick();
        waitFor(() -> "Chef A".equals(prefs().getString("qbNickName", "")));
        // Turning the switch off shows a progress dialog while the change is made; leaving before
        // it closes could lose the change.
        notify.setChecked(false);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());

        settings.findViewById(R.id.layBack).performClick();
        assertTrue(settings.isFinishing());
        // Back in the chat, both the server copy and the chat message carry the new nickname.
        send("Hi");
        waitFor(() -> server.chatMessages().size() == 1);
        assertEquals("Chef A: Hi", server.chatMessages().get(0).optString("message"));
        assertEquals("Chef A", last(LocalChatService.getMessages()).getProperty("user"));

        // The chat service keeps the name: a fresh sign-in reads it back.
        prefs().edit().putBoolean("isQBLogin", false).putString("qbNickName", "").commit();
        reopenChat();
        waitFor(() -> "Chef A".equals(prefs().getString("qbNickName", "")));

        // A new settings screen reads the switch state after its loading dialog closes; off here
        // shows the change outlived the earlier screen.
        Activity again = launch(ChatSettingActivity.class, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(((SwitchCompat) again.findViewById(R.id.switchCompat)).isChecked());
    }

    @Test
    public void chatWaitsForLoginAndTellsOfARefusedSignIn() {
        // Logged out of the app, so the chat entry asks for a login first.
        prefs().edit().putBoolean("isLogin", false).commit();
        main = launch(MainCategoryActivity.class, null);
        ((ListView) main.findViewById(R.id.list_menu)).performItemClick(null, 12, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(login.getWindow().getDecorView()).contains("Please log in to continue."));
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button starts LoginActivity for a result.
        Intent toLogin = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // The login is kept by another chat account's password: both sign-ins are refused.
        LocalChatService.addUser(EMAIL, "other", "Someone");
        prefs().edit().putBoolean("isLogin", true).commit();
        // Hands back the request's own "from" extra with RESULT_OK, so the main screen goes on to
        // the chat sign-in it was waiting to do.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, new Intent().putExtra("from", toLogin.getStringExtra("from")));
        waitFor(() -> "Failed your request! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused sign-in nothing is marked signed in and the chat list never gets an
        // adapter.
        assertFalse(prefs().getBoolean("isQBLogin", false));
        assertEquals(null, ((ListView) main.findViewById(R.id.listView)).getAdapter());
    }
}
