// Replaces the chat core's chat helper base: opens a dialog on this device (its messages from the
// chat server (ChatServer) go into the device's chat store) and sends messages, which the server
// keeps and which are stored on the device together with the dialog's new last message.
package com.quickblox.q_municate_core.qb.helpers;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.ChatServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.MessageCache;

public abstract class BaseChatHelper {

    protected final Context context;

    protected BaseChatHelper(Context context) {
        this.context = context;
    }

    /**
     * Opens the dialog on this device: the dialog and all its messages are stored locally.
     */
    public abstract void createChatLocally(QBDialog dialog, Bundle additional) throws QBResponseException;

    protected int currentUserId() throws QBResponseException {
        return QBChatService.getInstance().getUser().getId();
    }

    protected QBDialog storeDialogWithMessages(String dialogId) throws QBResponseException {
        int userId = currentUserId();
        ChatServer server = ChatServer.getInstance();
        QBDialog dialog = server.getDialog(userId, dialogId);
        DatabaseManager.saveDialog(context, dialog);
        for (ChatServer.Message message : server.getMessages(userId, dialogId)) {
            storeMessage(message, message.senderId == userId);
        }
        return dialog;
    }

    protected void sendMessage(String dialogId, String body, String attachUrl) throws QBResponseException {
        int userId = currentUserId();
        ChatServer server = ChatServer.getInstance();
        ChatServer.Message message = server.sendMessage(userId, dialogId, body, attachUrl);
        storeMessage(message, true);
        DatabaseManager.saveDialog(context, server.getDialog(userId, dialogId));
    }

    private void storeMessage(ChatServer.Message message, boolean read) {
        DatabaseManager.saveMessage(context, new MessageCache(message.id, message.dialogId, message.senderId,
                message.body, message.attachUrl, message.dateSent, read));
    }
}
