package com.atlassian.adf.wiki.context;

import com.atlassian.annotations.PublicSpi;

/**
 * Provides boolean values for feature flags.
 *
 * If this provider is unable to retrieve a flag value,
 * the flag's default value will be used instead.
 */
@PublicSpi
public interface FeatureFlagProvider {
    /**
     * @param flag a feature flag
     * @return the feature flag's value, or
     *         the flag's default value if the value cannot be retrieved,
     *
     * @see FeatureFlag
     */
    boolean isEnabled(FeatureFlag flag);
}
