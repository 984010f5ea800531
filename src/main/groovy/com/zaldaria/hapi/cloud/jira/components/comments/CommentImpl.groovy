/*
 * Adapts the generated REST client comment model to the script-facing Comment interface by
 * subclassing it, so the comment data is read straight from the inherited fields. Every overridden
 * getter first reports a usage metric through CloudMetricsCollector, keyed by this class name and
 * the method name, and then returns the superclass value unchanged. getEntityProperties and
 * toString add behaviour beyond plain reads.
 */
package com.zaldaria.hapi.cloud.jira.components.comments

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.entityproperties.CommentEntityProperties
import com.zaldaria.hapi.cloud.jira.entityproperties.EntityProperties
import com.atlassian.jira.rest.clientv2.model.AllOfCommentAuthor
import com.atlassian.jira.rest.clientv2.model.AllOfCommentUpdateAuthor
import com.atlassian.jira.rest.clientv2.model.AllOfCommentVisibility
import com.atlassian.jira.rest.clientv2.model.EntityProperty

import java.time.OffsetDateTime

/**
 * The model class is named by its full path because its simple name clashes with the Comment
 * interface this class implements.
 */
class CommentImpl extends com.atlassian.jira.rest.clientv2.model.Comment implements Comment {

    @Override
    String getId() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getId")
        // Reading through super reaches the model's own accessor; a plain id read here would
        // dispatch back into this overriding getter and recurse.
        return super.id
    }

    @Override
    String getBody() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getBody")
        return super.body
    }

    @Override
    AllOfCommentAuthor getAuthor() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getAuthor")
        return super.author
    }

    @Override
    OffsetDateTime getCreated() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getCreated")
        return super.created
    }

    @Override
    Boolean getJsdAuthorCanSeeRequest() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getJsdAuthorCanSeeRequest")
        return super.jsdAuthorCanSeeRequest
    }

    @Override
    Boolean getJsdPublic() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getJsdPublic")
        return super.jsdPublic
    }

    @Override
    List<EntityProperty> getProperties() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getProperties")
        // Returns the model's raw property list as the superclass holds it; getEntityProperties
        // offers a separate wrapper.
        return super.properties
    }

    @Override
    String getRenderedBody() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getRenderedBody")
        return super.renderedBody
    }

    @Override
    String getSelf() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getSelf")
        return super.self
    }

    @Override
    AllOfCommentUpdateAuthor getUpdateAuthor() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getUpdateAuthor")
        return super.updateAuthor
    }

    @Override
    OffsetDateTime getUpdated() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getUpdated")
        return super.updated
    }

    @Override
    AllOfCommentVisibility getVisibility() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getVisibility")
        return super.visibility
    }

    @Override
    EntityProperties getEntityProperties() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "getEntityProperties")
        // Builds a new CommentEntityProperties around this comment on each call, so nothing is
        // cached between calls.
        return new CommentEntityProperties(this)
    }

    @Override
    String toString() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.components.comments.CommentImpl", "toString")
        // The id in the GString goes through the overridden getId, so one toString call records
        // two metrics, one for toString and one for getId.
        return "Comment: ${id}"
    }
}
