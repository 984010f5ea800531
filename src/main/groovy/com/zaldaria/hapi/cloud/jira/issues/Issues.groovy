/*
 * Static entry points for issue lookup, creation, counting and JQL search. Each method first
 * records a usage metric under its own name. Every method except getByKey then delegates to
 * IssuesImplementation.ISSUES.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate

class Issues {

    static Issue getByKey(final String key) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'getByKey')
        // Makes no call to ISSUES here and only wraps the key, so a wrong key is not detected at
        // this point.
        new IssueReference(key)
    }

    static Issue create(
            final String projectKey,
            final String issueTypeName,
            @DelegatesTo(IssueCreationDelegate) final Closure<?> specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'create')
        IssuesImplementation.ISSUES.create(projectKey, issueTypeName, specification)
    }

    static long count(final String jql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'count')
        IssuesImplementation.ISSUES.count(jql)
    }

    static IssueIterator search(final String jql) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.Issues', 'search')
        // The returned IssueIterator runs its own preview queries when printed.
        IssuesImplementation.ISSUES.query(jql)
    }
}
