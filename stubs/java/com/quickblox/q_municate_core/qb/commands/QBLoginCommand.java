// Replaces the chat core's login command: logs in to the chat server (ChatServer) with login and
// password and keeps the user as the device's chat session; broadcasts login_success_action
// (extra "user") or login_fail_action.
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.utils.FriendUtils;
import com.quickblox.users.model.QBUser;

public class QBLoginCommand extends ServiceCommand {

    private final QBUser user;

    private QBLoginCommand(Context context, QBUser user) {
        super(context, "login");
        this.user = user;
    }

    public static void start(Context context, QBUser user) {
        new QBLoginCommand(context, user).start();
    }

    @Override
    protected Bundle perform() throws Exception {
        QBUser loggedIn = ChatServer.getInstance().login(user.getLogin(), user.getPassword());
        QBChatService.getInstance().login(loggedIn);
        AppSession.startSession(context, loggedIn);
        DatabaseManager.saveUser(context, FriendUtils.createUser(loggedIn));
        Bundle result = new Bundle();
        result.putSerializable("user", loggedIn);
        return result;
    }
}
