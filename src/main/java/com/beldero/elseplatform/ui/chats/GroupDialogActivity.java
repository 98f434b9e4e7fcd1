/*
 * A group chat screen. start passes the QBDialog in the intent under EXTRA_DIALOG. openChat takes
 * the multi-user chat helper from service and opens the dialog locally. send posts text to the
 * dialog's room. The single menu item opens ChangeGroupNamePhotoFragment for this dialog.
 */
package com.beldero.elseplatform.ui.chats;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.ui.fragment.ChangeGroupNamePhotoFragment;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.q_municate_core.qb.helpers.QBMultiChatHelper;

/**
 * A group chat; its menu item opens ChangeGroupNamePhotoFragment for the group.
 */
public class GroupDialogActivity extends BaseDialogActivity {

    /**
     * Null until openChat runs, so send can only work after openChat.
     */
    private QBMultiChatHelper chatHelper;

    public static void start(Context context, QBDialog dialog) {
        Intent intent = new Intent(context, GroupDialogActivity.class);
        intent.putExtra(EXTRA_DIALOG, dialog);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dialog is never set in this class, so it has to be filled by super.onCreate before its
        // name is read here.
        setTitle(dialog.getName());
    }

    @Override
    protected void openChat() throws QBResponseException {
        // Whatever service returns for 3 is cast here, so any other helper type fails with a
        // ClassCastException.
        chatHelper = (QBMultiChatHelper) service.getHelper(3);
        // No extra arguments are given, unlike the private chat, which passes the opponent's id.
        chatHelper.createChatLocally(dialog, null);
    }

    @Override
    protected void send(String text) throws QBResponseException {
        // Addressed by the dialog's room JID rather than by any user id.
        chatHelper.sendGroupMessage(dialog.getRoomJid(), text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shown in the action bar when there is room, otherwise in the overflow menu.
        menu.add(Menu.NONE, R.id.btnChangeGroupDetails, Menu.NONE, R.string.header_chat_change_group_name)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btnChangeGroupDetails) {
            ChangeGroupNamePhotoFragment fragment = new ChangeGroupNamePhotoFragment();
            Bundle arguments = new Bundle();
            // The fragment receives only the dialog id, under the key "dialog_id".
            arguments.putString("dialog_id", dialog.getDialogId());
            fragment.setArguments(arguments);
            fragment.show(getSupportFragmentManager(), null);
            return true;
        }
        // Any other item, such as Home, is left to the base class.
        return super.onOptionsItemSelected(item);
    }
}
