// Stands in for Simple Facebook's Feed: a post to publish on the user's wall.
package com.sromku.simple.fb.entities;

/**
 * Unlike Simple Facebook's Feed, whose builder also takes a caption and a picture, this stub keeps
 * only four values, and nothing reads them except toString.
 */
public class Feed {

    private final String message;
    private final String name;
    private final String description;
    private final String link;

    private Feed(Builder builder) {
        this.message = builder.message;
        this.name = builder.name;
        this.description = builder.description;
        this.link = builder.link;
    }

    @Override
    public String toString() {
        return "Feed{name=" + name + ", link=" + link + ", message=" + message + ", description=" + description + "}";
    }

    public static class Builder {

        private String message;
        private String name;
        private String description;
        private String link;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setLink(String link) {
            this.link = link;
            return this;
        }

        public Feed build() {
            return new Feed(this);
        }
    }
}
