/*
 * Wraps the Confluence REST client's space model as a space object that performs its own REST
 * calls through Unirest. Each public method first records a usage metric, and the getters read the
 * inherited fields directly, turning the string ids into numbers. Permissions and pages are
 * fetched page by page: PaginationUtils follows the pagination links, a closure turns each HTTP
 * response into a list of model objects, and IteratorUtils flattens those lists into one iterator
 * of items. deleteAllPages walks getAllPages and compares against homepageId, and update sends the
 * current fields merged with the caller's changes.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.SpaceException
import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.zaldaria.hapi.cloud.confluence.pages.PageImpl
import com.zaldaria.hapi.cloud.confluence.pages.PageIterator
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageOperationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpaceIterator
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpacePermissionsIterator
import com.zaldaria.hapi.cloud.confluence.utils.PaginationUtils
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.IteratorUtils
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv2.model.SpacePermission
import com.atlassian.confluence.rest.clientv2.model.SpaceStatus
import com.atlassian.confluence.rest.clientv2.model.SpaceType
import com.fasterxml.jackson.core.type.TypeReference
import com.elvera.fixture.groovy.ClosureUtil
import io.github.openunirest.http.HttpResponse
import io.github.openunirest.http.Unirest
import java.time.OffsetDateTime

class SpaceImpl extends com.atlassian.confluence.rest.clientv2.model.Space implements Space {

    @Override
    long getId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getId')
        // The field is read with .@ so the call does not come back into this override.
        // Long.parseLong throws NumberFormatException when the stored id is null or not numeric.
        return Long.parseLong(super.@id)
    }

    @Override
    String getKey() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getKey')
        return super.@key
    }

    @Override
    String getName() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getName')
        return super.@name
    }

    @Override
    SpaceType getType() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getType')
        return super.@type
    }

    @Override
    SpaceStatus getStatus() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getStatus')
        return super.@status
    }

    @Override
    String getAuthorId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getAuthorId')
        return super.@authorId
    }

    @Override
    OffsetDateTime getCreatedAt() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getCreatedAt')
        return super.@createdAt
    }

    @Override
    Long getHomepageId() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getHomepageId')
        // The inherited field is a string; a space without a homepage gives null, and parseLong
        // throws NumberFormatException when the id is not numeric.
        return super.@homepageId == null ? null : Long.parseLong(super.@homepageId)
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'delete')
        // The route is built from the space key, not the numeric id.
        def response = Unirest.delete(RestApiRoutes.space(this.key)).asString()

        // Only 202 counts as success; any other status, even another 2xx, raises SpaceException
        // with the status code and text.
        if (response.status != 202)
            throw new SpaceException("Error while deleting space: ${response.status} ${response.statusText}. ")
    }

    @Override
    SpacePermissionsIterator getPermissions() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getPermissions')
        // Passing -1 means no limit parameter is added to the request path.
        return getPermissionsInternal(-1)
    }

    SpacePermissionsIterator getPermissions(int limit) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getPermissions')
        return getPermissionsInternal(limit)
    }

    private SpacePermissionsIterator getPermissionsInternal(int limit) {
        def spaceId = this.getId()
        def initialPath = RestApiRoutes.spacePermissions(spaceId)

        // A limit of zero or less leaves the path bare, so the server's default page size applies;
        // for example, 25 gives "...?limit=25". The same limit is also passed to the paginated
        // iterator.
        if (limit > 0) {
            initialPath += "?limit=$limit"
        }

        // Each response is mapped to SpacePermissionList, and an error body becomes a
        // SpaceException. The results are then converted to SpacePermission objects, so every
        // pagination step yields a list.
        def iterator = PaginationUtils.paginatedIterator(initialPath,
                PaginationUtils.&extractPaginationLinks, { HttpResponse<String> response ->
            def parsed = MappingUtils.convertResponse(response, SpacePermissionList,
                    ConfluenceErrorCollection, { throw new SpaceException("Could not fetch permissions for space ${it}") })

            return MappingUtils.objectMapper.convertValue(parsed.results, new TypeReference<List<SpacePermission>>() {})
        }, limit)

        // Flattening turns the iterator of per-response lists into one iterator of single
        // permissions. Reading this.id goes through getId, which records another metric and
        // parses the id again.
        return new SpacePermissionsIterator(IteratorUtils.flatten(iterator), this.id)
    }

    @Override
    Iterator<Page> getAllPages(@DelegatesTo(PageOperationDelegate) final Closure specification = null) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'getAllPages')
        def pageOperationDelegate = new PageOperationDelegate()

        // With delegate-first resolution, unqualified calls inside the closure reach the delegate;
        // a null closure keeps the defaults.
        if(specification) {
            ClosureUtil.callWithDelegateFirst(specification, pageOperationDelegate)
        }

        // Both current and archived pages are requested, using SpaceIterator's page size.
        def initialPath = "${RestApiRoutes.pages(this.id)}?status=current,archived&limit=${SpaceIterator.getLimit()}"

        // The body-format parameter is sent only when the closure set one.
        if(pageOperationDelegate.bodyFormat()) {
            initialPath += "&body-format=${ pageOperationDelegate.bodyFormat() }"
        }

        // As on the permissions path, an error body becomes a SpaceException.
        def iterator = PaginationUtils.paginatedIterator(initialPath, PaginationUtils.&extractPaginationLinks, { HttpResponse<String> response ->
            def parsedJson = MappingUtils.convertResponse(response, Map, ConfluenceErrorCollection,
                    { throw new SpaceException("Could not fetch pages for space ${it}") })

            return parsedJson.results.collect { result ->
                return MappingUtils.objectMapper.convertValue(result, PageImpl)
            }
        })

        def flattenedIterator = IteratorUtils.flatten(iterator)
        return new PageIterator(flattenedIterator)
    }

    @Override
    void deleteAllPages() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'deleteAllPages')
        def allPages = getAllPages()
        // The space's homepage is kept
        allPages.each {
            // Pages are deleted one request at a time during iteration. homepageId is parsed again
            // for each page.
            if(it.id != homepageId) it.delete()
        }
    }

    @Override
    Space update(@DelegatesTo(SpaceUpdateDelegate) Closure specification) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.confluence.spaces.SpaceImpl', 'update')
        // The delegate starts from the current key, status and name, so the closure only needs to
        // set what changes.
        def spaceUpdateDelegate = new SpaceUpdateDelegate(key:this.key, status:this.status, name:this.name)
        ClosureUtil.callWithDelegateFirst(specification, spaceUpdateDelegate)
        // The type is set after the closure runs, so it always overwrites any type the closure
        // set.
        spaceUpdateDelegate.setType(this.type)

        def response = Unirest.put(RestApiRoutes.space(this.key))
                .header("Content-Type", "application/json")
                .body(spaceUpdateDelegate)
                .asString()

        // The result is a new SpaceImpl built from the response, and this instance keeps its old
        // values, so callers must use the returned space.
        return MappingUtils.convertResponse(response, SpaceImpl.class, ConfluenceErrorCollection,
                { throw new SpaceException("Could not update space with error: ${it}") })
    }
}
