/*
 * Holds hydration settings for media, currently a target collection ID that starts as the empty
 * string. The copy constructor gives each copy its own Media.
 */
package com.atlassian.adf.wiki.context;

import javax.annotation.Nullable;

public class Hydration {
    private final Media media;

    Hydration() {
        this.media = new Media();
    }

    Hydration(Hydration proto) {
        this.media = new Hydration.Media(proto.media);
    }

    public static class Media {
        private String targetCollectionId;

        Media() {
            this.targetCollectionId = "";
        }

        Media(Media proto) {
            this.targetCollectionId = proto.targetCollectionId;
        }

        /**
         * Null becomes "", so the getter never returns null.
         */
        public Media targetCollectionId(@Nullable final String targetCollectionId) {
            this.targetCollectionId = targetCollectionId != null ? targetCollectionId : "";
            return this;
        }

        public String targetCollectionId() {
            return targetCollectionId;
        }
    }

    public Media media() {
        return media;
    }
}
