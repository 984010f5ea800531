/*
 * Checks how CloudMetricsCollector counts calls. A count starts only after setUp, and
 * getAndResetMetrics hands back the map and ends collection. The Tracked fixture shows that a
 * @CloudTracked class counts each public method it runs, including one called from inside another,
 * while a @SuppressTracking method counts once and hides the calls it makes. Calls that the
 * issue-side Spaces makes through Projects are counted only under Spaces. The counts helper turns
 * each InvocationEntity key into its "class:method" string so that the asserts can compare plain
 * maps.
 */
package com.zaldaria.hapi.cloud.analytics

import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import org.junit.jupiter.api.Test
import standin.StandInTest

/**
 * The annotation alone makes this class's methods counted; the test below shows helper counted
 * even when greet calls it.
 */
@CloudTracked
class Tracked {
    String greet(String name) {
        "Hello, ${helper(name)}"
    }

    String helper(String name) {
        name.toUpperCase()
    }

    /**
     * Counted once itself, but the greet and helper calls it makes are not counted.
     */
    @SuppressTracking
    String greetQuietly(String name) {
        greet(name)
    }
}

class MetricsTest extends StandInTest {

    /**
     * Entity keys print as "fully.qualified.Class:method", for example
     * "com.zaldaria.hapi.cloud.analytics.Tracked:greet".
     */
    private static Map<String, Long> counts(Map<InvocationEntity, ?> metrics) {
        metrics.collectEntries { entity, count -> [entity.toString(), count.longValue()] }
    }

    @Test
    void libraryCallsAreCountedOnlyWhileCollecting() {
        // Made before setUp, so this create is not counted; the later getByKey on UN still is,
        // which gives getByKey a count of 2.
        Spaces.create('Untracked', 'UN') {}
        CloudMetricsCollector.setUp()
        Spaces.create('Tracked', 'TR') {}
        Spaces.getByKey('TR')
        Spaces.getByKey('UN')
        def metrics = counts(CloudMetricsCollector.getAndResetMetrics())
        assert metrics['com.zaldaria.hapi.cloud.confluence.spaces.Spaces:create'] == 1
        assert metrics['com.zaldaria.hapi.cloud.confluence.spaces.Spaces:getByKey'] == 2
        // The reset leaves no collection running, so a second call returns null rather than an
        // empty map.
        assert CloudMetricsCollector.getAndResetMetrics() == null
    }

    @Test
    void trackedClassCountsItsPublicMethodsAndSuppressesCallsInsideASuppressedOne() {
        CloudMetricsCollector.setUp()
        assert new Tracked().greet('a') == 'Hello, A'
        assert new Tracked().greetQuietly('b') == 'Hello, B'
        assert counts(CloudMetricsCollector.getAndResetMetrics()) == [
                'com.zaldaria.hapi.cloud.analytics.Tracked:greet'       : 1L,
                'com.zaldaria.hapi.cloud.analytics.Tracked:helper'      : 1L,
                'com.zaldaria.hapi.cloud.analytics.Tracked:greetQuietly': 1L]
    }

    @Test
    void callsMadeForAnIssueSideSpaceAreNotCountedAsProjectCalls() {
        CloudMetricsCollector.setUp()
        com.zaldaria.hapi.cloud.jira.spaces.Spaces.create('MET', 'Metrics')
        def metrics = counts(CloudMetricsCollector.getAndResetMetrics())
        assert metrics['com.zaldaria.hapi.cloud.jira.spaces.Spaces:create'] == 1
        // Projects.create runs inside the suppression push and pop of the issue-side Spaces, so no
        // key under the projects package may appear.
        assert !metrics.keySet().any { it.startsWith('com.zaldaria.hapi.cloud.jira.projects.') }
    }
}
