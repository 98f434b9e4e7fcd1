package com.beldero.elseplatform.ui.chats;

import java.io.Serializable;

/**
 * A message from the app itself ("else_message" push), handed from the inbox to EMessageActivity.
 */
public class EMessage implements Serializable {

    private final String title;
    private final String description;
    private final String imageUrl;

    public EMessage(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
