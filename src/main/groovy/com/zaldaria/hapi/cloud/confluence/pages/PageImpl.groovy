/*
 * Wraps a Confluence Cloud page model so scripts can read its fields and act on the page through
 * REST calls. Every method first records a usage metric with CloudMetricsCollector, then either
 * returns the inherited model field or sends a Unirest request to a route built by RestApiRoutes.
 * JSON responses are mapped with MappingUtils, and error bodies become PageException or
 * LabelsException. update and addComment return a new PageImpl built from the response, so the
 * instance they are called on keeps its old field values.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.confluence.exceptions.ConfluenceErrorCollection
import com.zaldaria.hapi.cloud.confluence.exceptions.LabelsException
import com.zaldaria.hapi.cloud.confluence.exceptions.PageException
import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.pages.labels.LabelsImpl
import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.zaldaria.hapi.cloud.confluence.spaces.Spaces
import com.zaldaria.hapi.cloud.confluence.utils.RestApiRoutes
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.confluence.rest.clientv1.model.LabelArray
import com.atlassian.confluence.rest.clientv2.model.Attachment
import com.atlassian.confluence.rest.clientv2.model.BodySingle
import com.atlassian.confluence.rest.clientv2.model.ContentStatus
import com.atlassian.confluence.rest.clientv2.model.PageSingle
import com.atlassian.confluence.rest.clientv2.model.ParentContentType
import com.atlassian.confluence.rest.clientv2.model.Version
import com.elvera.fixture.groovy.ClosureUtil

import groovy.lang.DelegatesTo
import groovy.lang.Closure

import io.github.openunirest.http.Unirest

import java.time.OffsetDateTime

/**
 * Extends the generated PageSingle model so that a mapped JSON response fills the fields behind
 * these getters, which override the inherited ones to add metrics.
 */
class PageImpl extends PageSingle implements Page {

