// Replaces the chat core's stored message: one row of the device's message_table.
package com.quickblox.q_municate_core.models;

public class MessageCache {

    private String id;
    private String dialogId;
    private int senderId;
    private String message;
    private String attachUrl;
    private long time;
    private boolean read;

    public MessageCache(String id, String dialogId, int senderId, String message, String attachUrl, long time,
            boolean read) {
        this.id = id;
        this.dialogId = dialogId;
        this.senderId = senderId;
        this.message = message;
        this.attachUrl = attachUrl;
        this.time = time;
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    public String getAttachUrl() {
        return attachUrl;
    }

    /**
     * When it was sent, in seconds since 1970.
     */
    public long getTime() {
        return time;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
