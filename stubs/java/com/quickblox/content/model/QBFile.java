// Replaces the QuickBlox SDK's uploaded file: the copy the chat server (ChatServer) keeps, with its
// id, uid and public URL.
package com.quickblox.content.model;

import java.io.Serializable;

public class QBFile implements Serializable {

    private Integer id;
    private String uid;
    private String name;
    private long size;
    private String publicUrl;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The uid can only be set in this stub; the SDK's QBFile also has getUid.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String publicUrl) {
        this.publicUrl = publicUrl;
    }

    @Override
    public String toString() {
        return "QBFile{id=" + id + ", name=" + name + ", publicUrl=" + publicUrl + "}";
    }
}
