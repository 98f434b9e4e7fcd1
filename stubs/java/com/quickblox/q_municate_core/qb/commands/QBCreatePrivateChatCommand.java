// Replaces the chat core's private chat command: the private dialog of the logged-in user and the
// opponent on the chat server (ChatServer), found again if it exists, stored on the device;
// broadcasts create_private_chat_success_action (extra "dialog") or create_private_chat_fail_action.
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;

public class QBCreatePrivateChatCommand extends ServiceCommand {

    private final User opponent;

    private QBCreatePrivateChatCommand(Context context, User opponent) {
        super(context, "create_private_chat");
        this.opponent = opponent;
    }

    public static void start(Context context, User opponent) {
        new QBCreatePrivateChatCommand(context, opponent).start();
    }

    @Override
    protected Bundle perform() throws Exception {
        int userId = QBChatService.getInstance().getUser().getId();
        QBDialog dialog = ChatServer.getInstance().getOrCreatePrivateDialog(userId, opponent.getUserId());
        DatabaseManager.saveDialog(context, dialog);
        Bundle result = new Bundle();
        result.putSerializable("dialog", dialog);
        return result;
    }
}
