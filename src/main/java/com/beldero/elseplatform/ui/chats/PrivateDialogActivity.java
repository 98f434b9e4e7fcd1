package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.helpers.QBPrivateChatHelper;
import com.quickblox.q_municate_core.utils.ErrorUtils;

/**
 * The private chat with one user: the dialog's messages from the chat store and a field to send
 * more; the list follows new messages.
 */
public class PrivateDialogActivity extends BaseLogeableActivity implements ScrollMessagesListener {

    private static final String EXTRA_OPPONENT = "opponent";
    private static final String EXTRA_DIALOG = "dialog";

    private User opponent;
    private QBDialog dialog;
    private ListView messagesListView;
    private GroupDialogMessagesAdapter messagesAdapter;
    private EditText messageEditText;
    private Button sendButton;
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
        setContentView(R.layout.activity_dialog);

        opponent = (User) getIntent().getSerializableExtra(EXTRA_OPPONENT);
        dialog = (QBDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
        setTitle(opponent.getFullName());

        messagesAdapter = new GroupDialogMessagesAdapter(this,
                DatabaseManager.getAllDialogMessagesByDialogId(this, dialog.getDialogId()), this, dialog);
        messagesListView = (ListView) findViewById(R.id.messages_listview);
        messagesListView.setAdapter(messagesAdapter);

        messageEditText = (EditText) findViewById(R.id.message_edittext);
        sendButton = (Button) findViewById(R.id.send_button);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * Opens the dialog on this device (its messages fetched into the chat store); sending is
     * possible from then on.
     */
    @Override
    protected void onConnectedToService() {
        chatHelper = (QBPrivateChatHelper) service.getHelper(2);
        Bundle additional = new Bundle();
        additional.putInt("opponent_id", opponent.getUserId());
        try {
            chatHelper.createChatLocally(dialog, additional);
            sendButton.setEnabled(true);
        } catch (QBResponseException e) {
            ErrorUtils.showError(this, e);
        }
    }

    private void sendMessage() {
        String text = messageEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            chatHelper.sendPrivateMessage(text, opponent.getUserId());
            messageEditText.setText("");
        } catch (QBResponseException e) {
            ErrorUtils.showError(this, e);
        }
    }

    @Override
    public void onScrollToBottom() {
        messagesListView.setSelection(messagesAdapter.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        messagesAdapter.changeCursor(null);
        super.onDestroy();
    }
}
