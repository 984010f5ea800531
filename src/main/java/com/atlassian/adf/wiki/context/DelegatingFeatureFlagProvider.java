/*
 * Wraps an application's feature flag provider so that a failing lookup reads as a disabled flag
 * instead of reaching the caller. Failures are logged at most about once per second, timed by a
 * volatile timestamp that all callers of one wrapper share.
 */
package com.atlassian.adf.wiki.context;

import com.atlassian.annotations.Internal;

import java.time.Duration;
import java.time.Instant;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Internal
class DelegatingFeatureFlagProvider implements FeatureFlagProvider {
    private static final Logger LOG = LoggerFactory.getLogger(DelegatingFeatureFlagProvider.class);
    private static final Duration MINIMUM_LOG_INTERVAL = Duration.ofSeconds(1);

    private final FeatureFlagProvider delegate;
    private volatile Instant lastLoggedAt = Instant.EPOCH;

    /**
     * A provider that is already wrapped is returned unchanged, so wrapping twice adds no second
     * layer.
     */
    static FeatureFlagProvider wrap(final FeatureFlagProvider delegate) {
        return (delegate instanceof DelegatingFeatureFlagProvider)
                ? delegate
                : new DelegatingFeatureFlagProvider(delegate);
    }

    DelegatingFeatureFlagProvider(final FeatureFlagProvider delegate) {
        this.delegate = Objects.requireNonNull(delegate, "delegate");
    }

    @Override
    public boolean isEnabled(final FeatureFlag flag) {
        Objects.requireNonNull(flag, "flag");
        try {
            return delegate.isEnabled(flag);
        } catch (RuntimeException | LinkageError e) {
            if (shouldLog()) {
                LOG.error("Error retrieving boolean feature flag '" + flag + "'", e);
            }
            return false; // the provider failed, so report the flag as disabled
        }
    }

    /**
     * The timestamp starts at EPOCH, so the first failure always logs. For example, failures at
     * 0.0s and 0.4s log once, and a third failure at 1.2s logs again.
     */
    private boolean shouldLog() {
        final Instant doNotLogBefore = lastLoggedAt.plus(MINIMUM_LOG_INTERVAL);
        final Instant now = Instant.now();
        if (now.isBefore(doNotLogBefore)) {
            return false;
        }
        lastLoggedAt = now;
        return true;
    }
}
