/*
 * Declares what a Confluence page object offers: accessors for its fields, plus deletion and an
 * update through a closure delegated to PageUpdateDelegate. It also covers adding and reading
 * labels, iterating attachments, moving to another space and adding a comment. Related content is
 * exposed both as raw id strings and as Space or Page objects.
 */
package com.zaldaria.hapi.cloud.confluence.pages

import com.zaldaria.hapi.cloud.confluence.pages.delegates.PageUpdateDelegate
import com.zaldaria.hapi.cloud.confluence.spaces.Space
import com.atlassian.confluence.rest.clientv2.model.Attachment
import com.atlassian.confluence.rest.clientv2.model.BodySingle
import com.atlassian.confluence.rest.clientv2.model.ContentStatus
import com.atlassian.confluence.rest.clientv2.model.ParentContentType
import com.atlassian.confluence.rest.clientv2.model.Version

import groovy.lang.Closure
import groovy.lang.DelegatesTo

import java.time.OffsetDateTime

/**
 * Represents a Confluence page and exposes operations for managing pages.
 */
interface Page {

    /**
     * The page id is a primitive long, while the space, parent, author and owner ids are strings.
     */
    long getId()
    ContentStatus getStatus()
    String getTitle()
    String getSpaceId()
    Space getSpace()
    /**
     * getParentId gives the raw id and getParent gives the Page object. getParentType tells what
     * kind of content the parent is.
     */
    String getParentId()
    BodySingle getBody()
    Page getParent()
    ParentContentType getParentType()
    Integer getPosition()
    String getAuthorId()
    String getOwnerId()
    String getLastOwnerId()
    OffsetDateTime getCreatedAt()
    Version getVersion()

    void delete()

    /**
     * Update the page.
     * @param closure delegated to a {@link PageUpdateDelegate}
     */
    Page update(@DelegatesTo(PageUpdateDelegate) Closure<?> closure)

    /**
     * Add one or more labels to the page.
     * @param labels A collection of label names
     */
    void addLabels(String... labels)

    /**
     * Retrieve the labels attached to the page.
     * @return A collection of label names.
     */
    String[] getLabels()

    /**
     * Retrieve the attachments for the page.
     * @return An iterator over the page attachments.
     */
    Iterator<Attachment> getAttachments()

    /**
     * This takes a space key, not the space id returned by getSpaceId.
     */
    void moveToSpace(String spaceKey)

    /**
     * The created comment is returned typed as a Page.
     */
    Page addComment(String body)
}
