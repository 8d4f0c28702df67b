// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.Performer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;

/**
 * In-memory chat service: users, one public group dialog and its history. Requests run at once
 * when performed; callbacks and message deliveries are posted to the main thread.
 */
public final class LocalChatService {
    public static final String PUBLIC_DIALOG_ID = "public-food-chat";

    private static final List<QBUser> users = new ArrayList<>();
    private static final List<QBChatMessage> history = new ArrayList<>(); // oldest first
    private static final List<QBChatDialog> joined = new ArrayList<>();
    private static QBUser current;
    private static boolean connected;
    private static int nextUserId = 1, nextMessageId = 1;

    private LocalChatService() {
    }

    // ---- for tests ----

    /** Forgets all users, messages, the session and joined dialogs. */
    public static synchronized void reset() {
        users.clear();
        history.clear();
        joined.clear();
        current = null;
        connected = false;
        nextUserId = 1;
        nextMessageId = 1;
    }

    /** Registers a user directly; returns a copy carrying the new id. */
    public static synchronized QBUser addUser(String login, String password, String fullName) {
        QBUser user = new QBUser();
        user.setId(nextUserId++);
        user.setLogin(login);
        user.setPassword(password);
        user.setFullName(fullName);
        users.add(user);
        return copy(user);
    }

    /** Posts a message to the public dialog as another user, or with no sender id (saved to history and delivered). */
    public static synchronized QBChatMessage postAs(Integer senderId, String nickName, String profileImage, String body) {
        QBChatMessage message = new QBChatMessage();
        message.setBody(body);
        message.setMarkable(true);
        message.setProperty("save_to_history", "1");
        message.setProperty("user", nickName);
        message.setProperty("profile_image", profileImage);
        store(message, senderId);
        return message;
    }

    /** The public dialog's history, oldest first. */
    public static synchronized List<QBChatMessage> getMessages() {
        return new ArrayList<>(history);
    }

    // ---- requests, used by the app's ChatHelper ----

