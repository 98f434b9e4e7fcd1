/*
 * Reads the dialog from the launching intent and binds its stored messages through a
 * GroupDialogMessagesAdapter, which calls back onScrollToBottom to keep the newest message in
 * view. Subclasses supply openChat, run once the service connection is up, and send, which
 * delivers the typed text. Both report failures as QBResponseException, shown through ErrorUtils.
 * The adapter's cursor is released in onDestroy.
 */
package com.beldero.elseplatform.ui.chats;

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
import com.quickblox.q_municate_core.utils.ErrorUtils;

/**
 * A chat screen: the dialog's messages from the chat store and a field to send more; the list
 * follows new messages. The private and group screens open the chat and send through their helper.
 */
public abstract class BaseDialogActivity extends BaseLogeableActivity implements ScrollMessagesListener {

    protected static final String EXTRA_DIALOG = "dialog";

    protected QBDialog dialog;
    private ListView messagesListView;
    private GroupDialogMessagesAdapter messagesAdapter;
    private EditText messageEditText;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        // The extra must be present: a null dialog makes the next statement throw a
        // NullPointerException.
        dialog = (QBDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
        // This activity serves as the adapter's context and as its scroll listener.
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
        try {
            openChat();
            // Reached only if openChat did not throw, so a failed open leaves the button as it
            // was.
            sendButton.setEnabled(true);
        } catch (QBResponseException e) {
            ErrorUtils.showError(this, e);
        }
    }

    protected abstract void openChat() throws QBResponseException;

    protected abstract void send(String text) throws QBResponseException;

    private void sendMessage() {
        String text = messageEditText.getText().toString();
        // Empty input is ignored, but whitespace-only text is still sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            send(text);
            // Cleared only after send succeeds, so a failed send keeps the text for another try.
            messageEditText.setText("");
        } catch (QBResponseException e) {
            ErrorUtils.showError(this, e);
        }
    }

    @Override
    public void onScrollToBottom() {
        // With 5 messages this selects position 4, the last row.
        messagesListView.setSelection(messagesAdapter.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        // changeCursor(null) closes the current cursor, releasing the database query before the
        // activity is destroyed.
        messagesAdapter.changeCursor(null);
        super.onDestroy();
    }
}
