// Replaces the chat core's private chat helper: messages to the private dialog with a user.
package com.quickblox.q_municate_core.qb.helpers;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.ChatServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.R;

public class QBPrivateChatHelper extends BaseChatHelper {

    public QBPrivateChatHelper(Context context) {
        super(context);
    }

    /**
     * additional holds the opponent's id as "opponent_id", who must be in the private dialog.
     */
    @Override
    public void createChatLocally(QBDialog dialog, Bundle additional) throws QBResponseException {
        QBDialog stored = storeDialogWithMessages(dialog.getDialogId());
        int opponentId = additional.getInt("opponent_id");
        if (stored.getType() != QBDialogType.PRIVATE || !stored.getOccupants().contains(opponentId)) {
            throw new QBResponseException("Dialog " + dialog.getDialogId() + " is not the private chat with user "
                    + opponentId);
        }
    }

    public void sendPrivateMessage(String message, int opponentId) throws QBResponseException {
        sendMessage(privateDialogId(opponentId), message, null);
    }

    public void sendPrivateMessageWithAttachImage(QBFile file, int opponentId) throws QBResponseException {
        sendMessage(privateDialogId(opponentId), context.getString(R.string.dlg_attached_last_message),
                file.getPublicUrl());
    }

    private String privateDialogId(int opponentId) throws QBResponseException {
        return ChatServer.getInstance().getOrCreatePrivateDialog(currentUserId(), opponentId).getDialogId();
    }
}
