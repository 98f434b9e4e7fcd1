// Replaces the chat core's group chat helper: messages to a group dialog, named by its room id.
package com.quickblox.q_municate_core.qb.helpers;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.ChatServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.R;

public class QBMultiChatHelper extends BaseChatHelper {

    public QBMultiChatHelper(Context context) {
        super(context);
    }

    @Override
    public void createChatLocally(QBDialog dialog, Bundle additional) throws QBResponseException {
        storeDialogWithMessages(dialog.getDialogId());
    }

    public void sendGroupMessage(String roomJid, String message) throws QBResponseException {
        sendMessage(groupDialogId(roomJid), message, null);
    }

    public void sendGroupMessageWithAttachImage(String roomJid, QBFile file) throws QBResponseException {
        sendMessage(groupDialogId(roomJid), context.getString(R.string.dlg_attached_last_message),
                file.getPublicUrl());
    }

    private String groupDialogId(String roomJid) throws QBResponseException {
        return ChatServer.getInstance().getDialogByRoomJid(currentUserId(), roomJid).getDialogId();
    }
}
