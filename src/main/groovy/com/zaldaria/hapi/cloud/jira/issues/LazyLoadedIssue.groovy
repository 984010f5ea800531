/*
 * Wraps a just-created issue so that its key, id and self link come from the creation response
 * without a fetch. All other members go to a lazily loaded full issue, fetched by key on first
 * use.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.workitems.WorkItem
import com.atlassian.jira.rest.clientv3.model.CreatedIssue

class LazyLoadedIssue implements WorkItem {
    /**
     * Creation response whose key drives the deferred fetch.
     */
    private final CreatedIssue createdIssue

    // The full issue is only fetched by key the first time a delegated member is used
    @Delegate(methodAnnotations = true)
    @Lazy
    IssueImpl delegate = { IssuesImplementation.ISSUES.getByKey(createdIssue.key) }()

    LazyLoadedIssue(CreatedIssue createdIssue) {
        this.createdIssue = createdIssue
    }

    @Override
    String getKey() {
        createdIssue.key
    }

    @Override
    String getId() {
        createdIssue.id
    }

    @Override
    String getSelf() {
        createdIssue.self
    }

    @Override
    String toString() {
        // Uses the creation key, so printing never triggers the fetch.
        key
    }
}
