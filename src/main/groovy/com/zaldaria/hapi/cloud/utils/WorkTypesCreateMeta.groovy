/*
 * Gives callers work-type and space naming for the issue-type create-metadata lookups, passing
 * every argument unchanged to IssueTypesCreateMeta and returning its result.
 */
package com.zaldaria.hapi.cloud.utils

import com.atlassian.jira.rest.clientv2.model.FieldCreateMetadata
import com.atlassian.jira.rest.clientv2.model.IssueTypeIssueCreateMetadata

/**
 * This class redirects these methods to {@link IssueTypesCreateMeta}
 */
class WorkTypesCreateMeta {

    static List<IssueTypeIssueCreateMetadata> getWorkTypes(String spaceKey) {
        IssueTypesCreateMeta.getIssueTypes(spaceKey)
    }

    /**
     * The space key is passed as the project key and the work type id as the issue type id.
     */
    static List<FieldCreateMetadata> getCreateFieldMetadataForASpaceAndWorkTypeId(String spaceKey, String workTypeId) {
        IssueTypesCreateMeta.getCreateFieldMetadataForAProjectAndIssueTypeId(spaceKey, workTypeId)
    }
}
