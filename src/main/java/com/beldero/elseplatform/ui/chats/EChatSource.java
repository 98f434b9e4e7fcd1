/*
 * Wraps one chat-list row, either a chat dialog or a push message, told apart by chatSourceType;
 * getLastMessageDate uses that type to pick the date the list is sorted by.
 */
package com.beldero.elseplatform.ui.chats;

import com.beldero.elseplatform.model.PushObject;
import com.quickblox.chat.model.QBDialog;

import java.util.Date;

public class EChatSource {

    private EChatSourceType chatSourceType;
    private QBDialog dialog;
    private PushObject pushObject;

    /**
     * Only the field matching the type is read, so the other may stay null.
     */
    public static enum EChatSourceType {EChatSourceTypeDialog, EChatSourceTypeElseGlobeMessage};


    public EChatSourceType getChatSourceType() {
        return chatSourceType;
    }

    public void setChatSourceType(EChatSourceType chatSourceType) {
        this.chatSourceType = chatSourceType;
    }

    public QBDialog getDialog() {
        return dialog;
    }

    public void setDialog(QBDialog dialog) {
        this.dialog = dialog;
    }

    public PushObject getPushObject() {
        return pushObject;
    }

    public void setPushObject(PushObject pushObject) {
        this.pushObject = pushObject;
    }

    public Date getLastMessageDate() {
        if (chatSourceType == EChatSourceType.EChatSourceTypeElseGlobeMessage) {
            return pushObject.getCreatedAt();
        } else if (chatSourceType == EChatSourceType.EChatSourceTypeDialog) {
            // The dialog's value is taken as seconds and multiplied by 1000 to give the
            // milliseconds Date expects.
            long timestamp = dialog.getLastMessageDateSent();
            return new Date(timestamp * 1000);
        }

        // Returned when no type has been set.
        return null;
    }
}
