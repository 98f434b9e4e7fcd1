// Replaces the chat core's user: a chat user as the device's chat store (user_table) keeps it.
package com.quickblox.q_municate_core.models;

import java.io.Serializable;

public class User implements Serializable {

    private int userId;
    private String fullName;
    private String email;
    private String login;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * The full name, as group chat names show it.
     */
    @Override
    public String toString() {
        return fullName;
    }
}
