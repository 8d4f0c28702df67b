/*
 * Wraps each chat service call in a method that starts it asynchronously and hands the result to
 * the caller's callback. It is a lazily created singleton. Chat history is paged through
 * loadChatHistory: to fetch the next page, pass a skip increased by the page size.
 */
package com.dradalio.cookery.chat;

import com.quickblox.chat.LocalChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Single entry point of the app to the chat service. Every callback arrives on the main thread.
 */
public class ChatHelper {
    /**
     * Page size of loadChatHistory.
     */
    public static final int CHAT_HISTORY_ITEMS_PER_PAGE = 100;

    private static ChatHelper instance;

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized ChatHelper getInstance() {
        if (instance == null) {
            instance = new ChatHelper();
        }
        return instance;
    }

    private ChatHelper() {
    }

    public void signUpToQB(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalChatService.signUp(user).performAsync(callback);
    }

    public void signInToQB(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalChatService.signIn(user).performAsync(callback);
    }

    public void updateQBUser(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalChatService.updateUser(user).performAsync(callback);
    }

    public void loginToChatService(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalChatService.chatLogin(user).performAsync(callback);
    }

    public void loadDialogs(QBEntityCallback<ArrayList<QBChatDialog>> callback) {
        LocalChatService.getDialogs().performAsync(callback);
    }

    public void join(QBChatDialog dialog, QBEntityCallback<Void> callback) {
        LocalChatService.join(dialog).performAsync(callback);
    }

    /** One page of history, newest first, starting after the newest {@code skip} messages. */
    public void loadChatHistory(QBChatDialog dialog, int skip, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        // Pages follow from skip: skip 0 returns the newest 100 messages, and skip 100 returns
        // messages 101 to 200 counted from the newest.
        LocalChatService.getHistory(dialog.getDialogId(), skip, CHAT_HISTORY_ITEMS_PER_PAGE).performAsync(callback);
    }

    public void logoutFromChatService(QBEntityCallback<Void> callback) {
        LocalChatService.logout().performAsync(callback);
    }
}
