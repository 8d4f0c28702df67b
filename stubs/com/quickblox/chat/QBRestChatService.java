// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat;

import com.quickblox.core.Performer;
import com.quickblox.core.helper.StringifyArrayList;

/**
 * Delegates to LocalChatService instead of sending the read marks to the chat server over REST, as
 * the SDK does.
 */
public class QBRestChatService {
    public static Performer<Void> markMessagesAsRead(String dialogId, StringifyArrayList<String> messageIds) {
        return LocalChatService.markRead(dialogId, messageIds);
    }
}
