/*
 * Contract for a Confluence space: read-only identity and metadata typed with the v2 REST client
 * model, plus actions that delete the space, walk its permissions and pages, remove its pages and
 * update it. Page listing and update take closures typed for PageOperationDelegate or
 * SpaceUpdateDelegate, which set up the request.
 */
package com.zaldaria.hapi.cloud.confluence.spaces

import com.zaldaria.hapi.cloud.confluence.pages.Page
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageOperationDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.delegates.SpaceUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.iterators.SpacePermissionsIterator
import com.atlassian.confluence.rest.clientv2.model.SpaceStatus
import com.atlassian.confluence.rest.clientv2.model.SpaceType

import java.time.OffsetDateTime

interface Space {

    long getId()
    String getKey()
    String getName()
    SpaceType getType()
    SpaceStatus getStatus()
    String getAuthorId()
    OffsetDateTime getCreatedAt()
    /**
     * Boxed, so unlike the primitive id this may return null.
     */
    Long getHomepageId()
    void delete()
    SpacePermissionsIterator getPermissions()
    Iterator<Page> getAllPages(@DelegatesTo(PageOperationDelegate) Closure specification)
    void deleteAllPages()
    /**
     * Returns a Space, so callers can chain on the updated result.
     */
    Space update(@DelegatesTo(SpaceUpdateDelegate) Closure specification)
}
