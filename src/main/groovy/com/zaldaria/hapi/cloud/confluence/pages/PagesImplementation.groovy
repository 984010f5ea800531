/*
 * Reads, creates and searches Confluence pages over the REST API using Unirest. Responses are
 * mapped to PageImpl through MappingUtils, and the error closure it is given throws a
 * PageException. Creation first looks up the space by key to get its id. Search wraps a CQL query
 * in a lazy paginated iterator that follows pagination links and flattens each response's page
 * list into one stream of pages.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageCreationDelegate
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageOperationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.utils.CqlUtils
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.elvera.fixture.groovy.ClosureUtil
import com.elvera.scriptrunner.hapi.PagesImplementationApi

import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest

class PagesImplementation implements PagesImplementationApi<Page> {

    /**
     * Shared instance; the class holds no state of its own.
     */
    static final PagesImplementation PAGES = new PagesImplementation()

    @Override
    Page getById(long id) {
        def response = Unirest.get("${RestApiRoutes.PAGES}/${id}")
            .queryString("status", "current, archived, historical, draft")
            .asString()

        return MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) { throw new PageException("Could not find a page with error: ${it}") }
    }

    Page getById(long id, @DelegatesTo(PageOperationDelegate) Closure<?> specification) {
        def pageOperationDelegate = new PageOperationDelegate()

        // A null specification is skipped, leaving the delegate unconfigured.
        if (specification) {
            ClosureUtil.callWithDelegateFirst(specification, pageOperationDelegate)
        }

        def request = Unirest.get("${RestApiRoutes.PAGES}/${id}")
            .queryString("status", "current, archived, historical, draft")

        // body-format is sent only when the closure set one; otherwise the server's default body
        // format applies.
        if(pageOperationDelegate.bodyFormat()) {
            request.queryString("body-format", pageOperationDelegate.bodyFormat())
        }

        def response = request.asString()

        return MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) { throw new PageException("Could not find a page with error: ${it}") }
    }

    @Override
    Page create(String spaceKey, String pageTitle, @DelegatesTo(PageCreationDelegate) Closure<?> specification = {} ) {
        // The creation request carries a space id, so the given key is resolved first.
        def space = Spaces.getByKey(spaceKey)
        def pageCreationDelegate = new PageCreationDelegate(spaceId: space.id, title: pageTitle)
        // The closure runs after spaceId and title are set, so its settings are applied on top of
        // them.
        ClosureUtil.callWithDelegateFirst(specification, pageCreationDelegate)

        def response = Unirest
            .post(RestApiRoutes.PAGES)
            .header("Content-Type", "application/json")
            .body(pageCreationDelegate).asString()

        return MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) { throw new PageException("Could not create a page with error: ${it}") }
    }

    Iterator<Page> query(String cql, int maxResults = -1) {
        // Example: "space=DEV" becomes "type=page AND (space=DEV)". The parentheses keep an OR in
        // the caller's CQL from bypassing the page filter. A null or blank query becomes
        // "type=page".
        def initialCql = (cql?.trim()) ? "type=page AND (${cql})" : "type=page"
        def limit = PageIterator.getLimit()
        def iterator = PaginationUtils.paginatedIterator(
                CqlUtils.buildSearchPath(initialCql, limit),
                PaginationUtils.&extractPaginationLinks,
                { HttpResponse<String> response ->
                    def parsedJson = MappingUtils.convertResponse(response, Map, ConfluenceErrorCollection) { throw new PageException("Could not search for pages with error: ${it}") }
                    // Each search hit wraps the page in its content field, and only that part is
                    // mapped.
                    parsedJson.results.collect { result -> MappingUtils.objectMapper.convertValue(result.content, PageImpl) }
                }, maxResults)

        def flattenedIterator = IteratorUtils.flatten(iterator)
        // The caller's original CQL is passed here, not the wrapped query.
        return new PageIterator(flattenedIterator, cql)
    }
}
