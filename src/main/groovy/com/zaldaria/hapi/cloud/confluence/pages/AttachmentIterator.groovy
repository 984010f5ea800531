/*
 * Flattens a paginated attachment listing into one sequence of Attachment objects. PaginationUtils
 * walks the pages from the starting URL, following links that extractPaginationLinks finds. Each
 * page's response body is parsed as JSON, and its results are mapped to Attachment. Pages are
 * fetched lazily from hasNext.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv2.model.Attachment

import groovy.json.JsonSlurper
import groovy.lang.Closure

class AttachmentIterator implements Iterator<Attachment> {

    private final Iterator<List<Attachment>> pageIterator
    private Iterator<Attachment> current = Collections.emptyIterator()

    AttachmentIterator(String initialUrl) {
        this.pageIterator = PaginationUtils.paginatedIterator(
                initialUrl,
                PaginationUtils.&extractPaginationLinks,
                mapResultsToAttachments()
        )
    }

    @Override
    boolean hasNext() {
        // This loops instead of checking once, so an empty page does not end iteration while later
        // pages remain.
        while (!current.hasNext() && pageIterator.hasNext()) {
            current = pageIterator.next().iterator()
        }
        current.hasNext()
    }

    @Override
    Attachment next() {
        // Calling hasNext here lets next work without a prior hasNext call and skips any empty
        // pages.
        if (!hasNext()) {
            throw new NoSuchElementException()
        }
        return current.next()
    }

    private static Closure<List<Attachment>> mapResultsToAttachments() {
        return { response ->
            def parsed = new JsonSlurper().parseText(response.body)
            // The shared object mapper converts each parsed result entry to an Attachment.
            return parsed.results.collect { raw ->
                MappingUtils.objectMapper.convertValue(raw, Attachment)
            }
        }
    }
}
