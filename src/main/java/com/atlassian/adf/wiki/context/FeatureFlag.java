package com.atlassian.adf.wiki.context;

import com.atlassian.annotations.Internal;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A boolean feature flag with a unique name and owner.
 *
 * Instances of this classes are normally constructed from two parameters:
 *  1. the owner (a class or interface) defing the flag, and
 *  2. the name of the flag.
 *
 * A feature flag is uniquely identified by the combination of its owner's name and flag's name.
 */
public class FeatureFlag {
    /**
     * Requires at least two characters, starting with a letter and ending with a letter or digit.
     * Dots and '$' are allowed, which covers package and nested-class names such as
     * "a.Outer$Inner".
     */
    private static final Pattern LEGAL_OWNER = Pattern.compile("[A-Za-z][A-Za-z0-9_.$]*[A-Za-z0-9]");
    /**
     * An all-caps feature flag suffix, separated by underscores, like "MINY_MINX".
     * The first character must be a letter, and the last must be letter or digit.
     * Numbers and non-leading underscores are allowed in between.
     */
    private static final Pattern LEGAL_SUFFIX = Pattern.compile("[A-Z][A-Z0-9_]+[A-Z0-9]");

    /**
     * The unique key: the owner's class name, a dot (.), and the suffix.
     */
    private final String key;

    private FeatureFlag(final String key) {
        this.key = key;
    }

    /**
     * Constructs a feature flag from its complete (unified) key, reversing the
     * default construction done by {@link #key()}.
     *
     * This is effectively a deserialization factory method; all normal instantiations
     * should be done via other constructors.
     *
     * @param key the unique key for the flag
     */
    @Internal
    public static FeatureFlag fromKey(final String key) {
        // No validation is done here, so keys that the constructor would reject are accepted.
        return new FeatureFlag(key);
    }

    /**
     * Constructs a feature flag with the provided owner and name.
     * The owner is used by clients for scoping; if not used in this way,
     * an {@link Object} is often sufficient.
     * The unique key is formed by joining the name of the owner class,
     * a dot (.), and the feature flag's suffix.
     *
     * @param owner the non-{@code null} owner (a class or interface) defining this flag
     * @param suffix the feature suffix
     * @throws IllegalArgumentException if either the {@code owner} or {@code suffix} is malformed
     */
    public FeatureFlag(final Class<?> owner, final String suffix) {
        validateOwner(owner);
        validateSuffix(suffix);
        // For example, Object.class with suffix "NEW_FLAG" gives the key
        // "java.lang.Object.NEW_FLAG".
        this.key = owner.getName() + "." + suffix;
    }

    /**
     * Returns the key uniquely identifying this feature flag within a namespace.
     * This is used when interacting with legacy or external systems.
     *
     * @return the feature flag's unique key
     * @see #fromKey(String)
     */
    public String key() {
        return key;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality depends on the key alone, so fromKey(f.key()) equals f.
        return this == o || o instanceof FeatureFlag && ((FeatureFlag) o).key.equals(key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() {
        return key;
    }

    private static void validateOwner(final Class<?> owner) {
        Objects.requireNonNull(owner, "owner");
        // A primitive name such as "int" would pass LEGAL_OWNER, so it needs its own check.
        if (owner.isPrimitive()) {
            invalidOwner(owner, "primitive");
        }
        if (owner.isArray()) {
            invalidOwner(owner, "array");
        }
        // Anonymous class names such as "a.Outer$1" end in a digit and would pass LEGAL_OWNER, so
        // they are rejected explicitly.
        if (owner.isAnonymousClass()) {
            invalidOwner(owner, "anonymous");
        }
        if (owner.isSynthetic()) {
            invalidOwner(owner, "synthetic");
        }
        if (!LEGAL_OWNER.matcher(owner.getName()).matches()) {
            invalidOwner(owner, "malformed");
        }
    }

    private static void invalidOwner(final Class<?> owner, final String reason) {
        throw new IllegalArgumentException("Invalid owner [" + owner.getName() + "]: " + reason);
    }

    private static void validateSuffix(final String suffix) {
        Objects.requireNonNull(suffix, "suffix");
        if (!LEGAL_SUFFIX.matcher(suffix).matches()) {
            throw new IllegalArgumentException("Invalid suffix [" + suffix + "]: malformed");
        }
    }
}
