/*
 * Declares the read-only view of a Jira comment given to scripts: id and self link, raw and
 * rendered body, authors, timestamps, service desk flags, visibility and properties, all supplied
 * by CommentImpl over the REST model.
 */
package com.zaldaria.hapi.cloud.jira.components.comments

import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.atlassian.jira.rest.clientv2.model.AllOfCommentAuthor
import com.atlassian.jira.rest.clientv2.model.AllOfCommentUpdateAuthor
import com.atlassian.jira.rest.clientv2.model.AllOfCommentVisibility
import com.atlassian.jira.rest.clientv2.model.EntityProperty

import java.time.OffsetDateTime

/**
 * Represents a Jira comment
 */
interface Comment {

    String getId()

    String getBody()

    AllOfCommentAuthor getAuthor()

    OffsetDateTime getCreated()

    Boolean getJsdAuthorCanSeeRequest()

    Boolean getJsdPublic()

    List<EntityProperty> getProperties()

    String getRenderedBody()

    String getSelf()

    AllOfCommentUpdateAuthor getUpdateAuthor()

    OffsetDateTime getUpdated()

    AllOfCommentVisibility getVisibility()

    /**
     * Unlike getProperties, this returns an EntityProperties helper rather than the raw property
     * list.
     */
    EntityProperties getEntityProperties()

}
