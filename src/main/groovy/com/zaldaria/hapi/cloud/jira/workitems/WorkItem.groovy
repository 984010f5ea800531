/*
 * Adds work-item names to Issue: the work type, space object and space ID simply return the issue
 * type, project and project ID.
 */
package com.zaldaria.hapi.cloud.jira.workitems

import com.zaldaria.hapi.cloud.jira.issues.Issue
import com.atlassian.jira.rest.clientv2.model.IssueTypeDetails
import com.atlassian.jira.rest.clientv2.model.Project

trait WorkItem implements Issue {

    IssueTypeDetails getWorkType() {
        getIssueType()
    }

    Project getSpaceObject() {
        getProjectObject()
    }

    Long getSpaceId() {
        getProjectId()
    }

}
