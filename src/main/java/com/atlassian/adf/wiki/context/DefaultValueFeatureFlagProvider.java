package com.atlassian.adf.wiki.context;

import com.atlassian.annotations.Internal;

/**
 * Singleton used when no provider is configured. It reports every flag as disabled.
 */
@Internal
class DefaultValueFeatureFlagProvider implements FeatureFlagProvider {
    private static final DefaultValueFeatureFlagProvider INSTANCE = new DefaultValueFeatureFlagProvider();

    public static DefaultValueFeatureFlagProvider getInstance() {
        return INSTANCE;
    }

    private DefaultValueFeatureFlagProvider() {
    }

    @Override
    public boolean isEnabled(final FeatureFlag key) {
        // This returns the default value of the boolean feature flag
        // when an actual value cannot be retrieved
        return false;
    }
}
