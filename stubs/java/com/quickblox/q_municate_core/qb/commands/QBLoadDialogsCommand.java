// Replaces the chat core's dialogs command: the logged-in user's dialogs from the chat server
// (ChatServer) become the device's stored dialogs; broadcasts chats_dialogs_success_action (extra
// "chats_dialogs", ParcelableQBDialog list) or chats_dialogs_fail_action.
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.utils.ChatDialogUtils;

import java.util.ArrayList;

public class QBLoadDialogsCommand extends ServiceCommand {

    private QBLoadDialogsCommand(Context context) {
        super(context, "chats_dialogs");
    }

    public static void start(Context context) {
        new QBLoadDialogsCommand(context).start();
    }

    @Override
    protected Bundle perform() throws Exception {
        int userId = QBChatService.getInstance().getUser().getId();
        ArrayList<QBDialog> dialogs = ChatServer.getInstance().getDialogs(userId);
        DatabaseManager.saveDialogs(context, dialogs);
        Bundle result = new Bundle();
        result.putParcelableArrayList("chats_dialogs", ChatDialogUtils.dialogsToParcelableDialogs(dialogs));
        return result;
    }
}
