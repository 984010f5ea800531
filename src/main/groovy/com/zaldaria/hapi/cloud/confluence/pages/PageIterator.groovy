/*
 * Wraps a page iterator, forwarding hasNext and next through @Delegate, and adds a sequential
 * stream view and a short text preview built from a fresh run of the stored CQL, so printing
 * leaves the wrapped iterator unread.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import groovy.transform.Memoized

import java.util.stream.Stream
import java.util.stream.StreamSupport

class PageIterator implements Iterator<Page> {

    private static final int MAX_KEYS = 10

    @Delegate
    private final Iterator<Page> delegate

    private String cql

    PageIterator(Iterator<Page> delegate, String cql){
        this.delegate = delegate
        this.cql = cql
    }

    PageIterator(Iterator<Page> delegate){
        this.delegate = delegate
    }

    static int getLimit() {
        return MAX_KEYS
    }

    // Runs the query again and lists at most getLimit() page ids
    @Memoized
    @Override
    String toString() {
        def pageIterator = PagesImplementation.PAGES.query(cql)
        def pageIds = []
        // With 12 matches this keeps 10 ids, and the leftover hasNext below adds a trailing
        // ellipsis.
        while (pageIds.size() < PageIterator.getLimit() && pageIterator.hasNext()) {
            pageIds << pageIterator.next().id
        }
        def more = pageIterator.hasNext()
        return pageIds ? "[${pageIds.join(', ')}${more ? ', ...' : ''}]" : "[]"
    }

    Stream<Page> stream() {
        // The stream and this iterator share one source, so pages taken by either are gone from
        // the other.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(delegate, 0), false)
    }
}
