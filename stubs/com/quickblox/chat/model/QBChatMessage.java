// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.chat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class QBChatMessage {
    private String id, dialogId, body;
    private Integer senderId;
    private boolean markable;
    private final Map<String, Object> properties = new HashMap<>();
    private final ArrayList<QBAttachment> attachments = new ArrayList<>();
    private final Set<Integer> readIds = new LinkedHashSet<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getDialogId() { return dialogId; }
    public void setDialogId(String dialogId) { this.dialogId = dialogId; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public Integer getSenderId() { return senderId; }
    public void setSenderId(Integer senderId) { this.senderId = senderId; }
    public boolean isMarkable() { return markable; }
    public void setMarkable(boolean markable) { this.markable = markable; }
    public Object getProperty(String name) { return properties.get(name); }
    public void setProperty(String name, String value) { properties.put(name, value); }
    public ArrayList<QBAttachment> getAttachments() { return attachments; }
    public void addAttachment(QBAttachment attachment) { attachments.add(attachment); }
    /** Ids of the users who marked this message as read. */
    public Set<Integer> getReadIds() { return readIds; }

    /** Messages with the same id are equal (a history copy and a live delivery of one message). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        return id != null && o instanceof QBChatMessage && id.equals(((QBChatMessage) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
