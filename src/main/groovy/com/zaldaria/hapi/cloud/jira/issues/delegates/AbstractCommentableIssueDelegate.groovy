/*
 * Lets issue delegates attach a comment. Each setter records its use, then writes one add
 * operation into the update. The body is either wiki text converted to ADF or a ready-made ADF
 * map.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.cloud.utils.WikiToAdfConverter

/**
 * Base class for delegates that support updating comments.
 */
abstract class AbstractCommentableIssueDelegate<T,V> extends AbstractIssuesDelegate<T,V> {

    AbstractCommentableIssueDelegate(Issue originalIssue) {
        super(originalIssue)
    }

    /**
     * Convenience method of adding a comment on this issue.
     * WIKI Markup is converted to Atlassian Document Format (ADF).
     * see {@link WikiToAdfConverter#convertWikiToAdf(java.lang.String)}.
     *
     * For finer comment manipulations (adding attachments, formatting), use the overloaded {@link #setComment(Map)}
     * which accepts a map in Atlassian Document Format (ADF).
     *
     * @param comment a unformatted string to add as a comment
     */
    void setComment(String comment) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractCommentableIssueDelegate", "setComment")
        // Assigning a new one-element list replaces any comment set earlier on this delegate, so
        // only the last call's comment is added.
        update.comment = [[add: [body: WikiToAdfConverter.convertWikiToAdf(comment)]]]
    }

    /**
     * Convenience method of adding a formatted comment on this issue.
     *
     * For simple unformatted comments, see {@link #setComment(java.lang.String)}.
     *
     * @param comment the comment body as an Atlassian Document Format (ADF) map
     */
    void setComment(Map comment) {
        // Both overloads report the same method name, so the metrics cannot tell them apart.
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.AbstractCommentableIssueDelegate", "setComment")
        // The map is used as the body unchanged, so it must already be a complete ADF document.
        update.comment = [[add: [body: comment]]]
    }
}