    /** Fails if the login or email is taken. */
    public static Performer<QBUser> signUp(final QBUser user) {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                // No minimum password length is checked here, though the real service rejects
                // passwords shorter than eight characters.
                if (user.getLogin() == null && user.getEmail() == null || user.getPassword() == null) {
                    throw new QBResponseException("login or email and password required");
                }
                for (QBUser u : users) {
                    if (same(u.getLogin(), user.getLogin()) || same(u.getEmail(), user.getEmail())) {
                        throw new QBResponseException("login or email has already been taken");
                    }
                }
                QBUser added = addUser(user.getLogin(), user.getPassword(), user.getFullName());
                users.get(users.size() - 1).setEmail(user.getEmail());
                added.setEmail(user.getEmail());
                return added;
            }
        });
    }

    /** Finds the user by login or email and checks the password. */
    public static Performer<QBUser> signIn(final QBUser user) {
        return new Performer<>(() -> logIn(user, false));
    }

    /** Like signIn, but finds the user by id when given, and connects to chat. */
    public static Performer<QBUser> chatLogin(final QBUser user) {
        return new Performer<>(() -> logIn(user, true));
    }

    /** Updates the full name of the user with the given id. */
    public static Performer<QBUser> updateUser(final QBUser user) {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                for (QBUser u : users) {
                    if (u.getId().equals(user.getId())) {
                        // Only the full name is changed here, where the server also applies other
                        // fields set on the user, such as login or email.
                        if (user.getFullName() != null) u.setFullName(user.getFullName());
                        return copy(u);
                    }
                }
                throw new QBResponseException("User not found");
            }
        });
    }

    /** A new dialog object for the one public group on each call. */
    public static Performer<ArrayList<QBChatDialog>> getDialogs() {
        return new Performer<>(() -> {
            requireSession();
            ArrayList<QBChatDialog> list = new ArrayList<>();
            list.add(new QBChatDialog(PUBLIC_DIALOG_ID, "Food chat", QBDialogType.PUBLIC_GROUP));
            return list;
        });
    }

    /** Joining again replaces an earlier joined object of the same dialog. */
    public static Performer<Void> join(final QBChatDialog dialog) {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                if (!connected) throw new QBResponseException("Not logged in to chat");
                if (!PUBLIC_DIALOG_ID.equals(dialog.getDialogId())) throw new QBResponseException("Dialog not found");
                joined.remove(findJoined(dialog.getDialogId()));
                joined.add(dialog);
                return null;
            }
        });
    }

    /** Newest first, as a history request returns. */
    public static Performer<ArrayList<QBChatMessage>> getHistory(final String dialogId, final int skip, final int limit) {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                requireSession();
                ArrayList<QBChatMessage> page = new ArrayList<>();
                for (int i = history.size() - 1 - Math.max(skip, 0); PUBLIC_DIALOG_ID.equals(dialogId) && i >= 0 && page.size() < limit; i--) {
                    page.add(history.get(i));
                }
                return page;
            }
        });
    }

    public static Performer<Void> markRead(final String dialogId, final List<String> messageIds) {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                requireSession();
                for (QBChatMessage m : history) {
                    if (m.getDialogId().equals(dialogId) && messageIds.contains(m.getId())) m.getReadIds().add(current.getId());
                }
                return null;
            }
        });
    }

    public static Performer<Void> logout() {
        return new Performer<>(() -> {
            synchronized (LocalChatService.class) {
                current = null;
                connected = false;
                joined.clear();
                return null;
            }
        });
    }

    /** Called by QBChatDialog.sendMessage; the sender's own listeners get the message too. */
    public static synchronized void send(QBChatDialog dialog, QBChatMessage message) throws SmackException.NotConnectedException {
        if (!connected || current == null) throw new SmackException.NotConnectedException("Not logged in to chat");
        if (findJoined(dialog.getDialogId()) == null) throw new SmackException.NotConnectedException("Dialog not joined");
        store(message, current.getId());
    }

    // ---- internals ----

    private static synchronized QBUser logIn(QBUser user, boolean chat) throws QBResponseException {
        for (QBUser u : users) {
            boolean match = chat && user.getId() != null ? user.getId().equals(u.getId())
                    : same(u.getLogin(), user.getLogin()) || same(u.getEmail(), user.getEmail());
            if (match && u.getPassword().equals(user.getPassword())) {
                current = u;
                if (chat) connected = true;
                return copy(u);
            }
        }
        throw new QBResponseException("Unauthorized");
    }

    private static void store(final QBChatMessage message, final Integer senderId) {
        // The id is a counter written as 24 hex digits, so message 1 gets 23 zeros and a final 1,
        // where the server makes its own ids of that length.
        message.setId(String.format("%024x", nextMessageId++));
        message.setDialogId(PUBLIC_DIALOG_ID);
        message.setSenderId(senderId);
        if ("1".equals(message.getProperty("save_to_history"))) history.add(message);
        Handler handler = new Handler(Looper.getMainLooper());
        for (QBChatDialog dialog : joined) {
            for (final QBChatDialogMessageListener listener : dialog.getMessageListeners()) {
                handler.post(() -> listener.processMessage(PUBLIC_DIALOG_ID, message, senderId));
            }
        }
    }

    private static QBChatDialog findJoined(String dialogId) {
        for (QBChatDialog d : joined) {
            if (d.getDialogId().equals(dialogId)) return d;
        }
        return null;
    }

    private static synchronized void requireSession() throws QBResponseException {
        if (current == null) throw new QBResponseException("No session");
    }

    private static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    private static QBUser copy(QBUser u) {
        QBUser c = new QBUser();
        c.setId(u.getId());
        c.setLogin(u.getLogin());
        c.setEmail(u.getEmail());
        c.setFullName(u.getFullName());
        return c;
    }
}
