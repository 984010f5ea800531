package com.atlassian.adf.wiki.context;

import com.atlassian.adf.parser.JsonParser;

import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * Holds the settings for converting documents. copy() gives a Context whose Conversion, Hydration,
 * Defaults and Limits can change without touching this one.
 */
public class Context {
    private final JsonParser jsonParser;
    private final Conversion conversion;
    private final Hydration hydration;
    private final Defaults defaults;
    private final Limits limits;
    @Nullable private Pattern issueKeyRegex;
    /**
     * Never null, because the setter turns null into QUIET, so reportTokenError needs no null
     * check.
     */
    private TokenErrCallback tokenErrCallback = TokenErrCallback.QUIET;
    private FeatureFlagProvider featureFlagProvider;

    Context(final JsonParser jsonParser) {
        this.jsonParser = Objects.requireNonNull(jsonParser, "jsonParser");
        this.conversion = new Conversion();
        this.hydration = new Hydration();
        this.defaults = new Defaults();
        this.limits = new Limits();
        // With no provider set, every flag reads as disabled.
        this.featureFlagProvider = DefaultValueFeatureFlagProvider.getInstance();
    }

    /**
     * The mutable settings objects are copied so that edits to one Context don't reach the other.
     * The parser, callback and flag provider are shared by reference.
     */
    Context(final Context proto) {
        this.jsonParser = proto.jsonParser;
        this.conversion = new Conversion(proto.conversion);
        this.hydration = new Hydration(proto.hydration);
        this.defaults = new Defaults(proto.defaults);
        this.limits = new Limits(proto.limits);
        this.issueKeyRegex = proto.issueKeyRegex; // immutable, reuse existing
        this.tokenErrCallback = proto.tokenErrCallback;
        this.featureFlagProvider = proto.featureFlagProvider;
    }

    /**
     * Create a new context
     * with the specified JSON parser
     * using default settings for everything else.
     * @param jsonParser the JSON parser to use for converting JSON text to objects
     * @return a context suitable for converting documents
     */
    public static Context context(final JsonParser jsonParser) {
        return new Context(jsonParser);
    }

    public Context copy() {
        return new Context(this);
    }

    /**
     * Regular expression specifying Jira Issue key format
     */
    public Optional<Pattern> issueKeyRegex() {
        return Optional.ofNullable(issueKeyRegex);
    }

    /**
     * Sets the Issue key pattern.
     * Note that this will be interpreted as a case-sensitive regex.
     * If your issue keys are case-insensitive, make sure yours matches upper- and
     * lower-case.
     * @param issueKeyRegex a pattern matching Jira Issue Keys
     * @return the same Context (for chaining)
     */
    public Context issueKeyRegex(@Nullable final String issueKeyRegex) {
        // If the regex is invalid, Pattern.compile throws before the field is assigned, so the
        // previous pattern stays in place.
        this.issueKeyRegex = issueKeyRegex != null ? Pattern.compile(issueKeyRegex) : null;
        return this;
    }

    /**
     * @see #issueKeyRegex(String)
     */
    public Context issueKeyRegex(@Nullable final Pattern issueKeyRegex) {
        this.issueKeyRegex = issueKeyRegex;
        return this;
    }

    public void reportTokenError(final String tokenType, final RuntimeException ex) {
        tokenErrCallback.accept(tokenType, ex);
    }

    public Context tokenErrCallback(@Nullable final TokenErrCallback tokenErrCallback) {
        this.tokenErrCallback = tokenErrCallback != null ? tokenErrCallback : TokenErrCallback.QUIET;
        return this;
    }

    public Context featureFlagProvider(@Nullable final FeatureFlagProvider featureFlagProvider) {
        // Wrapping makes a provider that throws report the flag as disabled instead of failing the
        // conversion. wrap() does not nest wrappers when an already wrapped provider is passed in
        // again. Null restores the all-disabled default.
        this.featureFlagProvider = featureFlagProvider != null
                ? DelegatingFeatureFlagProvider.wrap(featureFlagProvider)
                : DefaultValueFeatureFlagProvider.getInstance();
        return this;
    }

    public boolean isEnabled(final FeatureFlag flag) {
        return featureFlagProvider.isEnabled(flag);
    }

    public Conversion conversion() {
        return conversion;
    }

    public Hydration hydration() {
        return hydration;
    }

    public Defaults defaults() {
        return defaults;
    }

    public Limits limits() {
        return limits;
    }

    public JsonParser jsonParser() {
        return jsonParser;
    }
}