    long getId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getId")
        // The model holds the id as a String, so "12345" becomes 12345L here, and a null or
        // non-numeric id makes parseLong throw NumberFormatException.
        return Long.parseLong(super.id)
    }

    ContentStatus getStatus() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getStatus")
        return super.status
    }

    String getTitle() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getTitle")
        return super.title
    }

    String getSpaceId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getSpaceId")
        return super.spaceId
    }

    BodySingle getBody() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getBody")
        return super.body
    }

    Space getSpace() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getSpace")
        // Each call makes a fresh lookup by the parsed space id, and the result is not cached.
        return Spaces.getById(Long.parseLong(super.spaceId))
    }

    String getParentId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParentId")
        return super.parentId
    }

    Page getParent() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParent")
        // If parentId is null or not numeric, parseLong throws before any request is sent.
        return Pages.getById(Long.parseLong(super.parentId))
    }

    ParentContentType getParentType() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getParentType")
        return super.parentType
    }

    String getAuthorId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getAuthorId")
        return super.authorId
    }

    String getOwnerId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getOwnerId")
        return super.ownerId
    }

    String getLastOwnerId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getLastOwnerId")
        return super.lastOwnerId
    }

    OffsetDateTime getCreatedAt() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getCreatedAt")
        return super.createdAt
    }

    Integer getPosition() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getPosition")
        return super.position
    }

    Version getVersion() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getVersion")
        return super.version
    }

    @Override
    void delete() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "delete")
        def response
        // Draft pages are deleted with the draft=true query parameter, and every other status uses
        // the plain DELETE.
        if (status == ContentStatus.DRAFT) {
            response = Unirest.delete(RestApiRoutes.page(id))
                    .queryString("draft", "true")
                    .asString()
        } else {
            response = Unirest.delete(RestApiRoutes.page(id))
                    .asString()
        }
        // Only 204 counts as success, so any other status, even 200, raises PageException.
        if (response.status != 204) {
            throw new PageException("Error while delete page: $response.status $response.statusText. ")
        }
    }

    @Override
    Page update(@DelegatesTo(PageUpdateDelegate) final Closure<?> specification) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "update")
        // The delegate is seeded with the current id, title, status and version, so the closure
        // only needs to set what changes, and untouched values are sent back as they are.
        def pageUpdateDelegate = new PageUpdateDelegate(
                id: this.id, title: this.title, status: this.status, version: this.version
        )
        // With delegate-first resolution, names used in the closure resolve against the delegate
        // before the caller's own scope.
        ClosureUtil.callWithDelegateFirst(specification, pageUpdateDelegate)
        def payload = [
                id: pageUpdateDelegate.id,
                status: pageUpdateDelegate.status,
                title: pageUpdateDelegate.title,
                version: pageUpdateDelegate.version
        ]
        // The body is only sent when the closure set one, and it is always sent in storage
        // representation.
        if (pageUpdateDelegate.body != null) {
            payload.body = [representation: "storage", value: pageUpdateDelegate.body]
        }
        def response = Unirest
                .put(RestApiRoutes.page(id))
                .header("Content-Type", "application/json")
                .body(payload)
                .asString()
        // On success the response is mapped into a new PageImpl, and otherwise the closure
        // receives the error details and throws PageException.
        // The returned object reflects the server's state after the update, while this instance
        // still holds the pre-update values.
        return MappingUtils.convertResponse(
                response,
                PageImpl,
                ConfluenceErrorCollection
        ) {
            throw new PageException("Could not update a page with error: $it")
        }
    }

    @Override
    void addLabels(String... labels) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "addLabels")
        // Every label is sent with the "global" prefix in one POST, so passing no labels posts an
        // empty array.
        ArrayList createdLabelsRequest = []
        labels.toList().each { label ->
            LabelsImpl labelObj = new LabelsImpl()
            labelObj.setName(label)
            labelObj.setPrefix("global")
            createdLabelsRequest.add(labelObj)
        }
        def response = Unirest.post(RestApiRoutes.contentLabels(id))
                .header("Content-Type", "application/json")
                .body(createdLabelsRequest)
                .asString()

        // The mapped LabelArray is discarded, because the call is made only so that an error
        // response raises LabelsException.
        MappingUtils.convertResponse(response, LabelArray, ConfluenceErrorCollection) {
            throw new LabelsException("Could not add labels to page: $it")
        }
    }

    @Override
    String[] getLabels() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getLabels")
        def response = Unirest.get(RestApiRoutes.pageLabels(this.id)).asString()
        def labels = MappingUtils.convertResponse(response, LabelArray, ConfluenceErrorCollection) {
            throw new LabelsException("Could not get labels for page: $it")
        }
        // Only the label names are kept, and Groovy coerces the collected List to the declared
        // String[] on return.
        return labels.results.collect {
            it.name
        }
    }

    @Override
    Iterator<Attachment> getAttachments() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "getAttachments")
        // The iterator is built from the first attachments URL for this page.
        return new AttachmentIterator(RestApiRoutes.pageAttachments(this.id))
    }

    @Override
    void moveToSpace(String spaceKey) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "moveToSpace")
        // The page is moved under the target space's homepage, so the space is looked up by key to
        // get that homepage id.
        def space = Spaces.getByKey(spaceKey)
        def homepageId = space.homepageId
        def response = Unirest.put(RestApiRoutes.movePage(this.id, homepageId)).header("Content-Type", "application/json").asString()
        // Unlike delete, this call treats only 200 as success.
        if (response.status != 200) {
            throw new PageException("Error while moving space: $response.status $response.statusText. ")
        }
    }

    @Override
    Page addComment(String comment) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.confluence.pages.PageImpl", "addComment")
        // The page id is sent as a string, and the comment text is sent in storage representation.
        def body = [pageId: this.id.toString(), body: [representation: "storage", value: comment]]
        def response = Unirest.post(RestApiRoutes.FOOTER_COMMENTS)
                .header("Content-Type", "application/json")
                .body(body)
                .asString()
        // A failed response raises PageException, and a successful one is mapped into a PageImpl
        // and returned.
        return MappingUtils.convertResponse(response, PageImpl, ConfluenceErrorCollection) {
            throw new PageException("Could not add comment to page with error: $it")
        }
    }
}
