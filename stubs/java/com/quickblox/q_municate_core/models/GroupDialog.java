// Replaces the chat core's group dialog view: the group details of a dialog.
package com.quickblox.q_municate_core.models;

import com.quickblox.chat.model.QBDialog;

public class GroupDialog {

    private final String name;

    public GroupDialog(QBDialog dialog) {
        this.name = dialog.getName();
    }

    public String getName() {
        return name;
    }
}
