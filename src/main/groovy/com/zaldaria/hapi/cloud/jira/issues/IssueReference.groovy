/*
 * Wraps an issue key or numeric id so that issue data is loaded lazily. Key and id are answered
 * without a Jira call when the reference already has that form. Other IssueImpl methods are
 * forwarded to an issue fetched once, on first use. Updates go through IssueUpdateOperation, which
 * is given a callback that tries a refresh when an update fails. Each public method first records
 * a metrics call.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.cloud.jira.workitems.WorkItem
import com.zaldaria.hapi.jira.exceptions.issues.IssueRetrievalException
import com.zaldaria.hapi.jira.exceptions.issues.IssueUpdateException
import groovy.transform.PackageScope

import io.github.openunirest.http.exceptions.UnirestException

import static com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector.collect

/**
 * Provides a means to reference an issue. No Jira queries are made until needed.
 * Some methods require retrieval of the issue. This can be expensive for repeated calls so be careful.
 */
class IssueReference implements WorkItem {

    private final String reference
    /**
     * True only for all-digit references such as "10042", which are treated as ids; "PRJ-7" counts
     * as a key.
     */
    private final boolean referenceIsId

    /**
     * The referenced issue, retrieved from Jira the first time it is accessed
     */
    @Lazy
    @Delegate(methodAnnotations = true)
    private IssueImpl delegate = IssuesImplementation.ISSUES.getByKey(reference)

    IssueReference(String keyOrId) {
        if (!keyOrId?.trim()) throw new IllegalArgumentException("Issue key must not be blank")
        reference = keyOrId
        // Blank input is rejected just above, so an empty string never reaches this all-digits
        // test.
        referenceIsId = keyOrId.chars().allMatch(Character.&isDigit)
    }

    @Override
    String getKey() {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'getKey')
        // An id reference needs the lazy fetch to learn the key.
        referenceIsId ? delegate.key : reference
    }

    @Override
    String getId() {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'getId')
        referenceIsId ? reference : delegate.id
    }

    @PackageScope
    String getUpdateTarget() {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'getUpdateTarget')
        reference
    }

    @Override
    Issue update(
        @DelegatesTo(IssueUpdateDelegate) Closure<?> specification
    ) {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'update')
        IssueUpdateOperation.update(this, specification, this.&checkRetrievalAfterFailure)

        // A new reference is returned because this one's delegate may already be cached from
        // before the update.
        new IssueReference(reference)
    }

    /**
     * If the issue can't be refetched, that error is thrown with the update failure suppressed on
     * it; I/O or HTTP errors are instead attached to the update failure.
     */
    private void checkRetrievalAfterFailure(IssueUpdateException updateFailure) {
        try {
            this.refresh()
        } catch (IssueRetrievalException retrievalFailure) {
            retrievalFailure.addSuppressed(updateFailure)
            throw retrievalFailure
        } catch (IOException | UnirestException verificationFailure) {
            updateFailure.addSuppressed(verificationFailure)
        }
    }

    @Override
    Issue refresh() {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'refresh')
        // Fetches the issue on every call and leaves the cached delegate unchanged.
        IssuesImplementation.ISSUES.getByKey(reference)
    }

    @Override
    String toString() {
        collect('com.zaldaria.hapi.cloud.jira.issues.IssueReference', 'toString')
        getKey()
    }

}
