/*
 * The private chat with one user. start puts the opponent User and the QBDialog in the intent.
 * onCreate reads the opponent back and titles the screen with the opponent's name. openChat and
 * send both address the chat by the opponent's user id.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.helpers.QBPrivateChatHelper;

/**
 * The private chat with one user.
 */
public class PrivateDialogActivity extends BaseDialogActivity {

    private static final String EXTRA_OPPONENT = "opponent";

    private User opponent;
    private QBPrivateChatHelper chatHelper;

    public static void start(Context context, User opponent, QBDialog dialog) {
        Intent intent = new Intent(context, PrivateDialogActivity.class);
        intent.putExtra(EXTRA_OPPONENT, opponent);
        intent.putExtra(EXTRA_DIALOG, dialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, opponent is null and the next line throws a NullPointerException.
        opponent = (User) getIntent().getSerializableExtra(EXTRA_OPPONENT);
        setTitle(opponent.getFullName());
    }

    @Override
    protected void openChat() throws QBResponseException {
        chatHelper = (QBPrivateChatHelper) service.getHelper(2);
        // The opponent's id goes to createChatLocally as an extra under "opponent_id".
        Bundle additional = new Bundle();
        additional.putInt("opponent_id", opponent.getUserId());
        chatHelper.createChatLocally(dialog, additional);
    }

    @Override
    protected void send(String text) throws QBResponseException {
        // chatHelper is set in openChat, which has to run before this.
        chatHelper.sendPrivateMessage(text, opponent.getUserId());
    }
}
