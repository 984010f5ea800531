/*
 * Prepares the edit side of a Jira Cloud issue update. The constructor starts with empty fields
 * and update maps for the inherited delegate to fill. getMetaDatas reads the issue's editmeta over
 * REST, expanded to field detail, to learn which fields can be set. skipScreenCheck is sent as
 * overrideScreenSecurity. Because the metadata is memoized, setSkipScreenCheck must be called
 * before the metadata is first read.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.zaldaria.hapi.jira.exceptions.issues.NoAdminRightsMetadataException
import com.zaldaria.hapi.utils.MappingUtils
import com.atlassian.jira.rest.clientv2.model.ErrorCollection
import com.atlassian.jira.rest.clientv2.model.FieldMetadata
import com.atlassian.jira.rest.clientv2.model.IssueUpdateMetadata
import groovy.transform.Memoized
import io.github.openunirest.http.Unirest

class IssueUpdateDelegate extends AbstractCommentableIssueDelegate<Map<String, FieldMetadata>, FieldMetadata> {
    private final String issueKey
    protected boolean skipScreenCheck

    IssueUpdateDelegate(String issueKey, Issue originalIssue) {
        super(originalIssue)
        this.fields = [:]
        this.update = [:]
        this.issueKey = issueKey
    }

    void setSkipScreenCheck(boolean skip) {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate', 'setSkipScreenCheck')
        this.skipScreenCheck = skip
    }

    @Override
    @Memoized
    Map<String, FieldMetadata> getMetaDatas() {
        CloudMetricsCollector.collect('com.zaldaria.hapi.cloud.jira.issues.delegates.IssueUpdateDelegate', 'getMetaDatas')
        // The issue key is put straight into the path. The flag value at the time of this first
        // call decides the result that is cached.
        def response = Unirest.get("/rest/api/2/issue/${issueKey}/editmeta")
                .queryString('expand', 'projects.issuetypes.fields')
                .queryString('overrideScreenSecurity', skipScreenCheck)
                .asString()
        // An error body parsed as ErrorCollection is thrown as NoAdminRightsMetadataException. On
        // success only the fields map of the metadata is returned.
        MappingUtils.convertResponse(response, IssueUpdateMetadata, ErrorCollection) {
            throw new NoAdminRightsMetadataException(it)
        }.fields
    }

    /**
     * A Long is named as an ID and a String is quoted as a name. For example, 10010L gives "with
     * the ID 10010" and "Team" gives "with the name 'Team'".
     */
    @Override
    protected String getCustomFieldErrorMessage(Object field) {
        "No custom field with the ${field instanceof Long ? 'ID' : 'name'} ${field instanceof String ? "'$field'" : field} is associated with this issue context, you can use setSkipScreenCheck if your custom field is associated to a different issue context"
    }
}
