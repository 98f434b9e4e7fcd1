/*
 * Links QuickBlox chat users to Parse user records. findUsersInDialog and findUserInDialogsList
 * gather dialog occupant ids, leaving out the current user. fetchParseUsers then loads those users
 * from QuickBlox, saves them to the local database, and queries the Parse _User class for objects
 * whose objectId equals each user's QuickBlox login, plus the login of the current session user.
 * Results reach the caller only through the FindCallback it supplies.
 */
package com.beldero.elseplatform.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.beldero.elseplatform.model.ElseUser;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.q_municate_core.db.DatabaseManager;
import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.q_municate_core.models.User;
import com.quickblox.q_municate_core.utils.FriendUtils;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EChatUtils {

    private static final String TAG = "EChatUtils";

    /**
     * Nothing happens when context is null; a QuickBlox error reaches findCallback as a
     * ParseException, and findCallback is never called when no user list is built.
     */
    public static void fetchParseUsers(final Context context, final List<Integer> userIdsList, final FindCallback<ElseUser> findCallback) {
        if (context != null) {
            QBPagedRequestBuilder pagedRequestBuilder = new QBPagedRequestBuilder();
            // Only page 1 is requested, with 100 users per page, so one call returns at most 100
            // QuickBlox users however many ids are passed.
            pagedRequestBuilder.setPage(1);
            pagedRequestBuilder.setPerPage(100);
            QBUsers.getUsersByIDs(userIdsList, pagedRequestBuilder,
                    new QBEntityCallback<ArrayList<QBUser>>() {
                        @Override
                        public void onSuccess(ArrayList<QBUser> qbUsers, Bundle bundle) {
                            Log.d(TAG, "loaded users " + qbUsers.size());
                            Collection<User> usersListResult;
                            usersListResult = FriendUtils.createUsersList(qbUsers);
                            if (usersListResult != null) {
                                // The users are saved locally before Parse is queried, so the
                                // database holds them even if the Parse query later fails.
                                DatabaseManager.saveUsers(context, usersListResult);

                                List<String> userLogins = getUserLogins(usersListResult);
                                // The signed-in user's own login is appended, so the result also
                                // contains that user's Parse record. For example, friend logins a1
                                // and b2 plus own login c3 match the _User objects with objectIds
                                // a1, b2 and c3.
                                userLogins.add(AppSession.getSession().getUser().getLogin());
                                Log.d(TAG, "userLogins " + userLogins);
                                ParseQuery<ElseUser> parseUsersQuery = ParseQuery.getQuery("_User");
                                parseUsersQuery.whereContainedIn("objectId", userLogins);
                                // This caps the Parse result at 1000 records.
                                parseUsersQuery.setLimit(1000);
                                parseUsersQuery.findInBackground(findCallback);
                            }
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(List<String> strings) {
                            // The QuickBlox error strings are joined by List.toString into the
                            // exception message, for example "[msg1, msg2]".
                            findCallback.done(null, new ParseException(ParseException.OTHER_CAUSE, strings.toString()));
                        }
                    });
        }
    }


    /**
     * Returns a list with IDs of users in dialog
     *
     * @param dialog         dialog
     * @param currentUserId
     * @return list of IDs
     */
    public static List<Integer> findUsersInDialog(QBDialog dialog, int currentUserId) {
        List<Integer> occupantsList = dialog.getOccupants();
        // The list is sized to the occupant count, since at most that many ids are kept.
        List<Integer> usersIdsList = new ArrayList<>(occupantsList.size());
        for (int occupantId : occupantsList) {
            // Occupants are kept in their original order, and repeated ids in the occupant list
            // stay repeated.
            if (currentUserId != occupantId) {
                usersIdsList.add(occupantId);
            }
        }
        return usersIdsList;
    }

    public static void findUserInDialogsList(final Context context, List<QBDialog> dialogsList, int currentUserId, final FindCallback<ElseUser> findCallback) {
        List<Integer> userIdsList = new ArrayList<>();
        for (QBDialog dialog : dialogsList) {
            // Ids are concatenated across all dialogs without removing duplicates, so a user who
            // is in two dialogs is requested twice.
            userIdsList.addAll(findUsersInDialog(dialog, currentUserId));
        }
        fetchParseUsers(context, userIdsList, findCallback);
    }

    public static List<Integer> getUserIds(Collection<User> friendList) {
        // Each user's id is added in iteration order; an empty collection gives an empty list.
        ArrayList<Integer> friendIdsList = new ArrayList<>();
        for (User friend : friendList) {
            friendIdsList.add(friend.getUserId());
        }
        return friendIdsList;
    }

    @NonNull
    public static List<String> getUserLogins(Collection<User> users) {
        // This always returns a new mutable list, which fetchParseUsers relies on when it appends
        // the current user's login.
        ArrayList<String> userLogins = new ArrayList<>(users.size());
        for (User u: users) {
            userLogins.add(u.getLogin());
        }
        return userLogins;
    }


}
