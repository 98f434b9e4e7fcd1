// Replaces the chat core's group chat command: a group dialog of the logged-in user (its owner)
// and the given users on the chat server (ChatServer), stored on the device; broadcasts
// create_group_chat_success_action (extra "dialog") or create_group_chat_fail_action.
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;

import java.util.ArrayList;

public class QBCreateGroupDialogCommand extends ServiceCommand {

    private final String name;
    private final ArrayList<User> users;

    private QBCreateGroupDialogCommand(Context context, String name, ArrayList<User> users) {
        super(context, "create_group_chat");
        this.name = name;
        this.users = new ArrayList<User>(users);
    }

    public static void start(Context context, String name, ArrayList<User> users) {
        new QBCreateGroupDialogCommand(context, name, users).start();
    }

    @Override
    protected Bundle perform() throws Exception {
        int userId = QBChatService.getInstance().getUser().getId();
        ArrayList<Integer> occupantIds = new ArrayList<Integer>();
        for (User user : users) {
            occupantIds.add(user.getUserId());
        }
        QBDialog dialog = ChatServer.getInstance().createGroupDialog(userId, name, occupantIds);
        DatabaseManager.saveDialog(context, dialog);
        Bundle result = new Bundle();
        result.putSerializable("dialog", dialog);
        return result;
    }
}
