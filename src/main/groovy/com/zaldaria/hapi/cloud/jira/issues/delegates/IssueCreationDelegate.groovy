/*
 * Describes an issue to be created. The caller supplies the fields, and the update starts empty.
 * Field metadata is looked up from the project key and issue type name held in those fields.
 */
package com.zaldaria.hapi.cloud.jira.issues.delegates

import com.zaldaria.hapi.cloud.analytics.CloudMetricsCollector
import com.zaldaria.hapi.cloud.jira.issues.IssueImpl
import com.zaldaria.hapi.cloud.utils.IssueTypesCreateMeta
import com.atlassian.jira.rest.clientv2.model.FieldCreateMetadata
import groovy.transform.Memoized

/**
 * Delegate describing the fields of an issue to be created.
 */
class IssueCreationDelegate extends AbstractIssuesDelegate<List<FieldCreateMetadata>, FieldCreateMetadata> {

    IssueCreationDelegate(Map fields){
        // A new IssueImpl is passed as the original issue, since no issue exists before creation.
        super(new IssueImpl())
        this.fields = fields
        this.update = [:]
    }

    /**
     * Has no effect apart from recording its usage.
     */
    @Deprecated
    void setSkipScreenCheck(boolean skip) {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate", "setSkipScreenCheck")
    }

    @Override
    @Memoized
    List<FieldCreateMetadata> getMetaDatas() {
        CloudMetricsCollector.collect("com.zaldaria.hapi.cloud.jira.issues.delegates.IssueCreationDelegate", "getMetaDatas")
        def issueTypes = IssueTypesCreateMeta.getIssueTypes(fields.project.key as String)
        // If no issue type has a matching name, the id is null, and that null is still passed to
        // the metadata lookup.
        def issueTypeId = issueTypes.find { it.name == fields.issuetype.name }?.id
        return IssueTypesCreateMeta.getCreateFieldMetadataForAProjectAndIssueTypeId(fields.project.key, issueTypeId)
    }
}
