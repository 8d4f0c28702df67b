// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat.model;

import com.quickblox.chat.LocalChatService;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.SmackException;

public class QBChatDialog {
    private final String dialogId, name;
    private final QBDialogType type;
    private final List<QBChatDialogMessageListener> listeners = new CopyOnWriteArrayList<>();

    public QBChatDialog(String dialogId, String name, QBDialogType type) {
        this.dialogId = dialogId;
        this.name = name;
        this.type = type;
    }

    public String getDialogId() { return dialogId; }
    public String getName() { return name; }
    public QBDialogType getType() { return type; }

    public void addMessageListener(QBChatDialogMessageListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    /** Spelled as the app calls it. */
    public void removeMessageListrener(QBChatDialogMessageListener listener) {
        listeners.remove(listener);
    }

    public List<QBChatDialogMessageListener> getMessageListeners() {
        return new ArrayList<>(listeners);
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        // Hands the message to LocalChatService; the SDK sends it to the chat server over its XMPP
        // connection.
        LocalChatService.send(this, message);
    }
}
