/*
 * Wraps an issue iterator together with the JQL that produced it. Iteration and streaming consume
 * the wrapped iterator, while toString builds a short key preview from separate queries on
 * IssuesImplementation.ISSUES.
 */
package com.zaldaria.hapi.cloud.jira.issues

import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

class IssueIterator implements Iterator<Issue> {

    @Delegate
    private final Iterator<Issue> delegate
    private final String jql
    private static final int MAX_KEYS = 10

    IssueIterator(Iterator<Issue> delegate, String jql) {
        this.delegate = delegate
        this.jql = jql
    }

    @Override
    @Memoized
    String toString() {
        // Uses a new key-only query capped at MAX_KEYS instead of the delegate, so printing never
        // advances the caller's iteration.
        final def issueIterator = IssuesImplementation.ISSUES.query(jql, ['key'] as String[], '', MAX_KEYS)

        final def issueKeys = []
        for (def i = 0; i < MAX_KEYS && issueIterator.hasNext(); i++) {
            final Issue issue = issueIterator.next()
            issueKeys.add(issue.key)
        }

        if (!issueKeys) {
            return '[]'
        }

        final def count = IssuesImplementation.ISSUES.count(jql)
        // With 25 matches this gives the first ten keys followed by "and 15 more". With 7 matches
        // it lists all seven.
        count > MAX_KEYS ? "[${issueKeys.join(', ')} and ${count - MAX_KEYS} more]" : "[${issueKeys.join(', ')}]"
    }

    Stream<Issue> stream() {
        // Takes no characteristics and builds a sequential stream over the same delegate, so it
        // shares position with hasNext and next.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
    }
}
