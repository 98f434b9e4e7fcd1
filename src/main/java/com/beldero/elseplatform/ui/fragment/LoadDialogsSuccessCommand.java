/*
 * Runs when chat dialogs have finished loading. It reads the parcelable dialog list from the
 * bundle, converts it to QBDialog objects, and asks EChatUtils for the Parse users in those
 * dialogs, passing the current session user's id. Users found are added to the shared ParseUsers
 * cache. onDialogsLoaded is then called, and it also runs right away when the list is empty or
 * missing, and after a failed lookup.
 */
package com.beldero.elseplatform.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.beldero.elseplatform.model.ElseUser;
import com.beldero.elseplatform.util.EChatUtils;
import com.beldero.elseplatform.util.ParseUsers;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.q_municate_core.core.command.Command;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.models.ParcelableQBDialog;
import com.quickblox.q_municate_core.utils.ChatDialogUtils;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

public class LoadDialogsSuccessCommand implements Command {
    private static final String TAG = "LoadDialogsSuccess";
    protected final Context mContext;

    public LoadDialogsSuccessCommand(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void execute(Bundle data) {

        Log.e(TAG, "LoadDialogsSuccessAction finished!");

        ArrayList<ParcelableQBDialog> parcelableDialogsList = data.getParcelableArrayList("chats_dialogs");

        Log.e(TAG, "parcelableDialogsList " + parcelableDialogsList);

        // With nothing to resolve, the user lookup is skipped and the completion hook runs at
        // once.
        if (parcelableDialogsList == null || parcelableDialogsList.isEmpty()) {
            onDialogsLoaded();
            return;
        }

        ArrayList<QBDialog> dialogsList = ChatDialogUtils.parcelableDialogsToDialogs(parcelableDialogsList);
        final QBUser currentUser = AppSession.getSession().getUser();

        EChatUtils.findUserInDialogsList(mContext, dialogsList, currentUser.getId(), new FindCallback<ElseUser>() {
                    @Override
                    public void done(List<ElseUser> usersList, ParseException e) {
                        // On error the cache is left unchanged, but the hook below still runs so
                        // completion is signalled either way.
                        if (e == null) {
                            Log.d(TAG, "Retrieved " + usersList.size() + " users");
                            ParseUsers.getInstance().addParseUsers(usersList);
                        } else {
                            Log.d(TAG, "Error: " + e.getMessage());
                        }

                        onDialogsLoaded();

                    }
                }
        );

    }

    /**
     * Completion hook for subclasses to override; here it only logs.
     */
    protected void onDialogsLoaded() {
        Log.e(TAG, "FINISHED LOADING DIALOGS!");
    }
}
