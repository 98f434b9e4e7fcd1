// Replaces the chat core's attachment upload: the file goes to the chat server (ChatServer), which
// keeps a copy; broadcasts load_attach_file_success_action (extra "attach_file", QBFile) or
// load_attach_file_fail_action.
package com.quickblox.q_municate_core.qb.commands;

import android.content.Context;
import android.os.Bundle;

import com.quickblox.chat.QBChatService;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.ChatServer;
import com.quickblox.q_municate_core.core.command.ServiceCommand;

import java.io.File;

public class QBLoadAttachFileCommand extends ServiceCommand {

    private final File file;

    private QBLoadAttachFileCommand(Context context, File file) {
        super(context, "load_attach_file");
        this.file = file;
    }

    public static void start(Context context, File file) {
        new QBLoadAttachFileCommand(context, file).start();
    }

    /**
     * Where the chat server keeps uploaded files.
     */
    static File serverFilesDir(Context context) {
        return new File(context.getFilesDir(), "chat-server-files");
    }

    @Override
    protected Bundle perform() throws Exception {
        QBChatService.getInstance().getUser();
        QBFile uploaded = ChatServer.getInstance().uploadFile(file, serverFilesDir(context));
        Bundle result = new Bundle();
        result.putSerializable("attach_file", uploaded);
        return result;
    }
}
