/*
 * Reads a reply record whose author is the user stored under "reply_from". getReplyUser returns
 * that user, while the name and picture getters dereference it, so they need the pointer set.
 */
package com.beldero.elseplatform.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName ("Reply")
public class ReplyObject extends ParseObject {

    public ReplyObject () {

    }

    public String getReplySenderName () {
        ElseUser sender = (ElseUser) getParseObject("reply_from");
        return sender.getName();
    }

    public ElseUser getReplyUser () {
        return (ElseUser) getParseObject ("reply_from");
    }

    public String getReplyPictureUrl () {
        ElseUser sender = (ElseUser) getParseObject("reply_from");
        return sender.getPictureUrl();
    }
}
