/*
 * Holds the field values and updates for editing or transitioning an existing issue, which is
 * identified by its key. It inherits the comment setters. Each request for field metadata fetches
 * the issue's edit metadata again.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.jira.exceptions.issues.NoAdminRightsMetadataException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.FieldMetadata
import com.atlassian.jira.rest.clientv2.model.IssueUpdateMetadata
import io.github.openunirest.http.Unirest

/**
 * Delegate describing the fields and updates applied when editing or transitioning an issue.
 * Field metadata is read from the edit metadata of the issue.
 */
class IssueTransitionDelegate extends AbstractCommentableIssueDelegate<Map<String, FieldMetadata>, FieldMetadata> {
    private final String issueKey

    IssueTransitionDelegate(String issueKey, Issue originalIssue) {
        super(originalIssue)
        this.fields = [:]
        this.update = [:]
        // The @ operator writes the final field directly instead of going through property access.
        this.@issueKey = issueKey
    }

    /**
     * Has no effect apart from recording its usage.
     */
    @Deprecated
    void setSkipScreenCheck(boolean skip) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueTransitionDelegate", "setSkipScreenCheck")
    }

    @Override
    Map<String, FieldMetadata> getMetaDatas() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueTransitionDelegate", "getMetaDatas")
        // The expand parameter asks the response to include the field details nested under
        // projects and issue types.
        def response = Unirest.get("/rest/api/2/issue/${issueKey}/editmeta")
                .queryString('expand', 'projects.issuetypes.fields')
                .asString()
        // The closure runs when convertResponse takes its error path and throws
        // NoAdminRightsMetadataException with what it receives. Otherwise only the fields map of
        // the parsed metadata is returned.
        return MappingUtils.convertResponse(response, IssueUpdateMetadata, ErrorCollection){
            throw new NoAdminRightsMetadataException(it)
        }.fields
    }

}
