package com.atlassian.adf.wiki.context;

import com.atlassian.adf.model.ex.AdfException;
import com.atlassian.adf.model.node.Mention;
import com.atlassian.adf.model.node.type.InternalMediaNode;
import com.atlassian.annotations.PublicApi;
import com.atlassian.annotations.PublicSpi;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * Provides context-specific information for a single conversion.
 *
 * This information may include things like Jira issue information.
 */
@PublicApi
public class Conversion {

    /**
     * Shared no-op observer used in place of null, so wikiObserver() never returns null.
     */
    private static final WikiObserver NOOP_WIKI_OBSERVER = new WikiObserver() {};

    private final Map<String, String> inlineCards;
    private final Map<String, MediaConversionInfo> media;
    private final Map<String, String> mentions;
    private WikiObserver wikiObserver;

    Conversion() {
        this.inlineCards = new HashMap<>();
        this.media = new HashMap<>();
        this.mentions = new HashMap<>();
        this.wikiObserver = NOOP_WIKI_OBSERVER;
    }

    /**
     * Copies each map so that entries added to the copy don't appear in proto. The observer is
     * shared.
     */
    Conversion(Conversion proto) {
        this.inlineCards = new HashMap<>(proto.inlineCards);
        this.media = new HashMap<>(proto.media);
        this.mentions = new HashMap<>(proto.mentions);
        this.wikiObserver = proto.wikiObserver;
    }

    // ----------------------------------------------------------------------------------------------------------
    // --- Inline Cards -----------------------------------------------------------------------------------------

    /**
     * Returns the current set of issue keys->urls used
     * for identifying issues detected during conversion.
     * @return Map of issue keys to inline card URLs
     */
    public Map<String, String> inlineCards() {
        // Returns the live map, so changes made through it affect this conversion.
        return inlineCards;
    }

    /**
     * Looks up a single issue key
     *
     * @param issueKey the key to use for rendering an inline card
     * @return URL for the inline card link
     */
    public Optional<String> inlineCard(final String issueKey) {
        return Optional.ofNullable(inlineCards.get(issueKey));
    }

    /**
     * A later call with the same key replaces the earlier URL.
     */
    public Conversion inlineCard(final String issueKey, final String url) {
        inlineCards.put(issueKey, url);
        return this;
    }

    public Conversion inlineCards(final Map<String, String> inlineCards) {
        // Entries with keys already present are overwritten.
        this.inlineCards.putAll(inlineCards);
        return this;
    }

    /**
     * Returns all issue keys.
     */
    public List<String> inlineCardKeys() {
        // Returns a snapshot in HashMap iteration order, not insertion order. Later changes to the
        // cards are not reflected.
        return inlineCards.isEmpty()
                ? List.of()
                : List.copyOf(inlineCards.keySet());
    }

    // ----------------------------------------------------------------------------------------------------------
    // --- Media ------------------------------------------------------------------------------------------------

    /**
     * Returns the current set of media IDs
     * used for identifying media detected during conversion.
     *
     * @return Media IDs used for hydrating ADF
     */
    public Map<String, MediaConversionInfo> media() {
        return media;
    }

    /**
     * Obtain media conversion info for a filename
     *
     * @param original the filename used by the media in the wiki page
     * @return whatever we have available to convert the image with the
     * specified filename.
     */
    public Optional<MediaConversionInfo> media(final String original) {
        return Optional.ofNullable(this.media.get(original));
    }

    /**
     * Associate a file name with the specified ID.
     * This association is used to locate the fragment in AttachmentInfo
     *
     * @param original  the filename used by the media in the wiki page
     * @param transform the ID to use during conversion (i.e. the fileName)
     * @return the same Conversion (for chaining)
     */
    public Conversion media(final String original, final @Nullable String transform) {
        // embed defaults to true here.
        return media(original, new MediaConversionInfo(transform));
    }

