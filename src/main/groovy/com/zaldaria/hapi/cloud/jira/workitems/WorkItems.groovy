/*
 * Offers work-item names for Issues lookup, creation, counting and search. Each method records its
 * own metric, then brackets the call into Issues with pushSuppressAll and popSuppressAll on
 * CloudMetricsCollector. The pop sits in a finally block so every push is undone, even when Issues
 * throws.
 */
package com.zaldaria.hapi.cloud.jira.workitems

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.IssueIterator
import com.zaldaria.hapi.cloud.jira.issues.Issues
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate

class WorkItems {

    /**
     * Get work item by key.  Alias for {@link Issues#getByKey(java.lang.String)}
     */
    static WorkItem getByKey(String key) {
        CloudMetricsCollector.collect WorkItems.name, "getByKey"
        // This is pushed only after collect, so this method's own metric is recorded before
        // suppression starts.
        CloudMetricsCollector.pushSuppressAll()
        WorkItem issue
        try {
            issue = Issues.getByKey(key)
        }
        finally {
            // Popping in finally stops an exception from Issues leaving suppression pushed for
            // later, unrelated calls.
            CloudMetricsCollector.popSuppressAll()
        }
        return issue

    }

    /**
     * Create a work item in the given space and type.  Alias for {@link Issues#create(java.lang.String, java.lang.String, groovy.lang.Closure)}
     */
    static WorkItem create(String spaceKey, String workTypeName, @DelegatesTo(IssueCreationDelegate) Closure specification) {
        CloudMetricsCollector.collect WorkItems.name, "create"
        CloudMetricsCollector.pushSuppressAll()
        WorkItem issue
        try {
            issue = Issues.create(spaceKey, workTypeName, specification)
        }
        finally {
            CloudMetricsCollector.popSuppressAll()
        }
        return issue
    }

    /**
     * Get the total count of work items using the supplied jql query.  Alias for {@link Issues#count(java.lang.String)}
     */
    static long count(String jql) {
        CloudMetricsCollector.collect WorkItems.name, "count"
        CloudMetricsCollector.pushSuppressAll()
        long result
        try {
            result = Issues.count(jql)
        }
        finally {
            CloudMetricsCollector.popSuppressAll()
        }
        return result

    }

    /**
     * Return an Iterator of Work Items produced by the supplied jql search.  Alias for {@link Issues#search(java.lang.String)}
     */
    static IssueIterator search(String jql) {
        CloudMetricsCollector.collect WorkItems.name, "search"
        CloudMetricsCollector.pushSuppressAll()
        IssueIterator result
        try {
            // The iterator is returned after the pop, so any work it does when it is consumed
            // later runs without suppression.
            result = Issues.search(jql)
        }
        finally {
            CloudMetricsCollector.popSuppressAll()
        }
        return result
    }

}
