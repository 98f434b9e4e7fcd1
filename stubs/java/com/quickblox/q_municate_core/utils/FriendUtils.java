// Replaces the chat core's user conversions: chat accounts (QBUser) as the device's users (User).
package com.quickblox.q_municate_core.utils;

import com.quickblox.q_municate_core.models.User;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FriendUtils {

    public static User createUser(QBUser qbUser) {
        User user = new User();
        user.setUserId(qbUser.getId());
        user.setFullName(qbUser.getFullName());
        user.setEmail(qbUser.getEmail());
        user.setLogin(qbUser.getLogin());
        return user;
    }

    public static List<User> createUsersList(Collection<QBUser> qbUsers) {
        List<User> users = new ArrayList<User>(qbUsers.size());
        for (QBUser qbUser : qbUsers) {
            users.add(createUser(qbUser));
        }
        return users;
    }
}
