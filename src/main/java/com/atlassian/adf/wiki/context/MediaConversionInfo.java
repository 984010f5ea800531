/*
 * Describes how one media filename converts: an optional replacement ID and whether the media is
 * embedded.
 */
package com.atlassian.adf.wiki.context;

import java.util.Optional;

import javax.annotation.Nullable;

public class MediaConversionInfo {
    @Nullable private final String transform;
    private final boolean embed;

    /**
     * The one-argument form sets embed to true.
     */
    MediaConversionInfo(final @Nullable String transform) {
        this(transform, true);
    }

    MediaConversionInfo(final @Nullable String transform, boolean embed) {
        this.transform = transform;
        this.embed = embed;
    }

    public Optional<String> transform() {
        return Optional.ofNullable(transform);
    }

    public boolean embed() {
        return embed;
    }
}
