package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.ui.fragment.ChangeGroupNamePhotoFragment;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.qb.helpers.QBMultiChatHelper;
import com.quickblox.q_municate_core.utils.ErrorUtils;

/**
 * A group chat: the dialog's messages from the chat store and a field to send more, the list
 * following new messages; its menu item opens ChangeGroupNamePhotoFragment for the group.
 */
public class GroupDialogActivity extends BaseLogeableActivity implements ScrollMessagesListener {

    private static final String EXTRA_DIALOG = "dialog";

    private QBDialog dialog;
    private ListView messagesListView;
    private GroupDialogMessagesAdapter messagesAdapter;
    private EditText messageEditText;
    private Button sendButton;
    private QBMultiChatHelper chatHelper;

    public static void start(Context context, QBDialog dialog) {
        Intent intent = new Intent(context, GroupDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG, dialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        dialog = (QBDialog) getIntent().getSerializableExtra(EXTRA_DIALOG);
        setTitle(dialog.getName());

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
        chatHelper = (QBMultiChatHelper) service.getHelper(3);
        try {
            chatHelper.createChatLocally(dialog, null);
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
            chatHelper.sendGroupMessage(dialog.getRoomJid(), text);
            messageEditText.setText("");
        } catch (QBResponseException e) {
            ErrorUtils.showError(this, e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.btnChangeGroupDetails, Menu.NONE, R.string.header_chat_change_group_name)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btnChangeGroupDetails) {
            ChangeGroupNamePhotoFragment fragment = new ChangeGroupNamePhotoFragment();
            Bundle arguments = new Bundle();
            arguments.putString("dialog_id", dialog.getDialogId());
            fragment.setArguments(arguments);
            fragment.show(getSupportFragmentManager(), null);
            return true;
        }
        return super.onOptionsItemSelected(item);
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
