/*
 * Shows one user's profile through UserProfileFragment, using the id passed in EXTRA_USER_ID, and
 * opens a private chat with that user on request. onSelectUser shows a progress dialog, looks up
 * the chat user whose login equals that id, keeps them in mChatWithUser, and starts the
 * private-chat creation command. The command's result arrives as a broadcast action. The success
 * handler notifies the other user, saves them locally, dismisses the dialog and opens the chat.
 * That handler relies on onSelectUser having set both mChatWithUser and mProgressDialog first.
 */
package com.beldero.elseplatform.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.beldero.elseplatform.R;
import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.ui.base.BaseLogeableActivity;
import com.beldero.elseplatform.ui.chats.PrivateDialogActivity;
import com.beldero.elseplatform.ui.fragment.UserProfileFragment;
import com.beldero.elseplatform.util.NotificationUtils;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.qb.commands.QBCreatePrivateChatCommand;
import com.quickblox.q_municate_core.utils.FriendUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class EUserProfileActivity extends BaseLogeableActivity implements UserProfileFragment.OnUserProfileListener {

    private static final String TAG = "EUserProfileActivity";
    public static final String EXTRA_USER_ID = "extra_user_id";

    private ProgressDialog mProgressDialog;
    private String mUserId;
    private User mChatWithUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        // The fragment is added only on first creation with extras present, so a recreated
        // activity reuses the restored fragment instead of stacking a second one.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            ArrayList<String> userIds = new ArrayList<String>();
            userIds.add(mUserId);
            UserProfileFragment userProfileFragment = UserProfileFragment.getInstance(0, userIds);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, userProfileFragment).commit();
        }

        addActions();

        ImageButton btnHeaderBack = (ImageButton)findViewById(R.id.btnHeaderBack);
        btnHeaderBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    public void onCloseProfile() {
    }

    @Override
    public void onBlockUser(ElseUser user) {

    }

    /**
     * Links the chat command's success and failure broadcast names to handlers, the failure one
     * being the inherited failAction, then refreshes the inherited action list.
     */
    private void addActions() {

        addAction("create_private_chat_success_action", new CreateChatSuccessAction());
        addAction("create_private_chat_fail_action", failAction);
        updateBroadcastActionList();
    }


    private class CreateChatSuccessAction implements Command {

        @Override
        public void execute(Bundle bundle) throws Exception {
            Log.d(TAG, "CreateChatSuccessAction!");

            ArrayList<User> pushRecipients = new ArrayList<User>();
            pushRecipients.add(mChatWithUser);
            // The notification text is the current user's name followed directly by the localized
            // "created a new chat" string.
            String notificationMessage = ElseUser.getCurrentUser().getName() +
                    EUserProfileActivity.this.getString(R.string.notification_created_new_chat);
            sendNotification(notificationMessage, pushRecipients);

            // The chat partner is saved to the local database before the chat screen opens with
            // them.
            DatabaseManager.saveUser(EUserProfileActivity.this, mChatWithUser);

            mProgressDialog.dismiss();
            QBDialog privateDialog = (QBDialog) bundle.getSerializable("dialog");
            finish();
            PrivateDialogActivity.start(EUserProfileActivity.this, mChatWithUser, privateDialog);
        }
    }



    @Override
    public void onSelectUser(ElseUser user) {

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.show();
        // The login looked up is mUserId from the intent, not the user argument passed in. A
        // successful lookup starts chat creation, and the result comes back through the actions
        // registered in addActions.
        QBUsers.getUserByLogin(mUserId, new QBEntityCallback<QBUser>() {

            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                mChatWithUser = FriendUtils.createUser(qbUser);
                QBCreatePrivateChatCommand.start(EUserProfileActivity.this, mChatWithUser);
            }

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(List<String> list) {
                mProgressDialog.dismiss();
                Log.e(TAG, "error " + list);
            }
        });
    }

    /**
     * A null recipient list is only logged and sends nothing.
     */
    private static void sendNotification(String message, ArrayList<User> users) {

        Log.e(TAG, "sendNotification " + message + " users " + users);
        if (users != null) {
            NotificationUtils.sendNotification(message, users);
        }
    }
}
