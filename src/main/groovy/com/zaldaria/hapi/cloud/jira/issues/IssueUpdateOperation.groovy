/*
 * Applies a closure-based edit to a Jira issue with a single PUT to the REST v3 issue endpoint.
 * The specification runs delegate-first against an IssueUpdateDelegate, and that delegate's
 * deferred operations are then flushed. Its fields and update maps become the JSON body. On
 * failure an IssueUpdateException is built, handed to the optional callback and then thrown.
 */
package com.zaldaria.hapi.cloud.jira.issues

import com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate
import com.zaldaria.hapi.jira.exceptions.issues.IssueUpdateException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.elvera.fixture.groovy.ClosureUtil
import groovy.transform.PackageScope

import io.github.openunirest.http.Unirest

import java.util.function.Consumer

@PackageScope
class IssueUpdateOperation {

    static void update(
            final Issue originalIssue,
            @DelegatesTo(IssueUpdateDelegate) Closure<?> specification,
            final Consumer<IssueUpdateException> onRejectedUpdate = { }) {

        def delegate = ClosureUtil.callWithDelegateFirst(specification,
                new IssueUpdateDelegate(targetOf(originalIssue), originalIssue)
        )

        // Runs before fields and update are read, so whatever the deferred operations record
        // reaches the request body.
        delegate.runDeferredOperations()

        final def body = [
                fields: delegate.fields,
                update: delegate.update,
        ]

        def issueIdOrKey = targetOf(originalIssue)

        def response = Unirest.put("/rest/api/3/issue/${issueIdOrKey}")
                .header('Content-Type', 'application/json')
                .queryString('overrideScreenSecurity', delegate.skipScreenCheck)
                .body(MappingUtils.objectMapper.writeValueAsString(body))
                .asString()

        MappingUtils.convertResponse(response, ErrorCollection) {
            final def failure = new IssueUpdateException(it)
            // The callback only observes the failure. The exception is thrown afterwards
            // regardless of what the callback does.
            onRejectedUpdate.accept(failure)
            throw failure
        }
    }

    private static String targetOf(final Issue issue) {
        // An IssueReference supplies its own updateTarget. Otherwise the key is used, falling back
        // to the id when the key is null or empty.
        issue instanceof IssueReference ? issue.updateTarget : issue.key ?: issue.id
    }
}
