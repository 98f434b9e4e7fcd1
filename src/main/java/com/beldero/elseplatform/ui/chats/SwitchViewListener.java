/*
 * Callback for showing a list's last item.
 */
package com.beldero.elseplatform.ui.chats;

public interface SwitchViewListener {

    void showLastListItem();
}
