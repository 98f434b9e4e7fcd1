// Replaces the QuickBlox SDK's dialog type: a private dialog of two users or a group dialog.
package com.quickblox.chat.model;

public enum QBDialogType {
    GROUP,
    PRIVATE
}