    /**
     * Associate a file name with the specified ID.
     * This association is used to locate the fragment in ‚AttachmentInfo`.
     *
     * @param original  the filename used by the media in the wiki page
     * @param transform the ID to use during conversion (i.e. the fileName)
     * @param embed     should the ADF have the image embedded inline
     * @return the same Conversion (for chaining)
     */
    public Conversion media(final String original, final @Nullable String transform, final boolean embed) {
        return media(original, new MediaConversionInfo(transform, embed));
    }

    /**
     * Add conversion info on how to convert the media with this filename
     */
    public Conversion media(final String original, final MediaConversionInfo info) {
        this.media.put(original, info);
        return this;
    }

    /**
     * Entries whose filename is already mapped are overwritten.
     */
    public Conversion media(final Map<String, MediaConversionInfo> media) {
        this.media.putAll(media);
        return this;
    }

    /**
     * Obtain the ID to use in ADF.
     *
     * @param original the filename used by the media in the wiki page
     * @return the media ID
     */
    public String mediaId(final String original) {
        // An empty filename is rejected rather than used as an ID. If the name has no entry, or
        // its entry has no transform, the filename itself is the ID. For example, media("a.png",
        // null) gives "a.png", and media("a.png", "123") gives "123".
        if (original.isEmpty()) {
            throw new AdfException.EmptyProperty("original");
        }
        return Optional.ofNullable(media.get(original))
                .flatMap(MediaConversionInfo::transform)
                .orElse(original);
    }

    // ----------------------------------------------------------------------------------------------------------
    // --- Mentions ---------------------------------------------------------------------------------------------

    public Map<String, String> mentions() {
        // Live map. Keys put into it directly are not lower-cased, unlike those added through
        // mention(String, String).
        return mentions;
    }

    /**
     * Looks up the ADF ID associated with a mention ID.
     *
     * @param original the mention ID
     * @return the ADF ID for the mention, if known
     */
    public Optional<String> mention(final String original) {
        // Looked up lower-cased, as the setters store the keys.
        return Optional.ofNullable(mentions.get(original.toLowerCase(Locale.ROOT)));
    }

    /**
     * Associate a mention ID within Confluence with a new ID for ADF.
     * This association is used to locate the transform for converting mentions.
     *
     * @param original  the Confluence ID
     * @param transform the ID used by ADF
     * @return the same Conversion (for chaining)
     */
    public Conversion mention(final String original, final String transform) {
        // Mention IDs are stored in lower case
        this.mentions.put(original.toLowerCase(Locale.ROOT), transform);
        return this;
    }

    /**
     * Associate a mention ID within Confluence with a new ID for ADF.
     * This association is used to locate the transform for converting mentions.
     *
     * @param mentions a map from the Confluence ID to ADF ID
     * @return the same Conversion (for chaining)
     */
    public Conversion mentions(final Map<String, String> mentions) {
        // Every entry goes through mention(), so keys are lower-cased. Keys that differ only in
        // case collapse into one entry, and the last one iterated wins.
        mentions.forEach(this::mention);
        return this;
    }

    public Conversion wikiObserver(final @Nullable WikiObserver wikiObserver) {
        // Passing null restores the no-op observer.
        this.wikiObserver = wikiObserver != null ? wikiObserver : NOOP_WIKI_OBSERVER;
        return this;
    }

    public WikiObserver wikiObserver() {
        return wikiObserver;
    }

    // --------------------------------------------------------------------------------------------
    // --- Nested Types ---------------------------------------------------------------------------

    /**
     * An optional interface that an application may implement to receive notifications during the conversion
     */
    @PublicSpi
    public interface WikiObserver {
        /**
         * Called during the conversion process as an at mention entry is observed and successfully converted to ADF.
         *
         * @param mentionKey the original mention key used in the wiki markup
         * @param mention    the corresponding ADF mention node
         */
        default void mention(final String mentionKey, final Mention mention) {
        }

        /**
         * Called during the conversion process as a media element is observed and successfully converted to ADF.
         *
         * @param filename the original file name used in the wiki markup
         * @param media    the corresponding ADF media node
         */
        default void media(final String filename, final InternalMediaNode media) {
        }
    }
}
