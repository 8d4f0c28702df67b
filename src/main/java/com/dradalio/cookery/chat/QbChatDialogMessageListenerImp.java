/*
 * Implements the chat service's dialog message listener. processMessage receives the dialog id,
 * the message and the sender id, and takes no action.
 */
package com.dradalio.cookery.chat;

import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.model.QBChatMessage;

public class QbChatDialogMessageListenerImp implements QBChatDialogMessageListener {
    @Override
    public void processMessage(String dialogId, QBChatMessage message, Integer senderId) {

    }
}
