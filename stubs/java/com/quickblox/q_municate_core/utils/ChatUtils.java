// Replaces the chat core's chat utilities: the other user of a private dialog.
package com.quickblox.q_municate_core.utils;

import com.quickblox.q_municate_core.models.AppSession;
import com.quickblox.users.model.QBUser;

import java.util.List;

public class ChatUtils {

    /**
     * The first occupant who is not the session's user; 0 when there is none.
     */
    public static int getOccupantIdFromList(List<Integer> occupantsIdsList) {
        QBUser user = AppSession.getSession().getUser();
        for (Integer occupantId : occupantsIdsList) {
            if (user == null || !occupantId.equals(user.getId())) {
                return occupantId;
            }
        }
        return 0;
    }
}
