// Replaces the chat core's group update: with a file, the file is uploaded to the chat server
// (ChatServer) and made the group's photo (update_user_success_action / update_user_fail_action);
// then the group's name is set to the dialog's name (update_group_name_success_action /
// update_group_name_fail_action). Each success carries the stored dialog as "dialog".
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;
import com.quickblox.q_municate_core.db.DatabaseManager;

import java.io.File;

public class QBUpdateGroupDialogCommand extends ServiceCommand {

    private final QBDialog dialog;
    private final File photoFile;

    private QBUpdateGroupDialogCommand(Context context, QBDialog dialog, File photoFile) {
        super(context, "update_group_name");
        this.dialog = new QBDialog(dialog);
        this.photoFile = photoFile;
    }

    public static void start(Context context, QBDialog dialog, File photoFile) {
        new QBUpdateGroupDialogCommand(context, dialog, photoFile).start();
    }

    @Override
    protected Bundle perform() throws Exception {
        ChatServer server = ChatServer.getInstance();
        int userId = QBChatService.getInstance().getUser().getId();
        if (photoFile != null) {
            try {
                QBFile photo = server.uploadFile(photoFile, QBLoadAttachFileCommand.serverFilesDir(context));
                QBDialog updated = server.updateGroupDialog(userId, dialog.getDialogId(), null, photo.getPublicUrl());
                DatabaseManager.saveDialog(context, updated);
                sendResult("update_user_success_action", dialogExtras(updated));
            } catch (Exception e) {
                sendError("update_user_fail_action", e);
                return null;
            }
        }
        QBDialog updated = server.updateGroupDialog(userId, dialog.getDialogId(), dialog.getName(), null);
        DatabaseManager.saveDialog(context, updated);
        return dialogExtras(updated);
    }

    private static Bundle dialogExtras(QBDialog dialog) {
        Bundle extras = new Bundle();
        extras.putSerializable("dialog", dialog);
        return extras;
    }
}
