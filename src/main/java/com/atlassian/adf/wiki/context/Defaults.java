/*
 * Holds the default media size a context carries, 200 wide by 183 high. The copy constructor gives
 * each copy its own Media, so resizing one copy's defaults leaves other copies unchanged.
 */
package com.atlassian.adf.wiki.context;

public class Defaults {
    private final Media media;

    Defaults() {
        this.media = new Media();
    }

    Defaults(Defaults proto) {
        this.media = new Media(proto.media);
    }

    public Media media() {
        return media;
    }

    public static class Media {
        public static final int DEFAULT_WIDTH = 200;
        public static final int DEFAULT_HEIGHT = 183;

        Media() { }

        Media(Media proto) {
            this.width = proto.width;
            this.height = proto.height;
        }

        private int width = DEFAULT_WIDTH;
        private int height = DEFAULT_HEIGHT;

        public int width() {
            return width;
        }

        public Media width(final int width) {
            this.width = width;
            return this;
        }

        public int height() {
            return height;
        }

        public Media height(final int height) {
            this.height = height;
            return this;
        }

        /**
         * Sets width, then height, through the chained setters. No range check is made, so zero or
         * negative sizes are stored as given.
         */
        public Media size(final int width, final int height) {
            return width(width).height(height);
        }
    }
}
