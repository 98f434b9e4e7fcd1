/*
 * Callback for scrolling a message list to its bottom.
 */
package com.beldero.elseplatform.ui.chats;

public interface ScrollMessagesListener {

    void onScrollToBottom();
}
