// Replaces the QuickBlox SDK's dialog: a chat kept by the chat server (ChatServer) and in the
// device's chat store, with its occupants, owner, room, name, photo and last message.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

public class QBDialog implements Serializable {

    private String dialogId;
    private String roomJid;
    private String name;
    private String photo;
    private QBDialogType type;
    private ArrayList<Integer> occupants = new ArrayList<Integer>();
    private Integer userId;
    private String lastMessage;
    private long lastMessageDateSent;

    public QBDialog() {
    }

    /**
     * A copy, so the server's own record is never changed through an answer it gave.
     */
    public QBDialog(QBDialog other) {
        dialogId = other.dialogId;
        roomJid = other.roomJid;
        name = other.name;
        photo = other.photo;
        type = other.type;
        occupants = new ArrayList<Integer>(other.occupants);
        userId = other.userId;
        lastMessage = other.lastMessage;
        lastMessageDateSent = other.lastMessageDateSent;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    /**
     * The group room's id; null for a private dialog.
     */
    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    public ArrayList<Integer> getOccupants() {
        return occupants;
    }

    public void setOccupantsIds(ArrayList<Integer> occupants) {
        this.occupants = occupants;
    }

    /**
     * The id of the user who made the dialog.
     */
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * In seconds since 1970; 0 while the dialog has no message.
     */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long lastMessageDateSent) {
        this.lastMessageDateSent = lastMessageDateSent;
    }

    @Override
    public String toString() {
        return "QBDialog{dialogId=" + dialogId + ", type=" + type + ", name=" + name
                + ", occupants=" + occupants + "}";
    }
}
