/*
 * A shared in-memory store of fetched ElseUser records. It is reached through a lazily created
 * instance, and users are looked up by comparing a login with each user's objectId, ignoring case.
 */
package com.beldero.elseplatform.util;

import com.beldero.elseplatform.model.ElseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * A Singleton class that stores fetched ParseUsers
 */

public class ParseUsers {

    private static final String TAG = "ParseUsers";

    private ArrayList<ElseUser> mParseUsers;
    private static ParseUsers mInstance = null;

    public static ParseUsers getInstance() {

        // The first call creates the instance, and later calls return that same one. The public
        // constructor still lets other code create separate instances with their own lists.
        if (mInstance == null) {

            mInstance = new ParseUsers();
        }

        return mInstance;
    }

    public ParseUsers() {
        mParseUsers = new ArrayList<>();
    }

    //Add ParseUsers to the list
    public void addParseUsers(List<ElseUser> users) {

        for (ElseUser user : users) {

            addParseUser(user);
        }
    }

    public void addParseUser(ElseUser user) {
        // There is no duplicate check: adding the same user twice stores two entries, and lookups
        // return the first one.
        mParseUsers.add(user);
    }

    //Get ParseUser whose objectId matches the given login
    public ElseUser getParseUserWithLogin(String login) {

        // This is a linear scan in insertion order; it returns null when no objectId matches.
        for (ElseUser user : mParseUsers) {

            if (user.getObjectId().equalsIgnoreCase(login)) {

                return user;
            }
        }

        return null;
    }
}
