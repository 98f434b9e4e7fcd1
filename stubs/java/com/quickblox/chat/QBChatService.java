// Replaces the QuickBlox SDK's chat connection: whether, and as whom, this device is logged in to
// the chat server (ChatServer). Set by QBLoginCommand; not kept over a restart.
package com.quickblox.chat;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.users.model.QBUser;

public class QBChatService {

    private static QBChatService instance;

    private QBUser user;

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /**
     * Forgets the connection, as a new start of the app does.
     */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized boolean isLoggedIn() {
        return user != null;
    }

    public synchronized void login(QBUser user) {
        this.user = user;
    }

    /**
     * The logged-in user, for requests that need one.
     */
    public synchronized QBUser getUser() throws QBResponseException {
        if (user == null) {
            throw new QBResponseException("You are not logged in to the chat");
        }
        return user;
    }
}
